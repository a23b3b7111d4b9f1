/*
 * Bottom-sheet dialog that lets the user pick a pickup time in one of two modes, chosen by a radio
 * group. The weekly mode combines checked weekdays with an hour and a ten-minute step. The
 * interval mode combines a start day, an end day and an hour. Each mode has its own wheels, filled
 * from TimeBean lists: the labels are shown and the millisecond values are summed on submit. The
 * start-day wheel drives the end-day wheel, which is rebuilt from the chosen start each time it
 * changes, and submit hands the values plus a readable message to OnTimeSelectListener before
 * closing.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.view.dialog.bean.TimeBean;

import java.util.ArrayList;

import xw.library.util.DateUtil;
import xw.library.util.ScreenUtil;
import xw.library.util.TextUtil;

public class ZcTimeDialog extends Dialog implements View.OnClickListener{
    View btnCancel, btnSubmit;
    TextView tvName;
    WheelView wv1, wv2, wv11, wv22, wv33;
    LinearLayout layWeek, layDay, layTime;
    RadioGroup rg;
    RadioButton rb1, rb2;
    /**
     * Backing lists for the wheels with matching names; each wheel's adapter reads its list, and
     * onClick indexes that same list with the wheel's current item, so a list and its wheel must
     * be refilled together.
     */
    ArrayList<TimeBean> wv1List = new ArrayList<>(), wv2List = new ArrayList<>(), wv11List = new ArrayList<>(),
            wv22List = new ArrayList<>(), wv33List = new ArrayList<>();
    /**
     * Milliseconds in one day, 86,400,000, used to step the date lists by whole days.
     */
    long oneDataSecond = 24 * 60 * 60 * 1000;//一天的毫秒值
    /**
     * Weekday tags joined by "、" in getWeek; while it is empty the first tag is taken without a
     * separator.
     */
    String weeks = "";
    OnTimeSelectListener onTimeSelectListener;
    /**
     * Rebuilt by getWeek on each weekly submit from the checked boxes' tags and passed to the
     * listener.
     */
    ArrayList<Integer> weekList;
    int mode;//2：周期性；3：间隔性
    Context context;
    /**
     * Also the number of entries in both the start-day and the end-day lists.
     */
    int dayCount = 15;//展示多少天
    int moduleId;

    /**
     * Builds the views and selects the weekly mode before sizing the window: full width, 35% of
     * the height ScreenUtil reports, anchored at the bottom; a 2000-pixel height gives (int)(2000
     * * 0.35) = 700.
     */
    public ZcTimeDialog(@NonNull Context context, int moduleId) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.moduleId = moduleId;
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = (int) (ScreenUtil.getInstance(context).getScreenHeight() * 0.35);
        windowParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(windowParams);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);//添加动画
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_zc_time, null);
        setContentView(v);
        layWeek = (LinearLayout) findViewById(R.id.lay_week);
        layDay = (LinearLayout) findViewById(R.id.lay_day);
        layTime = (LinearLayout) findViewById(R.id.lay_time);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        rb2 = (RadioButton) findViewById(R.id.rb_2);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btn_cancel);
        tvName = (TextView) findViewById(R.id.tv_name);
        wv1 = (WheelView) findViewById(R.id.wv1);
        wv2 = (WheelView) findViewById(R.id.wv2);
        wv1.setCyclic(false);
        wv1.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        wv1.setTextSize(16);
        wv2.setCyclic(false);
        wv2.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        wv2.setTextSize(16);
        wv11 = (WheelView) findViewById(R.id.wv11);
        wv22 = (WheelView) findViewById(R.id.wv22);
        wv33 = (WheelView) findViewById(R.id.wv33);
        wv11.setCyclic(false);
        wv11.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        wv11.setTextSize(16);
        wv22.setCyclic(false);
        wv22.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        wv22.setTextSize(16);
        wv33.setCyclic(false);
        wv33.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        wv33.setTextSize(16);
        // Changing the start day regenerates the end-day list from that day's value and moves to
        // its first entry, so the end is one day after the new start until the user scrolls; a new
        // adapter is set because the list contents were replaced.
        wv11.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                wv22List.clear();
                wv22List.addAll(getTime22(wv11List.get(index).getValue()));
                wv22.setAdapter(new TimeWheelAdapter(wv22List));
                wv22.setCurrentItem(0);
            }
        });
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Switching modes shows that mode's layout and refills its wheels from scratch.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1://周期性
                        initRb1();
                        break;
                    case R.id.rb_2://间隔性
                        initRb2();
                        break;
                }
            }
        });
        // Called after the listener is attached so that selecting rb_1 can fill the hour and
        // minute wheels through initRb1.
        rg.check(R.id.rb_1);
    }

    /**
     * Weekly mode: shows the weekday row and fills wv1 with 24 hours and wv2 with six ten-minute
     * steps.
     */
    private void initRb1() {
        layWeek.setVisibility(View.VISIBLE);
        layTime.setVisibility(View.GONE);
        wv1List.clear();
        wv2List.clear();
        wv1List.addAll(getHourData());
        wv2List.addAll(getMinData());
        wv1.setAdapter(new TimeWheelAdapter(wv1List));
        wv2.setAdapter(new TimeWheelAdapter(wv2List));
    }

    /**
     * Interval mode: the end-day list is seeded from the first start day, matching wv11 before the
     * user scrolls; wv33 reuses the 24 hour entries.
     */
    private void initRb2() {
        layTime.setVisibility(View.VISIBLE);
        layWeek.setVisibility(View.GONE);
        wv11List.clear();
        wv22List.clear();
        wv33List.clear();
        wv11List.addAll(getTime11());
        wv22List.addAll(getTime22(wv11List.get(0).getValue()));
        wv33List.addAll(getHourData());
        wv11.setAdapter(new TimeWheelAdapter(wv11List));
        wv22.setAdapter(new TimeWheelAdapter(wv22List));
        wv33.setAdapter(new TimeWheelAdapter(wv33List));
    }

    /**
     * 获取选中的周几
     */
    private void getWeek() {
        // A new list on each call, so entries from an earlier submit are not kept here.
        weekList = new ArrayList<>();
        // Every child of layDay is cast to CheckBox and its tag parsed as an integer, so that
        // layout must hold only CheckBoxes with numeric tags.
        for (int i = 0; i < layDay.getChildCount(); i++) {
            CheckBox cb = (CheckBox) layDay.getChildAt(i);
            if (cb.isChecked()) {
                weekList.add(Integer.parseInt(cb.getTag().toString()));
                if (TextUtil.isEmpty(weeks)) weeks = cb.getTag().toString();
                else weeks = weeks + "、" + cb.getTag().toString();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_submit:
                if (onTimeSelectListener != null) {
                    if(rb1.isChecked()){
                        mode = 2;
                        // Values are millisecond offsets into a day: hour 8 (28,800,000) plus
                        // minute index 3, i.e. 30 minutes (1,800,000), gives 30,600,000 as time1.
                        String one = wv1List.get(wv1.getCurrentItem()).getTime();
                        long oneValue = wv1List.get(wv1.getCurrentItem()).getValue();
                        String two = wv2List.get(wv2.getCurrentItem()).getTime();
                        long twoValue = wv2List.get(wv2.getCurrentItem()).getValue();
                        // Fills weekList and weeks from the checkboxes before the message is
                        // built.
                        getWeek();
                        String msg = "每周（"+weeks+"）  "+one+" "+two+"取货 ";
                        onTimeSelectListener.onTimeSelect(mode, msg, oneValue+twoValue, weekList, 0);
                    }else if(rb2.isChecked()){
                        mode = 3;
                        String one = wv11List.get(wv11.getCurrentItem()).getTime();
                        long oneValue = wv11List.get(wv11.getCurrentItem()).getValue();
                        String two = wv22List.get(wv22.getCurrentItem()).getTime();
                        long twoValue = wv22List.get(wv22.getCurrentItem()).getValue();
                        String three = wv33List.get(wv33.getCurrentItem()).getTime();
                        long threeValue = wv33List.get(wv33.getCurrentItem()).getValue();
                        String msg = one+two+"  "+three+"取货 ";
                        // time1 is the start day plus the hour offset and time2 the end day plus
                        // the same offset; with both wheels at index 0, time2 - time1 is exactly
                        // 86,400,000.
                        onTimeSelectListener.onTimeSelect(mode, msg, oneValue+threeValue, null, twoValue+threeValue);
                    }
                }
                // Runs whether or not a listener is set or a mode is checked.
                dismiss();
                break;
        }
    }

    /**
     * Entries 0 to 23, each valued at i hours in milliseconds; 23 gives 82,800,000, well inside
     * int range.
     */
    private ArrayList<TimeBean> getHourData() {
        ArrayList<TimeBean> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            TimeBean db = new TimeBean(i + "点");
            db.setValue(i * 60 * 60 * 1000);
            list.add(db);
        }
        return list;
    }

    /**
     * Six entries for 0, 10, ..., 50 minutes; index 5 is valued 5 * 600,000 = 3,000,000 ms.
     */
    private ArrayList<TimeBean> getMinData() {
        ArrayList<TimeBean> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            TimeBean db = new TimeBean((i * 10) + "分");
            db.setValue((i * 60 * 10 * 1000));
            list.add(db);
        }
        return list;
    }

    /**
     * Start days: dayCount entries stepping one day from what DateUtil.getTodayZero() returns,
     * label and value taken from the same sum; with dayCount 15 the last is that value plus 14
     * days.
     */
    private ArrayList<TimeBean> getTime11() {
        ArrayList<TimeBean> list = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            TimeBean db = new TimeBean(DateUtil.dateFormatMy(DateUtil.getTodayZero() + oneDataSecond * i, "MM月dd日-"));//dateformat
            db.setValue(DateUtil.getTodayZero() + oneDataSecond * i);//value
            list.add(db);
        }
        return list;
    }

    /**
     * Labels and values fall 1 to dayCount days after value11, so the first end date is always the
     * day after the chosen start.
     */
    private ArrayList<TimeBean> getTime22(long value11) {
        ArrayList<TimeBean> list = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            // The leading dash pairs with the start label's trailing "-" so that the two read as a
            // range when joined in onClick.
            TimeBean db = new TimeBean(DateUtil.dateFormatMy(oneDataSecond * (i+1) + value11, "-MM月dd日"));//dateformat
            db.setValue(value11 + oneDataSecond * (i+1));//value
            list.add(db);
        }
        return list;
    }

    /**
     * Adapts a TimeBean list to WheelView through its labels; it keeps the list reference it is
     * given and reads whatever that list holds.
     */
    class TimeWheelAdapter implements WheelAdapter{
        ArrayList<TimeBean> list;
        TimeWheelAdapter(ArrayList<TimeBean> list){
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index).getTime();
        }

        @Override
        public int indexOf(Object o) {
            // Searches the TimeBean list directly with the given object.
            return list.indexOf(o);
        }
    }

    /**
     * Without a listener, submit only dismisses the dialog.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    /**
     * mode is 2 or 3; in mode 2 weeks holds the tags and time2 is 0, in mode 3 weeks is null and
     * time2 is the end time.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(int mode, String msg, long time1, ArrayList<Integer> weeks, long time2);
    }
}

/*
 * Bottom-sheet picker for a day and a time period, built from two linked wheels. wv1List holds 15
 * days and wv2List holds one period list per day at the same index, so the two lists must stay
 * parallel. Changing the day wheel swaps the period wheel's adapter and resets it to the first
 * item. Submit reads both wheels by index and reports the combined label, the day's timestamp and
 * a period code from 1 to 5.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.view.dialog.bean.TimeBean;

import java.util.ArrayList;
import java.util.Calendar;

import xw.library.util.DateUtil;
import xw.library.util.ScreenUtil;

public class CjTimeDialog extends Dialog implements View.OnClickListener {
    Context context;
    View btnSubmit;
    View btnCancel;
    TextView tvName;
    WheelView wv1;
    WheelView wv2;
    OnTimeSelectListener onTimeSelectListener;
    ArrayList<TimeBean> wv1List = new ArrayList<>();
    ArrayList<ArrayList<TimeBean>> wv2List = new ArrayList<>();
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, kept as a long so it can be added to
     * timestamps.
     */
    long oneDataSecond = 24 * 60 * 60l * 1000l;
    int moduleId;

    public CjTimeDialog(@NonNull Context context,int moduleId) {
        super(context,R.style.DialogTheme);
        this.context = context;
        this.moduleId = moduleId;
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 35% of the screen height, e.g. (int)(1920*0.35) = 672 px on a 1920 px tall
        // screen, pinned to the bottom at full width.
        params.height = (int) (ScreenUtil.getInstance(context).getScreenHeight()*0.35);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cj_time,null);
        setContentView(view);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btn_cancel);
        tvName = findViewById(R.id.tv_name);
        wv1 = findViewById(R.id.wv1);
        wv2 = findViewById(R.id.wv2);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        initData();
    }

    /**
     * Builds the parallel lists: three leading days at offsets of 0, 1 and 2 days from
     * DateUtil.getTodayZero(), then twelve more labeled with formatted dates.
     */
    private void initData(){
        TimeBean timeBeanToDay = new TimeBean("今天");
        timeBeanToDay.setValue(DateUtil.getTodayZero());
        wv1List.add(timeBeanToDay);

        TimeBean timeBeanMinDay = new TimeBean("明天");
        timeBeanMinDay.setValue(timeBeanToDay.getValue()+oneDataSecond);
        wv1List.add(timeBeanMinDay);

        TimeBean timeBeanMinMinDay = new TimeBean("后天");
        timeBeanMinMinDay.setValue(timeBeanToDay.getValue()+oneDataSecond*2);
        wv1List.add(timeBeanMinMinDay);

        // Only index 0 (today) gets the trimmed list; every later day offers all five periods.
        ArrayList<TimeBean> hourWv1 = getTodayHourData();
        ArrayList<TimeBean> hourWv2 = getHourData();
        ArrayList<TimeBean> hourWv3 = getHourData();
        wv2List.add(hourWv1);
        wv2List.add(hourWv2);
        wv2List.add(hourWv3);
        for(int i=0;i<12;i++){
            // Covers days 3 to 14 ahead: for i = 0 the value is today's base plus 3 * 86,400,000
            // ms.
            TimeBean day = new TimeBean(DateUtil.dateFormatMy(timeBeanToDay.getValue()+oneDataSecond*(3+i),"MM月dd日"));
            day.setValue(timeBeanToDay.getValue()+oneDataSecond*(3+i));
            wv1List.add(day);

            ArrayList<TimeBean> hours = getHourData();
            wv2List.add(hours);
        }

        wv1.setCyclic(false);
        wv1.setTextColorCenter(ContextCompat.getColor(context,R.color.black));
        wv1.setTextSize(16);
        wv2.setCyclic(false);
        wv2.setTextColorCenter(ContextCompat.getColor(context,R.color.black));
        wv2.setTextSize(16);
        wv1.setAdapter(new TimeWheelAdapter(wv1List));
        // Starts on today's periods to match wv1's initial item.
        wv2.setAdapter(new TimeWheelAdapter(wv2List.get(0)));
        wv1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                wv2.setAdapter(new TimeWheelAdapter(wv2List.get(index)));
                // Resetting to 0 keeps the period index in range, since today's list can be
                // shorter than the others.
                wv2.setCurrentItem(0);
            }
        });
    }

    class TimeWheelAdapter implements WheelAdapter {
        ArrayList<TimeBean> list;
        TimeWheelAdapter(ArrayList<TimeBean> list) {
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            // The wheels display the TimeBean label; the numeric value is read back from the lists
            // in onClick.
            return list.get(index).getTime();
        }

        @Override
        public int indexOf(Object o) {
            return list.indexOf(o);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Cancel closes without calling the listener.
            case R.id.btn_cancel:dismiss();break;
            case R.id.btn_submit:
                if(null !=onTimeSelectListener){
                    String time1 = wv1List.get(wv1.getCurrentItem()).getTime();
                    long value1 =  wv1List.get(wv1.getCurrentItem()).getValue();
                    // The period comes from the list for the selected day, which matches wv2's
                    // adapter once the selection listener has swapped it.
                    String time2 = wv2List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).getTime();
                    long value2 = wv2List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).getValue();
                    String showTime = time1+"  "+time2;
                    // Example: choosing the second day and its afternoon entry passes that day's
                    // timestamp as value1 and 4 as value2; the label joins the two texts with two
                    // spaces.
                    onTimeSelectListener.onTimeSelect(showTime,value1,value2);
                }
                // Dismisses even when no listener is set.
                dismiss();
                break;
        }
    }

    /**
     * Always starts with the all-day entry (value 1), then adds the periods from the current one
     * onward.
     */
    private ArrayList<TimeBean> getTodayHourData(){
        ArrayList<TimeBean> list = new ArrayList<>();
        TimeBean allTime = new TimeBean("全天（00:00-24:00）");
        allTime.setValue(1);
        list.add(allTime);
        // Falls through on purpose: today only offers the remaining periods
        switch (currentHour()){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Example: at 13:00 the switch enters at case 13, adds value 4 and falls into
                // value 5, giving [1, 4, 5]; at 03:00 all five entries are added.
                TimeBean time2 = new TimeBean("凌晨（00:00-06:00）");
                time2.setValue(2);
                list.add(time2);
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                TimeBean time3 = new TimeBean("上午（06:00-12:00）");
                time3.setValue(3);
                list.add(time3);
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                TimeBean time4 = new TimeBean("下午（12:00-18:00）");
                time4.setValue(4);
                list.add(time4);
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                TimeBean time5 = new TimeBean("晚上（18:00-24:00）");
                time5.setValue(5);
                list.add(time5);
                break;
        }
        return list;
    }

    private ArrayList<TimeBean> getHourData(){
        ArrayList<TimeBean> list = new ArrayList<>();
        TimeBean allTime = new TimeBean("全天（00:00-24:00）");
        allTime.setValue(1);
        list.add(allTime);
        TimeBean time2 = new TimeBean("凌晨（00:00-06:00）");
        time2.setValue(2);
        list.add(time2);
        TimeBean time3 = new TimeBean("上午（06:00-12:00）");
        time3.setValue(3);
        list.add(time3);
        TimeBean time4 = new TimeBean("下午（12:00-18:00）");
        time4.setValue(4);
        list.add(time4);
        TimeBean time5 = new TimeBean("晚上（18:00-24:00）");
        time5.setValue(5);
        list.add(time5);
        return list;
    }

    private int currentMin(){
        Calendar ca = Calendar.getInstance();
        int minute = ca.get(Calendar.MINUTE);
        return minute;
    }

    private int currentHour(){
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone, so every value hits a case in
        // getTodayHourData.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * timeDay is the chosen day's value and timehour is the period code from 1 to 5.
     */
    public interface OnTimeSelectListener{
        void onTimeSelect(String time, long timeDay, long timehour);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }
}

/*
 * A bottom-anchored dialog with three linked wheels chooses a day (today, tomorrow or the day
 * after), an hour and a ten-minute step. It reports the choice as a label plus a span in
 * milliseconds from now. initData builds all the data once, in the constructor: wv1List holds the
 * days, wv2List one hour list per day, and wv3List one minute list per hour per day, so the path
 * [day][hour][minute] names an entry. Moving the day or hour wheel swaps the adapters of the
 * wheels below it and resets them to row 0. On submit, onClick walks the same lists with the
 * wheels' current indices.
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

public class ModuleTimeDialog extends Dialog implements View.OnClickListener {

    Context context;
    View btnSubmit;
    View btnCancel;
    TextView tvName;
    WheelView wv1;
    WheelView wv2;
    WheelView wv3;
    /**
     * The nesting mirrors the wheels: wv2List.get(d) is the hour list for day d, and
     * wv3List.get(d).get(h) is the minute list for hour row h of that day.
     */
    ArrayList<TimeBean> wv1List = new ArrayList<>();
    ArrayList<ArrayList<TimeBean>> wv2List = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<TimeBean>>> wv3List = new ArrayList<>();
    /**
     * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000, small enough to compute in int
     * before it is widened to long.
     */
    long oneDataSecond = 1000 * 60 * 60 * 24;
    OnTimeSelectListener onTimeSelectListener;
    int moduleId;

    public ModuleTimeDialog(@NonNull Context context, int moduleId) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.moduleId = moduleId;
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 35% of the screen height, truncated; a 1920 px screen gives 672 px.
        params.height = (int) (ScreenUtil.getInstance(context).getScreenHeight() * 0.35);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_module_time, null);
        setContentView(v);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btn_cancel);
        tvName = (TextView) findViewById(R.id.tv_name);
        wv1 = (WheelView) findViewById(R.id.wv1);
        wv2 = (WheelView) findViewById(R.id.wv2);
        wv3 = (WheelView) findViewById(R.id.wv3);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        initData();
    }

    private void initData() {
        TimeBean tb1 = new TimeBean("今天");
        // Each day's value is that day's midnight: today's comes from DateUtil.getTodayZero, and
        // the next two add one and two days of milliseconds. Hour and minute entries hold offsets
        // that onClick adds to these.
        tb1.setValue(DateUtil.getTodayZero());
        wv1List.add(tb1);
        TimeBean tb2 = new TimeBean("明天");
        tb2.setValue(tb1.getValue() + oneDataSecond);
        wv1List.add(tb2);
        TimeBean tb3 = new TimeBean("后天");
        tb3.setValue(tb1.getValue() + oneDataSecond * 2);
        wv1List.add(tb3);
        // Only today's lists are trimmed to times still ahead. The other two days get all hours
        // 0–23, each with six minute steps, built as separate list instances.
        ArrayList<TimeBean> todayHourData = getTodayHourData();
        ArrayList<TimeBean> hourData2 = getHourData();
        ArrayList<TimeBean> hourData3 = getHourData();
        wv2List.add(todayHourData);
        wv2List.add(hourData2);
        wv2List.add(hourData3);
        ArrayList<ArrayList<TimeBean>> todayMin = getTodayMin();
        ArrayList<ArrayList<TimeBean>> min2 = getMin();
        ArrayList<ArrayList<TimeBean>> min3 = getMin();
        wv3List.add(todayMin);
        wv3List.add(min2);
        wv3List.add(min3);
        // 设置是否循环滚动
        wv1.setCyclic(false);
        //  设置字体颜色
        wv1.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        //  设置字体大小
        wv1.setTextSize(16);
        // 设置是否循环滚动
        wv2.setCyclic(false);
        //  设置字体颜色
        wv2.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        //  设置字体大小
        wv2.setTextSize(16);
        // 设置是否循环滚动
        wv3.setCyclic(false);
        //  设置字体颜色
        wv3.setTextColorCenter(ContextCompat.getColor(context, R.color.black));
        //  设置字体大小
        wv3.setTextSize(16);

        wv1.setAdapter(new TimeWheelAdapter(wv1List));
        wv2.setAdapter(new TimeWheelAdapter(wv2List.get(0)));
        wv3.setAdapter(new TimeWheelAdapter(wv3List.get(0).get(0)));
        wv1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                //设置二级选项内容
                wv2.setAdapter(new TimeWheelAdapter(wv2List.get(index)));
                // Resetting to row 0 keeps the hour index inside the new list, which for today can
                // hold fewer than 24 rows.
                wv2.setCurrentItem(0);
                wv3.setAdapter(new TimeWheelAdapter(wv3List.get(wv1.getCurrentItem()).get(index)));
                wv3.setCurrentItem(0);
            }
        });
        // Picks the minute list at [current day][chosen hour row]. Resetting to row 0 keeps the
        // minute index in range when today's first hour offers fewer than six steps.
        wv2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                wv3.setAdapter(new TimeWheelAdapter(wv3List.get(wv1.getCurrentItem()).get(index)));
                wv3.setCurrentItem(0);
            }
        });
    }

    /**
     * Feeds a TimeBean list to a WheelView, which displays each bean's getTime label. The dialog
     * reads values back from its own lists by index.
     */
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
        public Object getItem(int i) {
            return list.get(i).getTime();
        }

        @Override
        public int indexOf(Object o) {
            return list.indexOf(o);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            if (onTimeSelectListener != null) {
                StringBuilder sb = new StringBuilder();
                String day = wv1List.get(wv1.getCurrentItem()).getTime();
                long dayValue = wv1List.get(wv1.getCurrentItem()).getValue();
                String hour = wv2List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).getTime();
                long hourValue = wv2List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).getValue();
                String min = wv3List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).get(wv3.getCurrentItem()).getTime();
                long minValue = wv3List.get(wv1.getCurrentItem()).get(wv2.getCurrentItem()).get(wv3.getCurrentItem()).getValue();
                // Adds the day's midnight, the hour offset and the minute offset, then subtracts
                // the current time. For tomorrow, 9点, 30分 with today's midnight M, this is (M +
                // 86,400,000) + 32,400,000 + 1,800,000 − now, the span until tomorrow 09:30. It is
                // negative if that moment has passed.
                long time = dayValue + hourValue + minValue - Calendar.getInstance().getTimeInMillis();
                // The label is the day text, two spaces, the hour and minute text, then 之前, e.g.
                // 明天  9点30分之前.
                sb.append(day).append("  ").append(hour).append(min).append("之前");
                onTimeSelectListener.onTimeSelect(sb.toString(), time);
            }
            dismiss();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    /**
     * Past minute 35 the current hour is skipped: at 14:40 the list is 15点–23点 (9 rows), and at
     * 14:20 it is 14点–23点. At 23:36 or later it restarts at 0点, and every value carries one extra
     * day.
     */
    private ArrayList<TimeBean> getTodayHourData() {
        int hour = currentHour();
        int minute = currentMin();
        long dayOffset = 0;
        if (hour == 23 && minute > 35) {
            hour = 0;
            dayOffset = oneDataSecond;
        } else if (hour < 23) {
            if (minute > 35) {
                hour++;
            }
        }
        ArrayList<TimeBean> list = new ArrayList<>();
        while (hour < 24) {
            TimeBean tb = new TimeBean(hour + "点");
            // Offset from today's midnight: 9点 is 9 × 3,600,000 = 32,400,000 ms, and 23点 gives
            // 82,800,000, still within int. Hours wrapped past midnight add one day.
            tb.setValue(dayOffset + hour * 60 * 60 * 1000);
            list.add(tb);
            hour++;
        }
        return list;
    }

    private ArrayList<TimeBean> getHourData() {
        ArrayList<TimeBean> list = new ArrayList<>();
        int hour = 0;
        while (hour < 24) {
            TimeBean tb = new TimeBean(hour + "点");
            tb.setValue(hour * 60 * 60 * 1000);
            list.add(tb);
            hour++;
        }
        return list;
    }

    private ArrayList<ArrayList<TimeBean>> getMin() {
        ArrayList<ArrayList<TimeBean>> list = new ArrayList<>();
        for (int a = 0; a < 24; a++) {
            ArrayList<TimeBean> data = getMinData();
            list.add(data);
        }
        return list;
    }

    /**
     * Builds one minute list per hour from a start hour to 23. Here the hour rolls forward only
     * past minute 45, except at 23:36 or later, where it restarts at 0. For example, 14:50 gives
     * 24 − 15 = 9 lists, and 23:40 gives 24. Only the first list is trimmed by getTodayMinData.
     */
    private ArrayList<ArrayList<TimeBean>> getTodayMin() {
        int hour = currentHour();
        int minute = currentMin();
        if (hour == 23 && minute > 35) {
            hour = 0;
        } else {
            if (minute > 45) {
                hour++;
            }
        }
        int count = 24 - hour;
        ArrayList<ArrayList<TimeBean>> list = new ArrayList<>();
        for (int a = 0; a < count; a++) {
            if (a == 0) {
                ArrayList<TimeBean> data = getTodayMinData();
                list.add(data);
            } else {
                ArrayList<TimeBean> data = getMinData();
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Six steps, 0分–50分, each valued m × 60,000 ms; 50分 is 3,000,000.
     */
    private ArrayList<TimeBean> getMinData() {
        ArrayList<TimeBean> list = new ArrayList<>();
        for (int a = 0; a < 6; a++) {
            int m = a * 10;
            TimeBean tb = new TimeBean(m + "分");
            tb.setValue(m * 60 * 1000);
            list.add(tb);
        }
        return list;
    }

    private ArrayList<TimeBean> getTodayMinData() {
        int mm = currentMin();
        int m = 0;
        // The current minute picks the first step offered: 36–45 gives step 0 (all six), 46–55
        // step 1, 56–59 and 0–5 step 2, 6–15 step 3, 16–25 step 4, 26–35 step 5. At minute 20, m =
        // 4 and the list is 40分, 50分.
        if (mm > 35 && mm <= 45) {
            m = 0;
        } else if (mm > 45 && mm <= 55) {
            m = 1;
        } else if (mm > 55 || mm <= 5) {
            m = 2;
        } else if (mm > 5 && mm <= 15) {
            m = 3;
        } else if (mm > 15 && mm <= 25) {
            m = 4;
        } else if (mm > 25 && mm <= 35) {
            m = 5;
        }
        int hh = currentHour();
        if (hh > 23) {
            if (mm > 35) {
                m = 5;
            }
        }
        ArrayList<TimeBean> list = new ArrayList<>();
        while (m < 6) {
            int mi = m * 10;
            TimeBean tb = new TimeBean(mi + "分");
            tb.setValue(mi * 60 * 1000);
            list.add(tb);
            m++;
        }
        return list;
    }

    /**
     * Each call reads the clock afresh through a new Calendar in the default time zone.
     */
    private int currentMin() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }

    private int currentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    /**
     * The value is the millisecond span from now to the chosen moment, as computed in onClick.
     */
    public interface OnTimeSelectListener {
        //dx只是拼接生成的，value才是选中对应的值
        void onTimeSelect(String dx, long value);
    }
}

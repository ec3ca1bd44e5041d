/*
 * A six-wheel date-time picker that filters its choices against the moment it was created. The
 * constructor captures the current time, and onFinishInflate builds the wheels, chains their
 * listeners and has initData fill them in order: year, month, day, hour, minute, second. Each list
 * keeps the values that DateUtil.compareTime ranks at or below the captured time, given the
 * selections on the wheels above. A change on a higher wheel therefore rebuilds each lower one
 * except seconds. getTime joins the six selections into one string.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.util.DateUtil;

import java.util.ArrayList;

/**
 * @ClassName(类名): TimeView.java
 * @Description(描述): 时间选择动画视图
 */
public class TimeView extends LinearLayout {
    /**
     * Starts at -1; each listener returns early when the id passed to endSelect equals it.
     */
    private int mCurrentIndex = -1;
    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;
    private WheelView mWheelSecond;
    /**
     * Filled once in the constructor and read by index, as the code uses it: 0 year, 1 month, 2
     * day, 3 hour, 4 minute, 5 second. reset() reuses it, so the limit stays at construction time
     * for the view's life.
     */
    private int[] currenttime; //存放当前时间


    public TimeView(Context context) {
        this(context, null);
    }

    /**
     * Only the time is captured here. The wheels are created in onFinishInflate, which runs when
     * the view is inflated from XML, so until then every wheel field is null.
     */
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currenttime= DateUtil.getCurrentTime();
        System.out.println("currenttime5 === "+currenttime[5]);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child layout is added after this view's own XML is inflated, and the wheel lookups
        // below need it in place.
        LayoutInflater.from(getContext()).inflate(R.layout.time_view, this);
        mWheelYear = (WheelView) findViewById(R.id.year);
        mWheelMonth = (WheelView) findViewById(R.id.month);
        mWheelDay = (WheelView) findViewById(R.id.day);
        mWheelHour = (WheelView) findViewById(R.id.hour);
        mWheelMinute = (WheelView) findViewById(R.id.minute);
        mWheelSecond = (WheelView) findViewById(R.id.second);


        mWheelYear.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // An empty text means there is no selection, so nothing below is rebuilt.
                if (text.equals("") || text == null) {
                    return;
                }
                if (mCurrentIndex == id) {
                    return;
                }

                // The rebuild runs top-down because each list reads the selections just set on the
                // wheels above it. Each default is an index taken from the captured time: month 3
                // becomes index 2 in a list that starts at 1.
                mWheelMonth.resetData(getMonthData(mWheelYear.getSelectedText()));
                mWheelMonth.setDefault(currenttime[1] - 1);

                mWheelDay.resetData(getDayData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText()));
                mWheelDay.setDefault(currenttime[2] - 1);

                mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText()));
                mWheelHour.setDefault(currenttime[3]);

                mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                mWheelMinute.setDefault(currenttime[4]);

                //当滑动年份 时，秒不进行重置，采用初始时间

            }

            @Override
            public void selecting(int id, String text) {
            }
        });


        //当日期改变，时分秒，采用当前时间。
        mWheelMonth.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {

                if (text.equals("") || text == null) {
                    return;
                }
                if (mCurrentIndex == id) {
                    return;
                }

                // A new month can change the number of days and which days pass the filter, so
                // day, hour and minute are rebuilt while the year is left alone.
                mWheelDay.resetData(getDayData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText()));
                mWheelDay.setDefault(currenttime[2] - 1);

                mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText()));
                mWheelHour.setDefault(currenttime[3]);

                mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                mWheelMinute.setDefault(currenttime[4]);


            }

            @Override
            public void selecting(int id, String text) {

            }
        });


        mWheelDay.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text.equals("") || text == null) {
                    return;
                }
                if (mCurrentIndex == id) {
                    return;
                }

                // A day change affects only the hour and minute lists.
                mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText()));
                mWheelHour.setDefault(currenttime[3]);

                mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                mWheelMinute.setDefault(currenttime[4]);


            }

            @Override
            public void selecting(int id, String text) {

            }
        });


        mWheelHour.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text.equals("") || text == null) {
                    return;
                }
                if (mCurrentIndex == id) {
                    return;
                }

                // Only the minute list depends on the hour.
                mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(),
                        mWheelMonth.getSelectedText(), mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                mWheelMinute.setDefault(currenttime[4]);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });


        initData();
    }

    /**
     * Months, days, hours and minutes get defaults from the captured time; the year wheel gets no
     * setDefault call.
     */
    private void initData() {
        mWheelYear.setData(getYearData());

        mWheelMonth.setData(getMonthData(mWheelYear.getSelectedText()));
        mWheelMonth.setDefault(currenttime[1] - 1);

        mWheelDay.setData(getDayData(mWheelYear.getSelectedText(),
                mWheelMonth.getSelectedText()));
        mWheelDay.setDefault(currenttime[2] - 1);

        mWheelHour.setData(getHourData(mWheelYear.getSelectedText(),
                mWheelMonth.getSelectedText(), mWheelDay.getSelectedText()));
        mWheelHour.setDefault(currenttime[3]);

        mWheelMinute.setData(getMinuteData(mWheelYear.getSelectedText(),
                mWheelMonth.getSelectedText(), mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
        mWheelMinute.setDefault(currenttime[4]);

        // Seconds are built from the captured time rather than from the wheel selections. They
        // list 00 to 59 regardless, since getSecondData only checks that its arguments are
        // non-empty.
        mWheelSecond.setData(getSecondData(currenttime[0] + "", currenttime[1] + "", currenttime[2] + "", currenttime[3] + "", currenttime[4] + ""));
        mWheelSecond.setDefault(currenttime[5]);

    }

    /**
     * Reloads every wheel from the time captured at construction, not from a fresh clock reading.
     */
    public void reset() {
        initData();
    }


    private ArrayList<String> getYearData() {
        ArrayList<String> data = new ArrayList<>();

        //控件只显示当前时间的前一年和当前年。
        for (int i = currenttime[0] - 1; i < currenttime[0] + 1; i++) {
            // For a current year Y, the loop tries only Y-1 and Y. It keeps each one for which
            // compareTime against Y returns zero or less.
            if (DateUtil.compareTime(i + "", currenttime[0] + "") <= 0) {
                data.add(i + "");
            }
        }

        return data;
    }

    private ArrayList<String> getMonthData(String year) {
        // An empty year gives null instead of a list; the other builders do the same for any empty
        // part they check.
        if (TextUtils.isEmpty(year)) {
            return null;
        }
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            if (DateUtil.compareTime(year, i + "", currenttime[0] + "", currenttime[1] + "") <= 0) {
                data.add(i + "");
            }

        }
        return data;
    }

    private ArrayList<String> getDayData(String year, String month) {
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) {
            return null;
        }
        ArrayList<String> data = new ArrayList<>();
        // Integer.valueOf throws NumberFormatException if a wheel text is not numeric. The day
        // count for that year and month comes from DateUtil.getDateCount.
        int dateCount = DateUtil.getDateCount(Integer.valueOf(year),
                Integer.valueOf(month));
        for (int i = 1; i <= dateCount; i++) {

            if (DateUtil.compareTime(year, month, i + "", currenttime[0] + "", currenttime[1] + "", currenttime[2] + "") <= 0) {
                data.add(i + "");
            }
        }
        return data;
    }

    private ArrayList<String> getHourData(String year, String month, String day) {
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) {
            return null;
        }

        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (DateUtil.compareTime(year, month, day, i + "", currenttime[0] + "", currenttime[1] + "", currenttime[2] + "", currenttime[3] + "") <= 0) {
                // Hours are zero-padded through getDouString, unlike months and days.
                data.add(getDouString(i));
            }
        }
        return data;
    }

    private String getDouString(int i) {
        // Pads single digits: 7 gives "07", while 12 stays "12".
        return i < 10 ? "0" + i : i + "";
    }

    private ArrayList<String> getMinuteData(String year, String month, String day, String hour) {
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day) || TextUtils.isEmpty(hour)) {
            return null;
        }
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (DateUtil.compareTime(year, month, day, hour, i + "", currenttime[0] + "", currenttime[1] + "", currenttime[2] + "", currenttime[3] + "", currenttime[4] + "") <= 0) {
                data.add(getDouString(i));
            }

        }
        return data;
    }

    private ArrayList<String> getSecondData(String year, String month, String day, String hour, String minute) {
        // The minute argument is not checked, and the list itself never depends on any argument.
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day) || TextUtils.isEmpty(hour)) {
            return null;
        }

        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            data.add(getDouString(i));
        }
        return data;
    }


    /**
     * Joins the selections as year-month-day hour:minute:second. Months and days come out unpadded
     * and the rest padded, so month 3, day 7 and 9:05:00 give "-3-7 09:05:00" after the year.
     */
    public String getTime() {

        StringBuffer sb = new StringBuffer();
        sb.append(mWheelYear.getSelectedText());
        sb.append("-");
        sb.append(mWheelMonth.getSelectedText());
        sb.append("-");
        sb.append(mWheelDay.getSelectedText());
        sb.append(" ");
        sb.append(mWheelHour.getSelectedText());
        sb.append(":");
        sb.append(mWheelMinute.getSelectedText());
        sb.append(":");
        sb.append(mWheelSecond.getSelectedText());
        return sb.toString();
    }
}

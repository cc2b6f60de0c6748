/*
 * Works out the billing cycle that contains today from the day of the month on which cycles start.
 * The result is a BillCycleInfo holding start and end day, month and year, with months numbered
 * from zero as Calendar does. If the start day has already come this month, the cycle starts this
 * month. Otherwise it starts in the previous month, with the start day clamped to that month's
 * length. The end date is found by adding the start month's length minus one day to the start
 * date.
 */
package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

import com.bratavio.lib.logging.LogHelper;

public class BillCycleInfo {
    public int startDay, startMonth, startYear;
    public  int endDay, endMonth, endYear;

    /**
     * Both ends default to 1 January 1970, with month 0 standing for January.
     */
    public BillCycleInfo() {
        startDay=1; startMonth=0; startYear=1970;
        endDay=1; endMonth=0; endYear=1970;
    }

    @Override
    public String toString() {
        return "BillCycleInfo{" +
                "startDay=" + startDay +
                ", startMonth=" + startMonth +
                ", startYear=" + startYear +
                ", endDay=" + endDay +
                ", endMonth=" + endMonth +
                ", endYear=" + endYear +
                '}';
    }

    public static BillCycleInfo getBillCycle(int billCycleStartDate) {
        BillCycleInfo bc = new BillCycleInfo();
        Calendar c = Calendar.getInstance();
        int cur_date = c.get(Calendar.DAY_OF_MONTH);

        if(LogHelper.enabled) {LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"BillCycleInfo:getBillCycle:billCycleStartDate:"+ billCycleStartDate + ", currentDay:" + cur_date);}

        int sm=0;
        int sy=1970;
        int ed=0;
        int em=0;
        int ey=1970;
        // Example: start day 5 on 10 March gives a start of 5 March, and adding 30 days (March's
        // 31 days minus one) gives an end of 4 April.
        if(billCycleStartDate <= cur_date) {
            sm = c.get(Calendar.MONTH);
            sy = c.get(Calendar.YEAR);

            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            c.set(Calendar.DAY_OF_MONTH, billCycleStartDate);
            c.add(Calendar.DATE, days-1);

            ed = c.get(Calendar.DAY_OF_MONTH);
            em = c.get(Calendar.MONTH);
            ey = c.get(Calendar.YEAR);

        } else {
            // date is future compared to billCycleStartDate, so
            // this means it belongs to prev month
            // start date is the previous month
            c.add(Calendar.MONTH, -1);

            // check if the last month has that many days
            int last_max_day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Clamped to the previous month's length. Example: start day 31 on 5 March gives start
            // 28 February, end 30 March (the day before the next start day in the current month).
            int next_start_day = billCycleStartDate;
            if(billCycleStartDate > last_max_day) {
                billCycleStartDate = last_max_day;
            }

            // Example without clamping: start day 20 on 10 March in a non-leap year gives a start
            // of 20 February, and adding 27 days gives an end of 19 March.
            sm = c.get(Calendar.MONTH);
            sy = c.get(Calendar.YEAR);

            c.set(Calendar.DAY_OF_MONTH, billCycleStartDate);
            int days = last_max_day;
            c.add(Calendar.DATE, days-1);
            // Only when the start day was clamped, the end moves to the day before the unclamped
            // start day in the end month, capped at that month's last day, instead of a month's
            // length after the clamped start.
            if(next_start_day > last_max_day) {
                c.set(Calendar.DAY_OF_MONTH, Math.min(next_start_day - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }

            ed = c.get(Calendar.DAY_OF_MONTH);
            em = c.get(Calendar.MONTH);
            ey = c.get(Calendar.YEAR);
        }

        // In the previous-month case startDay reports the clamped day, so it can differ from the
        // argument that was passed in.
        bc.startDay = billCycleStartDate;
        bc.startMonth = sm;
        bc.startYear = sy;

        bc.endDay = ed;
        bc.endMonth = em;
        bc.endYear = ey;

        if(LogHelper.enabled) {LogHelper.logMessage("NETWORK_MONITOR_SDK",1,"BillCycleInfo:getBillCycle:startDay="+bc.startDay+", startMonth="+bc.startMonth+", startYear="+bc.startYear+", endDay="+bc.endDay+", endMonth="+bc.endMonth+", endYear="+bc.endYear);}

        return bc;
    }
}

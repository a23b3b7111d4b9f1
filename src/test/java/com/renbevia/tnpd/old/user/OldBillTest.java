/*
 * Checks the wallet's bill screen against records seeded straight into server.db. Three records
 * are seeded: an order paid a second ago, an order paid last March, and a withdrawal made now. The
 * month view must group this month's two entries under one day row. The year view must give one
 * month row, and tapping that month must lead back to the day view. Rows are compared as the texts
 * of their views joined by "|". Every read or write of server.db here holds its monitor.
 */
package com.renbevia.tnpd.old.user;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.BillActivity;
import com.renbevia.tnpd.ui.MyAccountActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The bill by month (day by day) and by year (month by month), from the wallet. */
public class OldBillTest extends OldUserTest {

    @Test
    public void billsByMonthAndYear() {
        signInOld("13900022201", "abc123");
        Calendar now = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();
        // Last year's 12.00 order falls outside both this month and this year, so it must not
        // count in either total.
        lastYear.set(now.get(Calendar.YEAR) - 1, Calendar.MARCH, 15, 10, 0);
        // One second before the withdrawal's time, so the expected day row lists the withdrawal
        // first and the order after it.
        long order = now.getTimeInMillis() - 1000;
        paidOrder("13900022201", 36.5, order);
        paidOrder("13900022201", 12, lastYear.getTimeInMillis());
        // The withdrawal is added straight to the "bills" table rather than made through the app,
        // with 20.00 taken out.
        synchronized (server.db) {
            JsonObject b = new JsonObject();
            b.addProperty("phone", "13900022201");
            b.addProperty("time", now.getTimeInMillis());
            b.addProperty("kind", "withdraw");
            b.addProperty("mode", 1);
            b.addProperty("money", 20.0);
            b.addProperty("reason", "提现到招商银行(3344)");
            server.db.table("bills").add(b);
        }
        MyAccountActivity wallet = start(MyAccountActivity.class);
        tap(wallet, R.id.btn_right);
        BillActivity bills = next(wallet, BillActivity.class);
        String day = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(now.getTime());
        String hhmm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(order));
        // Waits for the list to load; both of this month's entries must share the single day row.
        waitFor("this month's bill", () -> rows(bills, R.id.lv_list_view).size() == 1);
        // The day's spending is the order plus the withdrawal: 36.50 + 20.00 = 56.50, followed by
        // each entry's label, time and signed amount.
        assertEquals(day + "|支出：56.50元|提现到招商银行(3344)|" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(now.getTime())
                + "|-20.00|派单支付 " + num(order) + "|" + hhmm + "|-36.50", rows(bills, R.id.lv_list_view).get(0));

        tap(bills, R.id.tv_year_bill);
        // Calendar months count from zero, hence the +1; for example, March gives "2024-03"-style
        // "yyyy-03".
        String month = String.format(Locale.CHINA, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        waitFor("this year's bill", () -> rows(bills, R.id.lv_list_view).size() == 1);
        // The year row counts only orders ("派单1次"), yet its total still includes the withdrawal:
        // 36.50 + 20.00 = 56.50.
        assertEquals(now.get(Calendar.YEAR) + "年|支出：56.50元|" + month + "|派单1次|56.50",
                rows(bills, R.id.lv_list_view).get(0));

        // A month of the year opens that month's bill.
        android.view.ViewGroup months = (android.view.ViewGroup) rowView(bills, R.id.lv_list_view, 0, R.id.lay_shouru);
        // The first child of the row's month layout is this month's entry.
        months.getChildAt(0).performClick();
        // The month view is back once its only row starts with today's day header.
        waitFor("the month's bill", () -> rows(bills, R.id.lv_list_view).size() == 1
                && rows(bills, R.id.lv_list_view).get(0).startsWith(day));
    }

    /**
     * Finds a seeded order's number by matching its createTime against the time given to
     * paidOrder, and returns an empty string when no order matches.
     */
    private String num(long time) {
        synchronized (server.db) {
            for (JsonObject o : server.db.orders) {
                if (o.get("createTime").getAsLong() == time) return o.get("num").getAsString();
            }
        }
        return "";
    }
}

/*
 * Seeds one user's data on the fake server and then walks the wallet's bill screens, checking
 * their figures. The data is two bill movements this month, one a year back and one order this
 * month. The month list, the day breakdown reached by tapping a month, the year tab, the year
 * picker popup and a year's drill-down into its months all read these same rows. So each later
 * assertion depends on that seeding.
 */
package com.renbevia.tnpd.wallet;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.AccountActivity;
import com.renbevia.tnpd.activity.view.BillActivity;
import com.renbevia.tnpd.activity.view.BillDayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bills by month and by year, and a month's entries day by day, computed from the account's movements. */
public class BillTest extends AppTest {

    @Test
    public void monthsYearsAndDays() {
        String phone = "13900016201";
        signIn(phone, "123456");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March (2) gives "03月", the label the month row
        // shows.
        String month = String.format(Locale.CHINA, "%02d月", now.get(Calendar.MONTH) + 1);
        Calendar lastYear = Calendar.getInstance();
        // Going back a year keeps the month, so lastYearMonth is the label that drilling into last
        // year must show.
        lastYear.add(Calendar.YEAR, -1);
        String lastYearMonth = String.format(Locale.CHINA, "%02d月", lastYear.get(Calendar.MONTH) + 1);
        synchronized (server.db) {
            // Mode 1 makes the 30 count as spending and mode 2 makes the 2.5 count as income, as
            // the month row's assertions expect. Both share one timestamp, so they fall on one
            // day.
            bill(phone, now.getTimeInMillis(), "withdraw", 1, 30, "提现到建设银行(2222)");
            bill(phone, now.getTimeInMillis(), "exchange", 2, 2.5, "250金币兑换");
            bill(phone, lastYear.getTimeInMillis(), "withdraw", 1, 10, "提现到建设银行(2222)");
            // This order, created now with status 1, is what makes the month row count one
            // dispatch. Last year has no order, so its row counts zero.
            JsonObject order = new JsonObject();
            order.addProperty("oid", server.db.newOid());
            order.addProperty("phone", phone);
            order.addProperty("createTime", now.getTimeInMillis());
            order.addProperty("status", 1);
            server.db.orders.add(order);
        }
        AccountActivity account = start(AccountActivity.class);
        tap(account, R.id.tv_right);
        BillActivity bills = next(account, BillActivity.class);
        ListView lv = bills.findViewById(R.id.lv_bill);
        // The month under test is row 1 of the two rows.
        waitFor("the month bill", () -> lv.getAdapter().getCount() == 2);
        View row = lv.getChildAt(1);
        assertEquals(month, text(row, R.id.tv_time));
        // The month list prints one decimal place ("2.5") and the day list two ("2.50").
        assertEquals("收入：￥2.5", text(row, R.id.tv_in_come));
        assertEquals("支出：￥30.0", text(row, R.id.tv_payment));
        assertEquals("派单1次 提现1次", text(row, R.id.tv_count));

        row.performClick();
        BillDayActivity days = next(bills, BillDayActivity.class);
        ListView dayList = days.findViewById(R.id.lv_bill);
        waitFor("the month's days", () -> dayList.getChildCount() == 1);
        View day = dayList.getChildAt(0);
        assertEquals("收入：￥2.50", text(day, R.id.tv_in_come));
        assertEquals("支出：￥30.00", text(day, R.id.tv_payment));
        ViewGroup entries = day.findViewById(R.id.lay_list);
        assertEquals(2, entries.getChildCount());
        // Entries keep the seeded order: the withdrawal first, signed "-30.00", then the exchange,
        // "+2.50".
        assertEquals("提现到建设银行(2222)", text(entries.getChildAt(0), R.id.tv_desc));
        assertEquals("-30.00", text(entries.getChildAt(0), R.id.tv_in_come));
        assertEquals("+2.50", text(entries.getChildAt(1), R.id.tv_in_come));

        TabLayout tabs = bills.findViewById(R.id.tab_bill);
        // Tab 1 switches the same ListView to yearly totals, so lv is reused and the wait checks
        // the row's label as well as the count.
        tabs.getTabAt(1).select();
        waitFor("the year bill", () -> lv.getAdapter().getCount() == 2
                && text(lv.getChildAt(1), R.id.tv_time).equals(year + "年"));
        assertEquals("支出：￥30.0", text(lv.getChildAt(1), R.id.tv_payment));

        tap(bills, R.id.iv_rili);
        PopupWindow years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView yearList = years.getContentView().findViewById(R.id.lv);
        // Item 1 of the year popup is the previous year, as the following wait expects. That year
        // holds only the 10 withdrawal.
        yearList.performItemClick(yearList.getAdapter().getView(1, null, yearList), 1, 1);
        waitFor("last year's bill", () -> text(lv.getChildAt(1), R.id.tv_time).equals((year - 1) + "年"));
        assertEquals("支出：￥10.0", text(lv.getChildAt(1), R.id.tv_payment));
        assertEquals("派单0次 提现1次", text(lv.getChildAt(1), R.id.tv_count));

        // Tapping a year row lists that year's months in the same ListView.
        lv.getChildAt(1).performClick();
        waitFor("last year's months", () -> text(lv.getChildAt(1), R.id.tv_time).equals(lastYearMonth));
    }

    /**
     * Builds one bills row for the given user; callers hold the server.db lock.
     */
    private void bill(String phone, long time, String kind, int mode, double money, String reason) {
        JsonObject b = new JsonObject();
        b.addProperty("phone", phone);
        b.addProperty("time", time);
        b.addProperty("kind", kind);
        b.addProperty("mode", mode);
        b.addProperty("money", money);
        b.addProperty("reason", reason);
        server.db.table("bills").add(b);
    }

}

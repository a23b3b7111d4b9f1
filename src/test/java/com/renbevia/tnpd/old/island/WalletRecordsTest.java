/*
 * Seeds the bills table and one paid order, then checks the wallet lists and sums. The month tab
 * must show this user's records of this month, newest first, with money out as minus and money in
 * as plus. The year tab adds this year's earlier records. The sums screen shows spending and
 * income for the month. Records of another phone and of last year must never appear. The January
 * Boolean shifts the New Year record between month and year because it falls inside the month only
 * in January.
 */
package com.renbevia.tnpd.old.island;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.MyBillActivity;
import com.renbevia.tnpd.ui.MyBillCountActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The wallet's records of the month and of the year, and what this month cost and brought in. */
public class WalletRecordsTest extends IslandTest {

    /**
     * Mode 2 is stored as a recharge and any other mode as a withdrawal. The caller must hold
     * server.db's lock.
     */
    private void bill(String phone, long time, int mode, double money, String reason) {
        JsonObject b = new JsonObject();
        b.addProperty("phone", phone);
        b.addProperty("time", time);
        b.addProperty("kind", mode == 2 ? "recharge" : "withdraw");
        b.addProperty("mode", mode);
        b.addProperty("money", money);
        b.addProperty("reason", reason);
        server.db.table("bills").add(b);
    }

    /** The rows the list shows: "desc money". */
    private static List<String> rows(MyBillActivity bills) {
        ListView list = (ListView) bills.findViewById(R.id.lv_list_view);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_desc)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_money)).getText());
        }
        return rows;
    }

    @Test
    public void recordsByMonthAndYearAndTheMonthsSums() {
        String phone = "13924000001";
        JsonObject u = user(phone, 0);
        long now = System.currentTimeMillis();
        Calendar jan1 = Calendar.getInstance();
        // One second after midnight on 1 January this year, so subtracting a day lands in last
        // year.
        jan1.set(jan1.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 1);
        boolean january = Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY;
        synchronized (server.db) {
            bill(phone, now - 3000, 2, 100, "账户充值");
            bill(phone, now - 2000, 1, 30, "提现");
            bill(phone, jan1.getTimeInMillis(), 1, 12.5, "年初提现");
            bill(phone, jan1.getTimeInMillis() - 86400000L, 2, 999, "去年充值");
            // A bill of another phone, which no list or sum may count.
            bill("13924000999", now, 2, 50, "别人的充值");
            // A delivered, paid order shows in the bills as an order payment with its number, at
            // minus its allmoney.
            JsonObject order = new JsonObject();
            String id = server.db.newOid();
            order.addProperty("old", true);
            order.addProperty("oid", id);
            order.addProperty("id", id);
            order.addProperty("uid", u.get("uid").getAsString());
            order.addProperty("phone", phone);
            order.addProperty("status", 4);
            order.addProperty("num", "PD88001");
            order.addProperty("paid", true);
            order.addProperty("allmoney", 25.0);
            order.addProperty("createTime", now - 1000);
            server.db.orders.add(order);
        }

        MyBillActivity bills = start(MyBillActivity.class);
        settle();
        List<String> month = new ArrayList<>();
        // Rows run newest first: the order (now - 1000), the withdrawal (now - 2000), the recharge
        // (now - 3000), then the 1 January record.
        month.add("派单支付 PD88001 -25.00");
        month.add("提现 -30.00");
        month.add("账户充值 +100.00");
        if (january) month.add("年初提现 -12.50");
        assertEquals(month, rows(bills));

        tap(bills, R.id.tv_year_bill);
        settle();
        List<String> year = new ArrayList<>(month);
        // Outside January the 1 January record belongs only to the year list.
        if (!january) year.add("年初提现 -12.50");
        assertEquals(year, rows(bills));
        tap(bills, R.id.tv_month_bill);
        assertEquals(month, rows(bills));

        MyBillCountActivity sums = start(MyBillCountActivity.class);
        settle();
        // Spending is 25 + 30 = 55, and 67.5 in January with the 12.5 withdrawal. String.valueOf
        // renders these as "55.0" or "67.5".
        double spent = 55 + (january ? 12.5 : 0);
        assertEquals("总支出", text(sums, R.id.tv_in_out_tip));
        assertEquals(String.valueOf(spent), text(sums, R.id.tv_in_out_money));
        tap(sums, R.id.btn_change_in_out);
        assertEquals("总收入", text(sums, R.id.tv_in_out_tip));
        // Income counts only this user's recharge of 100. The other phone's 50 and last year's 999
        // are left out.
        assertEquals("100.0", text(sums, R.id.tv_in_out_money));
        tap(sums, R.id.ll_bill);
        assertEquals(String.valueOf(spent), text(sums, R.id.tv_in_out_money));
    }
}

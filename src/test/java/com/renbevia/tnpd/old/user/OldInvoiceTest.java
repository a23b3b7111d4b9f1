/*
 * Checks that one paid order of 120 makes 120.00 invoiceable. An empty title must be refused and a
 * filled-in request stored in old_invoices. A second screen, opened before the request, still
 * shows 120.00 but must be refused. The history must list the invoice, and a fresh screen must
 * show 0.00.
 */
package com.renbevia.tnpd.old.user;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.FaPiaoActivity;
import com.renbevia.tnpd.ui.FaPiaoLiShiActivity;
import com.renbevia.tnpd.ui.MyAccountActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An invoice for what the orders cost, its history; an invoice for more than is left. */
public class OldInvoiceTest extends OldUserTest {

    @Test
    public void invoiceAndHistory() {
        signInOld("13900022301", "abc123");
        paidOrder("13900022301", 120, System.currentTimeMillis() - 60000);
        MyAccountActivity wallet = start(MyAccountActivity.class);
        tap(wallet, R.id.rl_to_fapiao);
        FaPiaoActivity invoice = next(wallet, FaPiaoActivity.class);
        waitFor("what can be invoiced", () -> text(invoice, R.id.tv_ke_jing_e).equals("120.00"));
        // A second screen opened meanwhile shows the same amount.
        FaPiaoActivity stale = start(FaPiaoActivity.class);
        waitFor("what can be invoiced", () -> text(stale, R.id.tv_ke_jing_e).equals("120.00"));

        tapText(invoice, "申请开票");
        // Checked with no wait, so the empty title is refused before any request goes out.
        assertEquals("请填写开票抬头！", lastToast());
        fill(invoice);
        tapText(invoice, "申请开票");
        waitFor("the invoice asked for", invoice::isFinishing);
        assertEquals("开票申请已提交", lastToast());
        JsonObject asked;
        synchronized (server.db) {
            asked = server.db.table("old_invoices").get(server.db.table("old_invoices").size() - 1);
        }
        assertEquals("广州某某贸易有限公司", asked.get("fa_tai").getAsString());
        // The amount is stored as the text "120.00", not as a number.
        assertEquals("120.00", asked.get("inv_money").getAsString());

        fill(stale);
        tapText(stale, "申请开票");
        // Here the refusal comes back after a wait, even though this screen's own amount still
        // reads 120.00.
        waitFor("the refusal", () -> "开票金额超过可开票金额".equals(lastToast()));
        assertFalse(stale.isFinishing());

        tap(stale, R.id.fl_right);
        FaPiaoLiShiActivity history = next(stale, FaPiaoLiShiActivity.class);
        waitFor("the invoice to be issued", () -> rows(history, R.id.lv_order).size() == 1);
        // add_time is in seconds, so it is multiplied by 1000 before formatting; for example,
        // 1700000000 becomes 1700000000000 ms.
        String time = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(asked.get("add_time").getAsLong() * 1000));
        assertEquals(time + "|开票抬头：广州某某贸易有限公司|开票金额：120.00元", rows(history, R.id.lv_order).get(0));
        FaPiaoActivity again = start(FaPiaoActivity.class);
        waitFor("nothing left", () -> text(again, R.id.tv_ke_jing_e).equals("0.00"));
    }

    /**
     * Fills the title, recipient, phone and address; no amount field is typed.
     */
    private static void fill(FaPiaoActivity a) {
        type(a, R.id.et_piao_tou, "广州某某贸易有限公司");
        type(a, R.id.et_shoujianrene, "李四");
        type(a, R.id.et_tel, "13900022301");
        type(a, R.id.et_addr, "天河路208号");
    }
}

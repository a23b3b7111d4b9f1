/*
 * Tracks waybills through the joint-delivery and express-query screens against orders seeded
 * straight into the test server's database. order() builds one order JSON, sent at SENT and taken
 * at TAKEN, and returns its oid. Each test then enters that number by typing or by scanning and
 * waits for the traces screen's list. The trace texts and their wording depend on the module id
 * given to order(). The scan path runs in a fixed order: open the scanner for a result, type the
 * code into its layout, then answer the starting screen with the captured intent.
 */
package com.renbevia.tnpd.joint;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.QueryCodeActivity;
import com.renbevia.tnpd.fragment.base.MoreModuleFragment;
import com.renbevia.tnpd.fragment.view.KuaiDiBaoQueryFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Tracking a waybill by its number or by scanning it; the traces come from what happened to the order. */
public class WaybillTest extends JointTest {

    /** 2024-05-01 09:30:00 and 09:42:00 in China (shown in the phone's zone, as its other screens show times). */
    private static final long SENT = 1714527000000L;
    /**
     * Twelve minutes after SENT: 12 × 60000 = 720000 ms.
     */
    private static final long TAKEN = SENT + 12 * 60000;

    @Test
    public void trackByNumber() {
        signIn("13911000031", "123456");
        // Module 10004 with an empty prefix gives an order that has no lid, so it is looked up by
        // its oid.
        String oid = order(10004, "");
        MainActivity main = home();
        KuaiDiBaoQueryFragment page = child(module(main, "快递宝"), 1);
        type(page.getView(), R.id.et_number, oid);
        tap(page.getView(), R.id.btn_call);
        QueryCodeActivity traces = next(main, QueryCodeActivity.class);
        ListView list = traces.findViewById(R.id.lv_query);
        // Two traces are expected, one for submitting and one for taking.
        waitFor("traces", () -> list.getAdapter().getCount() == 2);
        settle();
        assertEquals("运单号：" + oid, text(traces, R.id.tv_number));
        // The expected time goes through the same formatter and pattern as the screen, so it
        // follows the JVM's zone instead of being a fixed string.
        assertEquals(xw.library.util.DateUtil.dateFormatMy(TAKEN, "yyyy-MM-dd\nHH:mm:ss"), text(list.getChildAt(0), R.id.tv_time));
        // The newest trace comes first: taken, then submitted.
        assertEquals("快递员王师傅已接单，电话13600000031", text(list.getChildAt(0), R.id.tv_text));
        // The count of 3 comes from the order's pushCount.
        assertEquals("订单已提交，已通知附近3位快递员", text(list.getChildAt(1), R.id.tv_text));
        assertEquals(View.GONE, traces.findViewById(R.id.tv_empty).getVisibility());
    }

    /** The scan icon of the joint-delivery module reads a joint waybill number (lid) and shows its traces. */
    @Test
    public void trackByScan() {
        signIn("13911000032", "123456");
        // Module 10003 with prefix "GP" stores lid = "GP" + oid and records the taking time under
        // "takeOrder".
        String oid = order(10003, "GP");
        MainActivity main = home();
        MoreModuleFragment module = module(main, "城市共配");
        // Filled by nextForResult with the intent that started the scanner, so answer() can return
        // the result against that request.
        Intent[] started = new Intent[1];
        tap(module.getView(), R.id.iv);
        CaptureActivity scanner = nextForResult(main, CaptureActivity.class, started);
        // The scanned code is the lid, not the bare oid.
        scan(scanner, "GP" + oid);
        answer(scanner, main, started[0]);
        QueryCodeActivity traces = next(main, QueryCodeActivity.class);
        ListView list = traces.findViewById(R.id.lv_query);
        waitFor("traces", () -> list.getAdapter().getCount() == 2);
        settle();
        assertEquals("运单号：GP" + oid, text(traces, R.id.tv_number));
        // Module 10003's traces say 配送员 where module 10004's say 快递员.
        assertEquals("配送员王师傅已接单，电话13600000031", text(list.getChildAt(0), R.id.tv_text));
        assertEquals("订单已提交，已通知附近3位配送员", text(list.getChildAt(1), R.id.tv_text));
    }

    /** An empty number asks for one; a scan that reads nothing says so; an unknown number has no traces. */
    @Test
    public void emptyFailedAndUnknownNumbers() {
        signIn("13911000033", "123456");
        MainActivity main = home();
        KuaiDiBaoQueryFragment page = child(module(main, "快递宝"), 1);
        tap(page.getView(), R.id.btn_call);
        assertEquals("请输入快递单号", lastToast());
        // The empty number starts no screen.
        assertNull(shadowOf(main).peekNextStartedActivity());

        Intent[] started = new Intent[1];
        tap(page.getView(), R.id.iv_code);
        CaptureActivity scanner = nextForResult(main, CaptureActivity.class, started);
        // An empty scan result brings the failure toast and opens nothing.
        scan(scanner, "");
        answer(scanner, main, started[0]);
        assertEquals("解析二维码失败", lastToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        tap(page.getView(), R.id.iv_code);
        scanner = nextForResult(main, CaptureActivity.class, started);
        // A number the server does not know still opens the traces screen, which then shows its
        // empty view and an empty list.
        scan(scanner, "SF0000000000");
        answer(scanner, main, started[0]);
        QueryCodeActivity traces = next(main, QueryCodeActivity.class);
        waitFor("no traces", () -> traces.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) traces.findViewById(R.id.lv_query)).getAdapter().getCount());
    }

    /** Types the code into the scanner stand-in and confirms it. */
    private static void scan(CaptureActivity scanner, String code) {
        // Inside the scanner's content root, the first child holds the EditText at index 0 and the
        // confirm view at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        root.getChildAt(1).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** An order the server holds, sent at SENT to 3 couriers and taken at TAKEN; returns its oid. */
    private String order(int module, String lidPrefix) {
        // The whole order is built and added while holding the lock on server.db, as the other
        // tests do whenever they touch it.
        synchronized (server.db) {
            String oid = server.db.newOid();
            // The base order has status 2, pushCount as the string '3' and the driver's account
            // and nickname.
            JsonObject o = new JsonParser().parse("{status: 2, pushCount: '3', driverDetail: {account: '13600000031', nickname: '王师傅'}}").getAsJsonObject();
            o.addProperty("oid", oid);
            // A lid is added only when a prefix is given.
            if (!lidPrefix.isEmpty()) o.addProperty("lid", lidPrefix + oid);
            o.addProperty("phone", "13911000030");
            o.addProperty("moduleId", module);
            // The service and type ids are derived from the module, for example 10004 × 100 + 1 =
            // 1000401.
            o.addProperty("serviceId", module * 100 + 1);
            o.addProperty("type", module * 100 + 1);
            o.addProperty("createTime", SENT);
            o.addProperty("creatOrderTime", SENT);
            // The field holding the taking time depends on the module: "takeOrder" for 10003 and
            // "receive" for any other.
            o.addProperty(module == 10003 ? "takeOrder" : "receive", TAKEN);
            server.db.orders.add(o);
            return oid;
        }
    }
}

/*
 * Runs the three errand services of module 10001, send, buy and fetch, against the test server.
 * Each test signs in its own phone, usually sets a balance and opens the service's child page. It
 * then picks an address, waits for the price the server quotes, fills goods and sends, and reads
 * the last stored order for that phone. The prices follow a start price of 10 for the first 3 km,
 * 2 per further started km, a buying fee of 5, a booking fee of 2 and 3 off a first order, as the
 * worked quotes below show. Further tests cover a missing address, too low a balance with the pay
 * dialog and its unpaid payments, a fare changed between quote and order, and the goods tag screen
 * with a user's own tags.
 */
package com.renbevia.tnpd.errand;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.BangWoGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.fragment.view.BangWoSongFragment;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;
import com.renbevia.tnpd.view.dialog.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Errand orders of module 10001 — help-send, help-buy (text or voice list), help-fetch. */
public class ErrandOrderTest extends ErrandTest {

    @Before
    public void hangzhou() {
        setHangzhouFix();
    }

    /** Help-send: drop address from the search, goods tags, the server's price, the order sent from the balance. */
    @Test
    public void helpSend() {
        JsonObject user = signIn("13810000001", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        // Child 0 of module 10001's page is 帮我送, while help-buy uses child 1 and help-fetch child
        // 2.
        Fragment song = child(module(main, 0, 10001), 0, "帮我送");
        View root = song.getView();

        // the map's tip on the pickup: the couriers near it
        View tip = ((BangWoSongFragment) song).getInfoWindow(null);
        assertEquals("附近有2位配送员恭候", ((TextView) tip.findViewById(R.id.tv_text)).getText().toString());

        // Row 1 is the drop row in help-send, so the picked place ends up in toModel. Help-buy and
        // help-fetch tap row 0, and there the picked place ends up in fromModel.
        pick(main, tapRow(main, root, 1), "银泰", "13700000001");
        TextView price = root.findViewById(R.id.tv_price);
        // tv_price reads -- until the server's quote arrives.
        waitFor("price", () -> !price.getText().toString().equals("--"));
        // 2.1 km from 西湖文化广场 to 湖滨银泰in77: the start price 10, less the first-order 3
        assertEquals("7.0", price.getText().toString());

        root.findViewById(R.id.tv_goods).performClick();
        BangWoGoodsActivity goods = startedForResult(main, BangWoGoodsActivity.class);
        tapTag(goods, R.id.gv_goods, "蛋糕");
        type(goods, R.id.et_hint, "小心轻放");
        tap(goods, R.id.btn_queRen);
        // After giveBack the goods field shows the tag and then the note, and the quote is
        // requested again: the 蛋糕 tag raises it from 7.0 to 9.0.
        giveBack(main, goods);
        assertEquals("蛋糕 小心轻放", ((TextView) root.findViewById(R.id.tv_goods)).getText().toString());
        waitFor("price with the cake", () -> price.getText().toString().equals("9.0"));

        // With enough balance, sending starts OrderQiangDanActivity at once, and its sendOrder
        // extra names the stored order by oid.
        root.findViewById(R.id.btn_call).performClick();
        Intent waiting = started(main, OrderQiangDanActivity.class);
        SendOrderBean sent = waiting.getParcelableExtra("sendOrder");
        JsonObject order = lastOrder("13810000001");
        assertEquals(order.get("oid").getAsString(), sent.getOid());
        assertEquals(2, sent.getPushCount());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(1000101, order.get("serviceId").getAsInt());
        assertEquals(9.0, order.get("money").getAsDouble(), 0.001);
        assertEquals("蛋糕", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("小心轻放", order.get("goodsDetails").getAsString());
        assertEquals("湖滨银泰in77", order.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toLocation").getAsString());
        assertEquals("13700000001", order.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toIphone").getAsString());
        assertEquals("西湖文化广场", order.getAsJsonObject("fromModel").get("fromLocation").getAsString());
        // The balance of 50 falls by the 9.0 charged, to 41.
        assertEquals(41.0, user.get("balance").getAsDouble(), 0.001);
        // The waiting screen is then started with the same intent the app built.
        start(OrderQiangDanActivity.class, waiting);
    }

    /** Help-buy with a text list: the place to buy at, the list as tags and text, the buying fee in the price. */
    @Test
    public void helpBuyTextList() {
        JsonObject user = signIn("13810000002", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 1, "帮我买").getView();

        pick(main, tapRow(main, root, 0), "银泰", "13700000002");
        TextView price = root.findViewById(R.id.tv_price);
        // start price 10 and buying fee 5, less the first-order 3
        waitFor("price", () -> price.getText().toString().equals("12.0"));

        root.findViewById(R.id.tv_beiZhu).performClick();
        BangWoGoodsActivity list = startedForResult(main, BangWoGoodsActivity.class);
        tapTag(list, R.id.gv_goods, "食品");
        type(list, R.id.et_hint, "两瓶矿泉水");
        tap(list, R.id.btn_queRen);
        giveBack(main, list);
        // The field shows the tag, then the text, and the order stores the tag in goods and the
        // text in goodsDetails.
        assertEquals("食品 两瓶矿泉水", ((TextView) root.findViewById(R.id.tv_beiZhu)).getText().toString());

        root.findViewById(R.id.btn_call).performClick();
        started(main, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13810000002");
        assertEquals(1000102, order.get("serviceId").getAsInt());
        assertEquals("两瓶矿泉水", order.get("goodsDetails").getAsString());
        assertEquals("食品", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("name").getAsString());
        // For help-buy the picked shop is fromModel and the user's place is toModel, the reverse
        // of help-send.
        assertEquals("湖滨银泰in77", order.getAsJsonObject("fromModel").get("fromLocation").getAsString());
        assertEquals("西湖文化广场", order.getAsJsonArray("toModel").get(0).getAsJsonObject().get("toLocation").getAsString());
        assertEquals(12.0, order.get("money").getAsDouble(), 0.001);
    }

    /** Help-buy with a voice list: held down to record, uploaded, sent in place of the text. */
    @Test
    public void helpBuyVoiceList() throws Exception {
        JsonObject user = signIn("13810000003", "123456");
        setBalance(user, 50);
        // External storage is reported as mounted, so the recording has a directory to be written
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 1, "帮我买").getView();
        pick(main, tapRow(main, root, 0), "银泰", "13700000003");
        TextView price = root.findViewById(R.id.tv_price);
        waitFor("price", () -> price.getText().toString().equals("12.0"));

        View mic = root.findViewById(R.id.img_on_voice);
        // Holding the mic starts recording. The test writes record.amr into the external storage
        // directory, then lets 3000 ms pass before the release, which gives the 3'' length shown.
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        pass(100);
        // what the microphone's recorder writes
        File amr = new File(Environment.getExternalStorageDirectory(), "record.amr");
        try (FileOutputStream out = new FileOutputStream(amr)) {
            out.write("#!AMR\n voice list".getBytes("UTF-8"));
        }
        pass(3000);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals("3''", ((TextView) root.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_voice).getVisibility());
        // The voice file is uploaded before sending, and uploaded finds its key under voice/.
        waitFor("the upload", () -> uploaded("voice/") != null);

        root.findViewById(R.id.btn_call).performClick();
        started(main, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13810000003");
        String audio = order.get("audio").getAsString();
        assertTrue(audio, audio.startsWith("https://sapi.freight.example/oss/voice/") && audio.endsWith(".amr"));
        assertEquals("#!AMR\n voice list", new String(server.db.files.get(audio.substring("https://".length())), "UTF-8"));
        assertEquals("3", order.get("audioTime").getAsString());
        // With a voice list the order has no goods field.
        assertNull(order.get("goods"));
    }

    /** Help-fetch booked for later: the booking fee joins the price, the pickup time is kept. */
    @Test
    public void helpFetchBooked() {
        JsonObject user = signIn("13810000004", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 2, "帮我取").getView();
        pick(main, tapRow(main, root, 0), "浙江大学", "13700000004");
        TextView price = root.findViewById(R.id.tv_price);
        // 4.2 km: start price 10 for 3 km, 2 more started km at 2, less the first-order 3
        waitFor("price", () -> price.getText().toString().equals("11.0"));

        ((android.widget.RadioGroup) root.findViewById(R.id.rg_change)).getChildAt(1).performClick();
        pass(300);
        root.findViewById(R.id.layout_time).performClick();
        Dialog time = shown(ModuleTimeDialog.class);
        ((WheelView) time.findViewById(R.id.wv1)).setCurrentItem(1);
        time.findViewById(R.id.btn_submit).performClick();
        waitFor("booked price", () -> price.getText().toString().equals("13.0"));

        root.findViewById(R.id.btn_call).performClick();
        started(main, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13810000004");
        assertEquals(1000103, order.get("serviceId").getAsInt());
        assertEquals("浙江大学(玉泉校区)", order.getAsJsonObject("fromModel").get("fromLocation").getAsString());
        assertEquals(13.0, order.get("money").getAsDouble(), 0.001);
        assertTrue(order.get("latePickTime").getAsLong() > order.get("createTime").getAsLong());
    }

    /** No drop address yet: the order asks for one and nothing is sent. */
    @Test
    public void noDropAddress() {
        JsonObject user = signIn("13810000005", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 0, "帮我送").getView();
        // Sending without a drop address only shows a toast: the price stays -- and no order is
        // stored for this phone.
        root.findViewById(R.id.btn_call).performClick();
        assertEquals("请输入收货地址", lastToast());
        assertEquals("--", ((TextView) root.findViewById(R.id.tv_price)).getText().toString());
        assertNull(lastOrder("13810000005"));
    }

    /**
     * A balance too low: the pay dialog shows what is missing; the order waits unpaid. Paying what it lacks through
     * Alipay, then WeChat, makes the order's payments, neither paid: the order still waits unpaid.
     */
    @Test
    public void lowBalanceOpensPayDialog() {
        JsonObject user = signIn("13810000006", "123456");
        setBalance(user, 2.5);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 0, "帮我送").getView();
        pick(main, tapRow(main, root, 1), "银泰", "13700000006");
        TextView price = root.findViewById(R.id.tv_price);
        waitFor("price", () -> price.getText().toString().equals("7.0"));

        root.findViewById(R.id.btn_call).performClick();
        waitFor("the pay dialog", () -> shown(PayDialog.class) != null);
        Dialog pay = shown(PayDialog.class);
        // The dialog asks for 4.5, the 7.0 price less the 2.5 balance, and shows that balance. The
        // order is not placed yet. It waits as the last unpaidOrders row with the full 7.0, and
        // the balance is left as it was.
        assertEquals("4.5", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("可用余额2.5元", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        assertNull(lastOrder("13810000006"));
        JsonObject unpaid;
        // The unpaidOrders rows are read while holding server.db's monitor.
        synchronized (server.db) {
            unpaid = server.db.table("unpaidOrders").get(server.db.table("unpaidOrders").size() - 1);
            assertEquals("13810000006", unpaid.get("phone").getAsString());
            assertEquals(7.0, unpaid.get("money").getAsDouble(), 0.001);
        }
        assertEquals(2.5, user.get("balance").getAsDouble(), 0.001);

        // The lay_zfb option with btn_commit ends with the 支付失败 toast. Sending again raises the
        // pay dialog once more and makes a second unpaid order, which the lay_wx option then tries
        // to pay.
        tapDialog(R.id.lay_zfb);
        tapDialog(R.id.btn_commit);
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        root.findViewById(R.id.btn_call).performClick();
        waitFor("the pay dialog again", () -> shown(PayDialog.class) != null);
        tapDialog(R.id.lay_wx);
        tapDialog(R.id.btn_commit);
        synchronized (server.db) {
            java.util.List<JsonObject> waiting = server.db.table("unpaidOrders");
            JsonObject again = waiting.get(waiting.size() - 1);
            // The first unpaid order is still waiting. This phone's payments are one per attempt,
            // each for the missing 4.5 and each left unpaid, listed in the order of the two unpaid
            // orders' oids.
            assertTrue(waiting.contains(unpaid));
            java.util.List<JsonElement> paidFor = new java.util.ArrayList<>();
            for (JsonObject p : server.db.table("payments")) {
                if (!p.get("phone").getAsString().equals("13810000006")) continue;
                assertEquals(4.5, p.get("money").getAsDouble(), 0.001);
                assertEquals("unpaid", p.get("status").getAsString());
                paidFor.add(p.get("oid"));
            }
            assertEquals(java.util.Arrays.asList(unpaid.get("oid"), again.get("oid")), paidFor);
        }
        assertNull(lastOrder("13810000006"));
        assertEquals(2.5, user.get("balance").getAsDouble(), 0.001);
    }

    /** The fare changed between the quote and the order: the app says so and shows the new price. */
    @Test
    public void priceChanged() {
        JsonObject user = signIn("13810000007", "123456");
        setBalance(user, 50);
        MainActivity main = openHome();
        View root = child(module(main, 0, 10001), 0, "帮我送").getView();
        pick(main, tapRow(main, root, 1), "银泰", "13700000007");
        TextView price = root.findViewById(R.id.tv_price);
        waitFor("price", () -> price.getText().toString().equals("7.0"));

        // The fare seed is changed under server.db's lock. The finally block restores the start
        // price of 10, which the other price assertions rest on, even when an assertion fails.
        JsonObject fare = server.db.seed("errand").getAsJsonObject("fares").getAsJsonObject("1000101");
        try {
            synchronized (server.db) {
                fare.addProperty("startPrice", 12);
            }
            root.findViewById(R.id.btn_call).performClick();
            // Sending against the old quote is refused. The form shows the new 9.0, which is the
            // start price of 12 less the first-order 3, shows a toast and stores nothing. Sending
            // again at 9.0 goes through.
            waitFor("the new price", () -> price.getText().toString().equals("9.0"));
            assertEquals("价格已变动，请重新确认", lastToast());
            assertNull(lastOrder("13810000007"));

            root.findViewById(R.id.btn_call).performClick();
            started(main, OrderQiangDanActivity.class);
            assertEquals(9.0, lastOrder("13810000007").get("money").getAsDouble(), 0.001);
        } finally {
            synchronized (server.db) {
                fare.addProperty("startPrice", 10);
            }
        }
    }

    /** Goods tags: none chosen is refused; a hand-made tag is kept for the user and can be deleted. */
    @Test
    public void handMadeTags() {
        JsonObject user = signIn("13810000008", "123456");
        // The goods screen is started straight from an intent carrying the module and service ids.
        // Tapping 文件 twice leaves it unselected, so confirming shows a toast and the screen stays
        // open.
        Intent intent = new Intent().putExtra("moduleId", 10001).putExtra("serviceId", 1000101);
        BangWoGoodsActivity goods = start(BangWoGoodsActivity.class, intent);
        tapTag(goods, R.id.gv_goods, "文件");
        tapTag(goods, R.id.gv_goods, "文件");
        tap(goods, R.id.btn_queRen);
        assertEquals("请选择货物品类", lastToast());
        assertTrue(!goods.isFinishing());

        // The + tag opens a dialog. The name typed there is saved in the user's demandTags under
        // 101 and shows up as a tag.
        tapTag(goods, R.id.gv_goods, "+");
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.et_text)).setText("钥匙");
        add.findViewById(R.id.btn_ok).performClick();
        waitFor("the new tag", () -> hasTag(goods, "钥匙"));
        synchronized (server.db) {
            assertEquals("钥匙", user.getAsJsonObject("demandTags").getAsJsonArray("101").get(0).getAsJsonObject().get("name").getAsString());
        }

        // A fresh screen loads the kept tag. After tv_right and 100 ms, each laid-out grid child
        // named 钥匙 has its tv_del tapped, and the stored array ends up empty.
        BangWoGoodsActivity again = start(BangWoGoodsActivity.class, intent);
        waitFor("the kept tag", () -> hasTag(again, "钥匙"));
        again.findViewById(R.id.tv_right).performClick();
        android.widget.GridView grid = again.findViewById(R.id.gv_goods);
        pass(100);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals("钥匙")) {
                grid.getChildAt(i).findViewById(R.id.tv_del).performClick();
            }
        }
        waitFor("the tag deleted", () -> !hasTag(again, "钥匙"));
        synchronized (server.db) {
            assertEquals(0, user.getAsJsonObject("demandTags").getAsJsonArray("101").size());
        }
    }

    private static boolean hasTag(android.app.Activity a, String name) {
        // Scans the adapter's items rather than the grid's child views, so a tag counts before it
        // is laid out. Only TagsBaseBean items with an equal name match.
        android.widget.GridView grid = a.findViewById(R.id.gv_goods);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof com.renbevia.tnpd.bean.TagsBaseBean
                    && ((com.renbevia.tnpd.bean.TagsBaseBean) item).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both the current uptime, at point 10,10 with no meta state,
        // and each call takes a fresh time.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 10, 10, 0);
    }

    /** The name of an uploaded file under that folder of the object store, or null. */
    private String uploaded(String folder) {
        synchronized (server.db) {
            for (String key : server.db.files.keySet()) {
                if (key.startsWith("sapi.freight.example/oss/" + folder)) return key;
            }
            return null;
        }
    }
}

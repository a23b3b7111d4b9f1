/*
 * Drives the express-van module of the home screen end to end, as a user would: a drop address
 * from the picker, a vehicle from the popup grid, and then three taps of the call button. Those
 * taps open the goods screen, then the demands screen, and finally place the order. Each screen's
 * result reaches the home screen through giveBack. The last checks read the order and the balance
 * straight from the server's shared db. A second test starts the demands screen alone and checks
 * that a note without a tag is refused.
 */
package com.renbevia.tnpd.errand;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.HuoYunKuaiCheDemandActivity;
import com.renbevia.tnpd.activity.view.HuoYunKuaiCheGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.fragment.view.HuoYunKuaiCheFragment;
import com.renbevia.tnpd.view.dialog.TakePhotoDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The express-van freight order of module 10002 — route, vehicle, goods with a photo, demands. */
public class ExpressVanTest extends ErrandTest {

    @Before
    public void hangzhou() {
        // The fix has to be set before openHome starts the start screen, which reads it; the
        // drop-address search below relies on this city.
        setHangzhouFix();
    }

    @Test
    public void expressVanOrder() throws Exception {
        JsonObject user = signIn("13820000001", "123456");
        setBalance(user, 200);
        MainActivity main = openHome();
        Fragment van = module(main, 1, 10002);
        View root = van.getView();
        // Passing null gets the map marker's tip view, whose text counts the drivers near the fix.
        View tip = ((HuoYunKuaiCheFragment) van).getInfoWindow(null);
        assertEquals("附近有2位司机恭候", ((TextView) tip.findViewById(R.id.tv_text)).getText().toString());
        // Fills route row 1 through the picker, and the price below waits on it.
        pick(main, tapRow(main, root, 1), "银泰", "13700000011");
        TextView price = root.findViewById(R.id.tv_price);
        // the small van: start price 30 for 5 km, less the first-order 3
        waitFor("price", () -> price.getText().toString().equals("27.0"));

        // the vehicle: the small truck
        root.findViewById(R.id.iv).performClick();
        // The vehicle list is a popup window rather than an activity, so it is read from the
        // application shadow's latest popup.
        PopupWindow cars = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = cars.getContentView().findViewById(R.id.gv_car);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 is the last of the three vehicles, and picking it moves the quote from 27.0
        // to 57.0.
        grid.performItemClick(null, 2, 2);
        waitFor("the truck's price", () -> price.getText().toString().equals("57.0"));

        // ordering first asks for the goods, with a photo
        root.findViewById(R.id.btn_call).performClick();
        // With no goods set yet, the first tap of the call button starts the goods screen for a
        // result instead of ordering.
        HuoYunKuaiCheGoodsActivity goods = startedForResult(main, HuoYunKuaiCheGoodsActivity.class);
        tapTag(goods, R.id.gv_goods, "家电");
        type(goods, R.id.et_hint, "冰箱一台");
        tap(goods, R.id.iv_take1);
        // The photo button opens a chooser dialog; its take option sends the camera intent that
        // takePicture answers.
        Dialog photo = shown(TakePhotoDialog.class);
        photo.findViewById(R.id.tv_take).performClick();
        takePicture(goods);
        // The upload runs on its own, so the test polls the server's files under the db lock until
        // a key with the goods prefix appears.
        waitFor("the photo upload", () -> {
            synchronized (server.db) {
                return server.db.files.keySet().stream().anyMatch(k -> k.startsWith("sapi.freight.example/oss/goods/"));
            }
        });
        tap(goods, R.id.btn_queRen);
        // The goods reach the home screen only when the result is handed back; without this,
        // tv_goods would stay unset.
        giveBack(main, goods);
        assertEquals("家电 冰箱一台", ((TextView) root.findViewById(R.id.tv_goods)).getText().toString());

        // then for the demands
        root.findViewById(R.id.btn_call).performClick();
        HuoYunKuaiCheDemandActivity demand = startedForResult(main, HuoYunKuaiCheDemandActivity.class);
        tapTag(demand, R.id.gv_demand, "需要搬运");
        tap(demand, R.id.btn_queRen);
        giveBack(main, demand);
        // The on-screen demand text puts a space after each chosen tag name, while the order keeps
        // just the name.
        assertEquals("需要搬运 ", ((TextView) root.findViewById(R.id.tv_demand)).getText().toString());

        root.findViewById(R.id.btn_call).performClick();
        // The third tap, with goods and demands both set, places the order and opens the
        // grab-order screen.
        started(main, OrderQiangDanActivity.class);
        JsonObject order = lastOrder("13820000001");
        assertEquals(10002, order.get("moduleId").getAsInt());
        assertEquals(1000203, order.get("serviceId").getAsInt());
        assertEquals("小货车", order.get("carName").getAsString());
        assertEquals(57.0, order.get("money").getAsDouble(), 0.001);
        assertEquals("家电", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("冰箱一台", order.get("goodsDetails").getAsString());
        assertEquals("需要搬运", order.getAsJsonArray("demands").get(0).getAsJsonObject().get("name").getAsString());
        String img = order.get("goodsImgFrist").getAsString();
        assertTrue(img, img.startsWith("https://sapi.freight.example/oss/goods/") && img.endsWith(".jpg"));
        // The server stores the file under the URL without its scheme, so this ties the order's
        // photo to the uploaded file.
        assertTrue(server.db.files.containsKey(img.substring("https://".length())));
        // Only the first photo slot was filled, so the second one goes as an empty string.
        assertEquals("", order.get("goodsImgSecond").getAsString());
        // The 200 set at the start, less the 57.0 fare, leaves 143.0.
        assertEquals(143.0, user.get("balance").getAsDouble(), 0.001);
    }

    /** Demands need one tag at least: a note alone is refused. */
    @Test
    public void demandsNeedATag() {
        signIn("13820000002", "123456");
        // Started directly with the module and service extras, without the home screen, since only
        // the demands screen is under test.
        HuoYunKuaiCheDemandActivity demand = start(HuoYunKuaiCheDemandActivity.class,
                new Intent().putExtra("moduleId", 10002).putExtra("serviceId", 1000201));
        tapTag(demand, R.id.gv_demand, "需要回单");
        // The second tap on the same tag clears it again, which leaves only the note.
        tapTag(demand, R.id.gv_demand, "需要回单");
        type(demand, R.id.et_hint, "请准时");
        tap(demand, R.id.btn_queRen);
        assertEquals("请选择额外需求", lastToast());
        // When the demands are refused, the screen stays open and sets no result.
        assertTrue(!demand.isFinishing());
        assertNull(shadowOf(demand).getResultIntent());
    }

    /** The camera app: writes its picture where it was told and answers OK. */
    private static void takePicture(Activity host) throws Exception {
        // Takes the camera intent off the queue so that a later giveBack does not hand it back in
        // place of the goods screen.
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The picture is written to the path of the EXTRA_OUTPUT URI, because the app reads the
        // file it named there.
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result intent is null, since the picture travels only through that file.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}

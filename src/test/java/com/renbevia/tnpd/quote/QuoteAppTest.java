package com.renbevia.tnpd.quote;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.order.OrderAppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the quote tests share: carriers' quotes made by hand (host call /quote), a demand taken by a quote, the
 * order screen of a demand module and the screens its rows start for a result.
 */
public abstract class QuoteAppTest extends OrderAppTest {

    /** The order screen's module menu index of 10005, 10006, 10007. */
    static int menuIndex(int moduleId) {
        return moduleId - 10001;
    }

    /** A carrier's quote on the demand, as its app offers it; returns the quote's id. */
    static int quote(String oid, String carrier, int price) throws Exception {
        String answer = host("/quote?oid=" + oid + "&driver=" + carrier + "&price=" + price);
        return Integer.parseInt(answer.substring("quote ".length()).trim());
    }

    /** A demand of the module taken by the carrier at the price: the quote chosen as EnquiryConfirmActivity sends it. */
    protected JsonObject taken(String phone, int moduleId, String carrier, int price) throws Exception {
        return taken(demand(phone, moduleId, "12月01日 全天"), carrier, price);
    }

    protected JsonObject taken(JsonObject d, String carrier, int price) throws Exception {
        String oid = d.get("oid").getAsString();
        int moduleId = d.get("moduleId").getAsInt();
        int id = quote(oid, carrier, price);
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("oid", oid);
        RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        Call<BaseCallModel> call = moduleId == 10005
                ? ActionHelp.getCallService(RuntimeEnvironment.getApplication()).specialCreateOrderAmount(rb)
                : moduleId == 10006
                ? ActionHelp.getCallService(RuntimeEnvironment.getApplication()).lineCreateOrderAmount(rb)
                : ActionHelp.getCallService(RuntimeEnvironment.getApplication()).completeCreateOrderAmount(rb);
        Response<BaseCallModel> answer = call.execute();
        assertEquals(0, answer.body().code);
        return stored(oid);
    }

    /** The rows of a table of the server that are about the order. */
    protected List<JsonObject> held(String table, String oid) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.db) {
            for (JsonObject row : server.db.table(table)) {
                if (row.has("oid") && row.get("oid").getAsString().equals(oid)) found.add(row);
            }
        }
        return found;
    }

    /** The home screen's "my orders", switched to the module's orders; waits for this many rows. */
    protected static OrderActivity ordersOf(int moduleId, int rows) {
        OrderActivity orders = openOrders();
        tap(orders, R.id.tv_title);
        ListView modules = dialog().findViewById(R.id.lv_title);
        modules.performItemClick(modules.getAdapter().getView(menuIndex(moduleId), null, modules), menuIndex(moduleId), 0);
        rows(orders, rows);
        return orders;
    }

    /** The first row's view of the visible tab. */
    protected static View firstRow(OrderActivity orders) {
        List<View> rows = rows(list(orders));
        assertTrue("no rows", rows.size() > 0);
        return rows.get(0);
    }

    /** The screen the activity started for a result last, started for real, with the intent it was asked with. */
    protected static <T extends Activity> Asked<T> asked(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", i);
        assertEquals(type.getName(), i.intent.getComponent().getClassName());
        return new Asked<>(start(type, i.intent), i.intent);
    }

    /** Hands the screen's result back to the one that asked for it. */
    protected static void answer(Activity from, Asked<?> asked) {
        ShadowActivity s = shadowOf(asked.screen);
        shadowOf(from).receiveResult(asked.intent, s.getResultCode(), s.getResultIntent());
        settle();
    }

    static final class Asked<T extends Activity> {
        final T screen;
        final Intent intent;

        Asked(T screen, Intent intent) {
            this.screen = screen;
            this.intent = intent;
        }
    }
}

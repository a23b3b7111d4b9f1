/*
 * Checks the waiting screen of the older order flow: a courier taking the order, the taken screen
 * with its call and detail links, and cancelling before and after the take. Orders are placed
 * through the map screen, and waitingFor returns the order id. Taking is simulated with the
 * server's take endpoint, and in the first test its answer is pushed to the phone. The second test
 * leaves out the push, so the waiting screen does not learn of the take. State is checked through
 * order(id) fields and the user's balance, read under server.db's lock.
 */
package com.renbevia.tnpd.old.order;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.OrderFragmentDetailActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;
import com.renbevia.tnpd.ui.PaidanSucceedActivity;
import com.renbevia.tnpd.ui.PaidanWaitActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for a courier, seeing who took the order, cancelling. */
public class WaitTest extends OldOrderTest {

    @Test
    public void courierTakesTheOrderThenTheUserCancels() throws Exception {
        JsonObject u = user("13750000101", 100, 0);
        PaidanMainActivity map = openMap();
        PaidanWaitActivity wait = placeSmallParcel(map, "正佳广场");
        String id = waitingFor(wait);
        // Keeps the charged total so it can be compared with the balance after cancelling.
        double paid = order(id).get("allmoney").getAsDouble();

        // a courier's app takes it; the push cloud tells the phone
        push(host("/old/take?order=" + id + "&courier=9002"));
        assertTrue(wait.isFinishing());
        PaidanSucceedActivity taken = next(wait, PaidanSucceedActivity.class);
        waitFor("the courier", () -> "王师傅".equals(text(taken, R.id.tv_name)));
        assertEquals("157", text(taken, R.id.tv_danshu));
        // The average rating is compared as a float, with 0.01 tolerance.
        assertEquals(4.5f, ((android.widget.RatingBar) taken.findViewById(R.id.rb_avg)).getRating(), 0.01f);
        taken.findViewById(R.id.phone_id).performClick();
        Intent dial = shadowOf(taken).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900009002"), dial.getData());

        taken.onChaKan(null);
        OrderFragmentDetailActivity detail = next(taken, OrderFragmentDetailActivity.class);
        waitFor("the detail", () -> "王师傅".equals(text(detail, R.id.tv_name)));
        assertEquals(order(id).get("num").getAsString(), text(detail, R.id.tv_bianhao));
        assertEquals("157单", text(detail, R.id.tv_danshu));

        // Cancelling from the taken screen is still allowed and sets status 6.
        taken.onQuxiao(null);
        waitFor("the answer", () -> taken.isFinishing());
        assertEquals("取消订单成功,请到未完成订单查看", lastToast());
        assertEquals(6, order(id).get("status").getAsInt());
        synchronized (server.db) {
            // The balance is back at its starting 100 although the order cost more than zero.
            assertEquals(100, u.get("balance").getAsDouble(), 0.001);
        }
        assertTrue(paid > 0);
    }

    @Test
    public void cancelWhileWaitingRefundsButNotOnceTaken() throws Exception {
        JsonObject u = user("13750000102", 100, 0);
        PaidanMainActivity map = openMap();
        PaidanWaitActivity wait = placeSmallParcel(map, "正佳广场");
        String id = waitingFor(wait);
        // Cancelling before any take finishes the screen, refunds the fee and sets status 6.
        wait.onQuXiao(null);
        waitFor("the answer", () -> wait.isFinishing());
        assertTrue(lastToast().startsWith("订单已取消，运费"));
        assertEquals(6, order(id).get("status").getAsInt());
        synchronized (server.db) {
            assertEquals(100, u.get("balance").getAsDouble(), 0.001);
        }

        // taken before the push arrives: the waiting screen can no longer cancel it
        PaidanWaitActivity second = placeSmallParcel(map, "广州东站");
        String id2 = waitingFor(second);
        // The take happens on the server only, without a push, so the screen still thinks it is
        // waiting.
        host("/old/take?order=" + id2 + "&courier=9001");
        second.onQuXiao(null);
        // The refusal arrives asynchronously, so the test waits for the toast. The screen stays
        // open and the order stays in status 2.
        waitFor("the answer", () -> "订单已被途鸟抢单，不能取消等待".equals(lastToast()));
        assertTrue(!second.isFinishing());
        assertEquals(2, order(id2).get("status").getAsInt());
    }
}

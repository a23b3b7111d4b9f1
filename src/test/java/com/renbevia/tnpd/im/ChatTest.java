/*
 * Drives the in-app chat between a signed-in customer and the driver who took their order, end to
 * end against the test server. The single test signs in, places an order, has the driver take it
 * through a host call, then walks from the order list through the order detail into the chat.
 * There it sends a typed message and a quick reply, and finally reopens the same conversation from
 * the home screen's conversation list. opened checks that each IM screen is reachable from the
 * intent that was actually started, through the package manager's intent-filter matching, and
 * firstEditText finds the chat input inside the input bar.
 */
package com.renbevia.tnpd.im;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.im.ConversationActivity;
import com.renbevia.tnpd.activity.im.ConversationListActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.order.OrderAppTest;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with the driver who took an order, and the home screen's conversation list. */
public class ChatTest extends OrderAppTest {

    /**
     * The home screen connects the IM client with the server's token and shows the message icon; the order's detail
     * (driver's head) opens the chat with the driver: a typed message and a quick reply from the input bar's tab are
     * sent; the message icon then lists the conversation, whose row opens it again.
     */
    @Test
    public void chatWithTheDriver() throws Exception {
        JsonObject u = signIn("13900150201", "123456");
        JsonObject o = order("13900150201", 10001, 1000101, 12.0);
        host("/driver/take?oid=" + o.get("oid").getAsString());
        // The driver's IM id is read from the order as the server stored it after the take; the
        // reopened chat must target exactly this id.
        String driverIm = stored(o.get("oid").getAsString()).getAsJsonObject("driverDetail").get("rongcloudId").getAsString();
        OrderActivity orders = openOrders();

        rows(orders, 1).get(0).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // The detail loads asynchronously; waiting for the order id to appear ensures the head
        // view is filled before its child is read.
        waitFor("the detail", () -> text(detail, R.id.tv_oid).equals(o.get("oid").getAsString()));
        View head = ((ViewGroup) detail.findViewById(R.id.head_view)).getChildAt(0);
        head.findViewById(R.id.iv_im).performClick();
        ConversationActivity chat = opened(detail, ConversationActivity.class);
        assertEquals("李师傅", text(chat, R.id.tv_title));

        View bar = chat.findViewById(R.id.rc_extension);
        // The text field is found as the first EditText anywhere in the input bar rather than by
        // id.
        EditText input = firstEditText(bar);
        input.setText("我在天河城B1层");
        tapText(bar, "发送");
        waitFor("the message", () -> find(chat.getWindow().getDecorView(), "我在天河城B1层") != null);
        // A successful send clears the field, so an empty input means the message went out.
        assertEquals("", input.getText().toString());

        tapText(bar, "\u263A");
        ListView replies = bar.findViewById(R.id.lv_emoticon);
        // The quick-reply tab lists eight replies; entry 1 is the one clicked next and later seen
        // in the conversation list.
        assertEquals(8, replies.getAdapter().getCount());
        assertEquals("快到了吗", replies.getAdapter().getItem(1));
        replies.performItemClick(replies.getAdapter().getView(1, null, replies), 1, 1);
        waitFor("the quick reply", () -> find(((ViewGroup) chat.findViewById(R.id.conversation)), "快到了吗") != null);
        assertEquals("", input.getText().toString());
        assertNull(find(bar, "\uD83D\uDE00"));

        MainActivity home = start(MainActivity.class);
        waitFor("the message icon", () -> home.findViewById(R.id.iv_right).getVisibility() == View.VISIBLE);
        // The IM id is the user's uid prefixed with u, so uid 42 would give u42.
        assertEquals("u" + u.get("uid").getAsString(), LocalParameter.getInstance().getImId());
        tap(home, R.id.iv_right);
        ConversationListActivity list = opened(home, ConversationListActivity.class);
        assertEquals("消息", text(list, R.id.tv_title));
        // A conversation row reads the driver's name, a colon and the last message, so it shows
        // the quick reply, which was sent after the typed text.
        waitFor("the conversation", () -> shows(list, "李师傅: 快到了吗"));
        View row = find(list.getWindow().getDecorView(), "李师傅: 快到了吗");
        ListView chats = (ListView) row.getParent();
        // Clicking through the ListView, with the row's real position, makes its item listener run
        // as a user tap would.
        chats.performItemClick(row, chats.getPositionForView(row), 0);
        ConversationActivity again = opened(list, ConversationActivity.class);
        assertEquals(driverIm, again.getIntent().getData().getQueryParameter("targetId"));
        // The typed message from earlier is still in the reopened conversation's history.
        assertNotNull(find(again.getWindow().getDecorView(), "我在天河城B1层"));
    }

    /** The screen the activity started last through an IM link (rong://), as its intent filter routes it, started. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue, so each call consumes one start.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", i);
        // Resolving through the package manager proves that a declared intent filter accepts this
        // intent's data, not just that some intent was fired.
        ResolveInfo target = from.getPackageManager().resolveActivity(i, 0);
        assertNotNull("no screen takes " + i.getData(), target);
        assertEquals(type.getName(), target.activityInfo.name);
        // The copy gets an explicit class so start launches the resolved screen with the same data
        // and extras.
        return start(type, new Intent(i).setClassName(from, target.activityInfo.name));
    }

    /**
     * Searches depth-first, children in index order, and returns the first EditText found, or null
     * when the tree holds none.
     */
    private static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}

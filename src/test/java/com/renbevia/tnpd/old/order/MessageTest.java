/*
 * Drives the message list from the main map for a signed-in user: the map's right button opens
 * NewMessageListActivity, which loads new messages five to a page and fetches the next page when
 * scrolled to its end. Clicking a row opens NewMessageDetailActivity, whose WebView is checked for
 * the HTML it was handed. The list is then resumed and the read-messages tab is checked for the
 * opened message. The list adapter counts two rows beyond the messages, so counts are written as
 * messages plus 2, and title() skips the header row at position 0.
 */
package com.renbevia.tnpd.old.order;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMessageDetailActivity;
import com.renbevia.tnpd.ui.NewMessageListActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system messages, new and read, five a page; reading one. */
public class MessageTest extends OldOrderTest {

    @Test
    public void readAMessageFromTheMainMap() {
        user("13750000501", 0, 0);
        PaidanMainActivity map = openMap();
        tap(map, R.id.btn_right);
        NewMessageListActivity messages = next(map, NewMessageListActivity.class);
        ListView list = messages.findViewById(R.id.lv_list_view);
        // Five new messages on the first page plus the two extra rows give a count of 7.
        waitFor("the new messages", () -> list.getAdapter().getCount() == 5 + 2);
        assertEquals("余额支付运费说明", title(list, 0));
        // Adapter position 1 is the first message, because position 0 is the header; this reads
        // that message's date field.
        assertEquals("2025-06-01", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_rq)).getText().toString());
        scrollToEnd(list);
        // Scrolling to the end loads a second page with one more message, so the count goes from 7
        // to 8.
        waitFor("the next page", () -> list.getAdapter().getCount() == 6 + 2);
        assertEquals("同城配送新用户首单立减", title(list, 5));

        // Adapter position 3 is a message row past the header; the click opens its detail screen.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        NewMessageDetailActivity detail = next(messages, NewMessageDetailActivity.class);
        WebView page = detail.findViewById(R.id.web_join);
        // The page is filled asynchronously, so the test waits until the WebView shadow records a
        // loadDataWithBaseURL call.
        waitFor("the message", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.endsWith("<p>每日22:00至次日07:00下单，加收夜间服务费，详见计价规则。</p>"));

        // back on the list: the message read is among the read ones
        messages.onResume();
        // The read message leaves the new list, so six new messages become five again. Checking
        // that the second slot no longer holds that title shows the list has actually reloaded.
        waitFor("the new messages", () -> list.getAdapter().getCount() == 5 + 2 && !"夜间服务费调整".equals(title(list, 1)));
        tap(messages, R.id.tv_history_message);
        // One read message plus the two extra rows.
        waitFor("the read messages", () -> list.getAdapter().getCount() == 1 + 2);
        assertEquals("夜间服务费调整", title(list, 0));
    }

    private static String title(ListView list, int i) {
        // i + 1 skips the header row, so i counts messages from 0.
        return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.tv_title)).getText().toString();
    }
}

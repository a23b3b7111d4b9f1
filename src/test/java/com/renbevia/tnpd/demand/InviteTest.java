/*
 * Drives inviting drivers from the 收藏司机 page of the 城配专车 service. A two-row contacts cursor is put
 * on the activity's content resolver before the page opens. The invite screen shares once to the
 * WEIXIN platform. The phone list built from those contacts then offers one contact an add button
 * and the other an SMS invitation. Adding writes a collectedDrivers record on the test server, and
 * the invitation starts an ACTION_SENDTO intent. The row and find helpers locate a contact's row
 * by its shown name.
 */
package com.renbevia.tnpd.demand;

import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.InviteActivity;
import com.renbevia.tnpd.activity.view.PhoneListActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting drivers from the favourites page: sharing, and the phone's contacts (added or invited by SMS). */
public class InviteTest extends DemandAppTest {

    @Test
    public void shareAndInviteContacts() {
        String phone = "13600001241";
        MainActivity main = home(phone);
        // Columns are in the order DISPLAY_NAME, NUMBER, so getString(0) is the name and
        // getString(1) the number. The numbers are written with spaces, dashes and a +86 prefix,
        // and the assertions below expect plain 11-digit numbers.
        MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        contacts.addRow(new Object[]{"许师傅", "137 0000 0505"});
        contacts.addRow(new Object[]{"王阿姨", "+86 139-1234-5601"});
        // The wrapper forwards only moveToNext, getString and close to the MatrixCursor, and every
        // other cursor call falls to BaseCursor. It is registered for Phone.CONTENT_URI, and
        // because it only moves forward its rows can be read through once.
        shadowOf(main.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToNext() {
                return contacts.moveToNext();
            }

            @Override
            public String getString(int column) {
                return contacts.getString(column);
            }

            @Override
            public void close() {
                contacts.close();
            }
        });

        View page = service(main, "城配专车", "收藏司机").getView();
        page.findViewById(R.id.iv_invite).performClick();
        InviteActivity invite = opened(main, InviteActivity.class);
        assertEquals("邀请司机入驻", text(invite, R.id.tv_title));

        // One tap on lay_weixin, then the last share ShareAction holds must be for WEIXIN and the
        // success toast must be shown.
        tap(invite, R.id.lay_weixin);
        pass(0);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        assertEquals("分享成功了", lastToast());

        tap(invite, R.id.lay_phone);
        PhoneListActivity list = opened(invite, PhoneListActivity.class);
        View rows = list.findViewById(R.id.lay_phone);
        // The contacts load and the list fills later, so each check first advances 100 ms and
        // holds only once both names are among the attached rows.
        waitFor("the contacts", () -> {
            pass(100);
            return row(rows, "王阿姨") != null && row(rows, "许师傅") != null;
        });

        // A registered driver is added to the favourites.
        View driver = row(rows, "许师傅");
        // The button reads 添加 before the tap. The wait then looks the row up afresh on every
        // check, since the RecyclerView may rebind its rows, until the button reads 已添加.
        assertEquals("添加", ((TextView) driver.findViewById(R.id.tab)).getText().toString());
        driver.findViewById(R.id.tab).performClick();
        waitFor("added", () -> {
            pass(100);
            return "已添加".contentEquals(((TextView) row(rows, "许师傅").findViewById(R.id.tab)).getText());
        });
        // Exactly one favourites record must link this user, module 10005 and the number
        // 13700000505, which shows 137 0000 0505 lost its spaces.
        assertEquals(1, server.db.table("collectedDrivers").stream()
                .filter(c -> c.get("phone").getAsString().equals(phone) && c.get("account").getAsString().equals("13700000505")
                        && c.get("moduleId").getAsInt() == 10005).count());

        // Someone not registered is invited by SMS.
        row(rows, "王阿姨").findViewById(R.id.tab).performClick();
        // The unregistered contact's button raises a confirm dialog, and only its tv_ok starts the
        // SMS intent, read as the next activity the phone list started.
        Dialog confirm = dialog();
        confirm.findViewById(R.id.tv_ok).performClick();
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // +86 139-1234-5601 must arrive as 13912345601, with the country prefix and the dashes
        // dropped from the smsto address.
        assertEquals("smsto:13912345601", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("注册"));
    }

    /** The contact row (in the contact list) showing this name, or null. */
    private static View row(View root, String name) {
        // Only the first RecyclerView under root is searched, and only its attached children, so a
        // row scrolled out of view also yields null. The whole tv_name text is compared with
        // contentEquals, and the row view is returned, not the TextView.
        RecyclerView list = find(root);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches depth-first in child order and returns v itself if it is a RecyclerView, otherwise
     * the first match among its children. A RecyclerView nested inside another one is never
     * returned.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}

/*
 * Checks the blacklist screen reached from the side menu's settings. A number can be typed into a
 * dialog or picked from the contacts, and each one updates the on-screen count and the server's
 * blacklist table. A second registered user is seeded so that a blocked number is shown by that
 * user's nickname. The test ends by deleting one row and checking the count and the table shrink
 * together.
 */
package com.renbevia.tnpd.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.BlackActivity;
import com.renbevia.tnpd.activity.view.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blacklisted numbers, typed or from the contacts, from the drawer's settings. */
public class BlackTest extends ProfileAppTest {

    /**
     * A typed number goes through the empty and too-short checks first; only an eleven-digit
     * number is added.
     */
    @Test
    public void blockTypedAndContactNumbersThenRemoveOne() {
        signIn("13800001751", "123456");
        // A registered user with a nickname, so blocking this number shows 赵师傅 instead of the
        // digits.
        server.db.addUser("13800001759", "123456").addProperty("nickname", "赵师傅");
        Uri contact = PhoneContacts.install("李四", "139 0000-1111");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.iv_back);
        tap(main, R.id.setting);
        SettingActivity setting = next(main, SettingActivity.class);
        tap(setting, R.id.tv_black);
        BlackActivity black = next(setting, BlackActivity.class);
        ListView rows = black.findViewById(R.id.lv);
        // Waits for the adapter and a count of 0, so later counts start from a loaded, empty list.
        waitFor("the list", () -> rows.getAdapter() != null && "0".equals(text(black, R.id.tv_number)));

        tap(black, R.id.iv_right);
        tapDialog(R.id.tv_add);
        assertEquals("请输入电话号码", lastToast());
        ((EditText) dialog().findViewById(R.id.et)).setText("1380000");
        tapDialog(R.id.tv_add);
        assertEquals("请输入正确的电话号码", lastToast());
        ((EditText) dialog().findViewById(R.id.et)).setText("13800001759");
        tapDialog(R.id.tv_add);
        waitFor("the typed number", () -> "1".equals(text(black, R.id.tv_number)));
        assertTrue(shows(black, "赵师傅"));

        tap(black, R.id.iv_right);
        tapDialog(R.id.tv_from_contact);
        // The contact's spaced, dashed number is stored and shown as 13900001111.
        shadowOf(black).receiveResult(started(black), Activity.RESULT_OK, new Intent().setData(contact));
        waitFor("the contact's number", () -> "2".equals(text(black, R.id.tv_number)));
        assertTrue(shows(black, "13900001111"));
        // Only rows owned by this user are counted, so other tests' blacklist rows don't affect
        // the result.
        assertEquals(2, server.db.table("blacklist").stream().filter(b -> b.get("owner").getAsString().equals("13800001751")).count());

        // Lays the list out so its rows exist as child views before one is clicked.
        layout(black);
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        waitFor("removed", () -> "1".equals(text(black, R.id.tv_number)));
        assertEquals(1, server.db.table("blacklist").stream().filter(b -> b.get("owner").getAsString().equals("13800001751")).count());
    }
}

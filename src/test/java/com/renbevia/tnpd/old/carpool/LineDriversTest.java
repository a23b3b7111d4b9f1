/*
 * Exercises the line-driver list screen against the test server. The test seeds a user and starts
 * the list with tab id "401". It checks the loaded rows, then re-sorts and filters them through
 * the sort popup. It opens the one remaining line's detail screen, and finally opens the request
 * form from the list screen. Loading is asynchronous, so each stage waits for its data before
 * asserting, and the form is expected to carry the same id extra the list was started with.
 */
package com.renbevia.tnpd.old.carpool;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.DriverLingInfoActivity;
import com.renbevia.tnpd.ui.LingDanZhuanXianActivity;
import com.renbevia.tnpd.ui.LingDriveListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Browsing the line drivers and their routes from the main map's line tab title. */
public class LineDriversTest extends CarpoolTest {

    @Test
    public void browseLines() {
        user("13920000401", 0);
        Intent i = new Intent();
        i.putExtra("id", "401");
        LingDriveListActivity list = start(LingDriveListActivity.class, i);
        ListView rows = (ListView) list.findViewById(R.id.lv_driver);
        // A header row, the five lines fastest first, a footer row.
        waitFor("lines", () -> rows.getAdapter().getCount() == 7);
        // Position 1 is the first real line, because position 0 is the header row; these checks
        // pin the fastest line's driver, duration and route.
        assertEquals("黄师傅", row(rows, 1, R.id.tv_name));
        assertEquals("2天达", row(rows, 1, R.id.tv_time_day));
        assertEquals("（广州市天河区-上海市浦东新区）", row(rows, 1, R.id.tv_address));
        assertEquals("周师傅", row(rows, 5, R.id.tv_name));
        // The booking button stays hidden when lines are only browsed, while the list shown after
        // posting a request uses the same button to book a line.
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_song).getVisibility());

        // The popup's row 2 orders lines by starting price, and its row 1 keeps only cold-chain
        // lines; after filtering, the sort label shows the chosen filter instead.
        tap(list, R.id.tv_paixu);
        tapPopupRow(2);
        waitFor("lowest starting price first", () -> row(rows, 1, R.id.tv_name).equals("周师傅"));
        assertEquals("80", row(rows, 1, R.id.tv_yufei));
        tap(list, R.id.tv_paixu);
        tapPopupRow(1);
        // The header and footer are still counted, so 3 adapter rows means exactly one cold-chain
        // line is left.
        waitFor("cold chain only", () -> rows.getAdapter().getCount() == 3);
        assertEquals("仅看冷藏", text(list, R.id.tv_paixu));
        assertEquals("黄师傅", row(rows, 1, R.id.tv_name));

        tapRow(rows, 1);
        DriverLingInfoActivity line = next(list, DriverLingInfoActivity.class);
        waitFor("line", () -> text(line, R.id.tv_f_address).equals("广州市-天河区"));
        assertEquals("上海市-浦东新区", text(line, R.id.tv_d_address));
        assertEquals("0.3元/kg", text(line, R.id.tv_z_huo));
        assertEquals("100元/m³", text(line, R.id.tv_p_huo));
        // the title bar's back button shows, though the screen sets no image of its own
        assertNotNull(((ImageView) line.findViewById(R.id.btn_left)).getDrawable());
        assertEquals("150元", text(line, R.id.tv_q_jia));
        assertEquals("上门取货25元", text(line, R.id.tv_q_fei));
        assertEquals("不提供送货上门", text(line, R.id.tv_s_fei));
        assertEquals(View.VISIBLE, line.findViewById(R.id.img_5).getVisibility());
        assertEquals(View.GONE, line.findViewById(R.id.img_2).getVisibility());

        // The request button is tapped on the list screen, not on the detail screen, so the form
        // is opened from the list with the list's own intent data.
        tapText(list, "发布零担需求");
        LingDanZhuanXianActivity form = next(list, LingDanZhuanXianActivity.class);
        settle();
        assertEquals("401", form.getIntent().getStringExtra("id"));
    }

}

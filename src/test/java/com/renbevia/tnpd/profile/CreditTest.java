/*
 * Seeds complaints of three levels against the user through the server, then checks the credit
 * score on the own page and the credit page. It also checks the count of complaints per level. In
 * the deduction log, six entries fill a first page of five and a second of one, and a further load
 * only reports that everything is loaded.
 */
package com.renbevia.tnpd.profile;

import android.widget.ListView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.CreditLogActivity;
import com.renbevia.tnpd.activity.view.CreditPageActivity;
import com.renbevia.tnpd.activity.view.HomePageActivity;

import org.junit.Test;

import xw.library.view.refresh.SwipeToLoadLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The credit score from the own page, the complaints by level, and the log of deductions page by page. */
public class CreditTest extends ProfileAppTest {

    /**
     * Six complaints give the score 77 shown on both pages; level 3 costs 10 points, as the log
     * shows.
     */
    @Test
    public void complaintsLowerTheScoreAndShowInTheLog() throws Exception {
        signIn("13800001741", "123456");
        // Four level-1 complaints whose contents differ by the appended index.
        for (int i = 1; i <= 4; i++) host("/complain-shipper?phone=13800001741&level=1&content=%E8%BF%9F%E5%88%B0" + i);
        host("/complain-shipper?phone=13800001741&level=2&content=");
        host("/complain-shipper?phone=13800001741&level=3&content=%E8%B4%A7%E7%89%A9%E4%B8%8D%E7%AC%A6");
        HomePageActivity page = start(HomePageActivity.class);
        waitFor("the score", () -> "77".equals(text(page, R.id.tv_credit)));
        tap(page, R.id.lay_credit);
        CreditPageActivity credit = next(page, CreditPageActivity.class);
        waitFor("the credit page", () -> "77".equals(text(credit, R.id.tv_credit)));
        assertEquals("4次", text(credit, R.id.tv_count1));
        assertEquals("1次", text(credit, R.id.tv_count2));
        assertEquals("1次", text(credit, R.id.tv_count3));
        assertTrue(text(credit, R.id.tv_time_name).startsWith("统计时间："));

        tap(credit, R.id.tv_log);
        CreditLogActivity log = next(credit, CreditLogActivity.class);
        ListView rows = log.findViewById(R.id.lv_credit);
        // Six deductions load as a first page of five rows.
        waitFor("the first page", () -> rows.getAdapter().getCount() == 5);
        assertTrue(shows(log, "严重投诉：货物不符"));
        assertTrue(shows(log, "-10分"));
        SwipeToLoadLayout refresh = log.findViewById(R.id.refresh);
        refresh.setLoadingMore(true);
        // The second load adds the sixth row.
        waitFor("the second page", () -> rows.getAdapter().getCount() == 6);
        // A third load finds nothing more: it shows the toast and leaves six rows.
        refresh.setLoadingMore(true);
        assertEquals("已经加载全部数据", lastToast());
        assertEquals(6, rows.getAdapter().getCount());
    }
}

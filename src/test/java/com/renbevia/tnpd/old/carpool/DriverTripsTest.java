/*
 * Opens the drivers' trip list from the carpool tab for a user whose last reported location is
 * seeded on the server. It checks the rows and their distances, re-sorts by departure time through
 * the popup menu, opens a trip's details, and finally reaches the posting form from the list's
 * button. All of this runs on the one list activity, whose adapter holds a header and a footer
 * around the trips.
 */
package com.renbevia.tnpd.old.carpool;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.DriveListActivity;
import com.renbevia.tnpd.ui.DriverInfoActivity;
import com.renbevia.tnpd.ui.ShunFeiCheActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing the carpool drivers' trips from the main map's carpool tab title. */
public class DriverTripsTest extends CarpoolTest {

    @Test
    public void browseTrips() {
        JsonObject u = user("13920000201", 0);
        // The location is written while holding the lock on server.db; the distances in the rows
        // are measured from it.
        synchronized (server.db) {
            // Where the main map last reported the user to be (its location report).
            JsonObject at = new JsonObject();
            at.addProperty("lat", 23.13559);
            at.addProperty("lng", 113.335367);
            u.add("location", at);
        }
        Intent i = new Intent();
        i.putExtra("id", "301");
        // The same tab id as the form uses.
        DriveListActivity list = start(DriveListActivity.class, i);
        ListView rows = (ListView) list.findViewById(R.id.lv_driver);
        // The list holds a header row before the trips and a footer after them.
        waitFor("trips", () -> rows.getAdapter().getCount() == 7);
        assertEquals("李师傅", row(rows, 1, R.id.tv_username));
        // The distance from the seeded location to this trip is shown as 1.69km.
        assertEquals("距离我1.69km", row(rows, 1, R.id.tv_jili));
        assertEquals("赵师傅", row(rows, 5, R.id.tv_username));

        // Row 1 of the sort popup picks 时间最早, the earliest departure.
        tap(list, R.id.tv_paixu);
        tapPopupRow(1);
        assertEquals("时间最早", text(list, R.id.tv_paixu));
        // The list reloads asynchronously, so the test waits for the new first trip.
        waitFor("leaving first", () -> row(rows, 1, R.id.tv_username).equals("王师傅"));
        assertTrue(row(rows, 1, R.id.tv_car).startsWith("小货车  拼车（剩下可载1.5吨6m³）"));

        // Adapter row 1 is the first trip, since row 0 is the header.
        tapRow(rows, 1);
        DriverInfoActivity trip = next(list, DriverInfoActivity.class);
        waitFor("trip", () -> text(trip, R.id.tv_username).equals("王师傅"));
        assertEquals("广州市海珠区江南大道中", text(trip, R.id.tv_f_address));
        assertEquals("上海市浦东新区张江高科技园区", text(trip, R.id.tv_d_address));
        assertEquals("装载情况：拼车", text(trip, R.id.tv_car_zt));

        tapText(list, "发布顺风车");
        ShunFeiCheActivity form = next(list, ShunFeiCheActivity.class);
        settle();
        // The form opened from the list gets the same default vehicle type as one opened from the
        // tab.
        assertEquals("小货车", text(form, R.id.tv_chexing));
    }

}

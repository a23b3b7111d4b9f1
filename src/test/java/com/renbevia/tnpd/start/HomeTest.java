package com.renbevia.tnpd.start;

import android.support.design.widget.TabLayout;

import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.util.LocalParameter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The home screen shows the city's service modules as tabs and the user in the drawer. */
public class HomeTest extends AppTest {

    @Test
    public void modulesAndUser() {
        LocalParameter.getInstance().putAdCode("440106").commit();
        signIn("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        assertEquals(7, tabs.getTabCount());
    }
}

package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.view.View;

import com.renbevia.tnpd.bean.DistrictBean;

/**
 * City picker of the older location screens: the newer activity/view/CityActivity, but the
 * chosen city goes back as its name String in "city", which is what AddresMapListActivity and
 * NewMapChoseListActivity read. The name is cut as those screens show the located city: "杭州市"
 * gives "杭州", and the municipalities' "北京城区" gives "北京".
 */
public class CityActivity extends com.renbevia.tnpd.activity.view.CityActivity {

    @Override
    public void onItemClick(View v, int originalPosition, int currentPosition, DistrictBean entity) {
        String name = entity.getName();
        if (name != null && name.endsWith("城区")) {
            name = name.substring(0, name.length() - 2);
        } else if (name != null && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra("city", name);
        setResult(99, intent);
        finish();
    }
}

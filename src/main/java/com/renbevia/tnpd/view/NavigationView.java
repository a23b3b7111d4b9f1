/*
 * Starts driving navigation in an installed map app, from the device's stored location to a given
 * destination, through one shared instance. navigation uses isInstalled to check two map packages
 * in order, builds a URI in that app's own scheme and starts it. If neither package is installed,
 * it shows a toast.
 */
package com.renbevia.tnpd.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.renbevia.tnpd.util.LocalParameter;

import java.net.URISyntaxException;
import java.util.List;

public class NavigationView {

    private static final NavigationView INSTANCE = new NavigationView();

    private NavigationView() {
    }

    public static NavigationView getInstance() {
        return INSTANCE;
    }
    /**
     * 调取高德或百度地图的导航功能
     */
    public void navigation(Context context, String name, double lat, double lon) {

        Intent intent = new Intent();

        // The first package found wins, so the second app is used only when the first is absent;
        // both routes take their origin from LocalParameter's latitude and longitude.
        if (isInstalled(context, "com.autonavi.minimap")) {
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" + "&slat=" + LocalParameter.getInstance().getLatitude() + "&slon=" + LocalParameter.getInstance().getLongitude() + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + name + "&dev=0&m=0&t=2"));
            context.startActivity(intent);
        } else if (isInstalled(context, "com.baidu.BaiduMap")) {
            try {
                // Intent.parseUri reads the scheme and target package from the "#Intent;...;end"
                // suffix of this URI.
                intent = Intent.parseUri("intent://map/direction?origin=latlng:" + LocalParameter.getInstance().getLatitude() + "," + LocalParameter.getInstance().getLongitude() + "|name:" + "&destination=latlng:" + lat + "," + lon + "|name:" + name + "&mode=driving&src=Name|AppName#Intent;" + "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请下载高德地图导航", Toast.LENGTH_SHORT).show();
        }
    }

    /* 判断地图是否安装 */
    public static boolean isInstalled(Context context, String packageName) {
        // Scans every installed package for an exact name match; returns false if the list is null
        // or has no match.
        boolean result = false;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(0);
        if (packInfos != null) {
            for (int i = 0; i < packInfos.size(); i++) {
                String pkName = packInfos.get(i).packageName;
                if (pkName.equals(packageName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}

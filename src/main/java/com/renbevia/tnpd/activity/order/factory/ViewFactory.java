/*
 * Maps module ids 10001 to 10007 to their concrete order detail models, one class per id, through
 * a single lazily created factory. Any other id produces null.
 */
package com.renbevia.tnpd.activity.order.factory;

import android.content.Context;

import com.renbevia.tnpd.activity.order.factory.view.BangWoView;
import com.renbevia.tnpd.activity.order.factory.view.ChengJiZhengCheView;
import com.renbevia.tnpd.activity.order.factory.view.ChengPeiZhuanCheView;
import com.renbevia.tnpd.activity.order.factory.view.ChengShiGongPeiView;
import com.renbevia.tnpd.activity.order.factory.view.KuaiCheView;
import com.renbevia.tnpd.activity.order.factory.view.KuaiDiBaoView;
import com.renbevia.tnpd.activity.order.factory.view.LingDanZhuanXianView;
import com.renbevia.tnpd.activity.order.inter.ViewModel;

public class ViewFactory {

    /**
     * Created on the first newInstance call and shared afterwards.
     */
    private static ViewFactory factory;

    /**
     * Despite its name, this returns the same factory each time after the first call.
     */
    public static ViewFactory newInstance() {
        if (factory == null) {
            factory = new ViewFactory();
        }
        return factory;
    }

    /**
     * Each call builds a new model bound to the given context, module id and order id.
     */
    public ViewModel createView(Context context, int moduleId, String oid) {
        // Stays null when no case matches, for example module id 0 from a missing Intent extra.
        ViewModel viewModel = null;
        switch (moduleId) {
            case 10001:
                viewModel = new BangWoView(context, moduleId, oid);
                break;
            case 10002:
                viewModel = new KuaiCheView(context, moduleId, oid);
                break;
            // For this module the activity passes the oid with the lid appended.
            case 10003:
                viewModel = new ChengShiGongPeiView(context, moduleId, oid);
                break;
            case 10004:
                viewModel = new KuaiDiBaoView(context, moduleId, oid);
                break;
            case 10005:
                viewModel = new ChengPeiZhuanCheView(context, moduleId, oid);
                break;
            case 10006:
                viewModel = new LingDanZhuanXianView(context, moduleId, oid);
                break;
            case 10007:
                viewModel = new ChengJiZhengCheView(context, moduleId, oid);
                break;
        }
        return viewModel;
    }
}

package com.renbevia.tnpd.ui;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.util.PathConfig;

/**
 * Details of one line (零担专线) order: the carpool order details of
 * OrderShunFragmentDetailActivity, loaded from PathConfig.LINE_GET_GOODSER, with the line
 * statuses and the route given by city and district.
 */
public class OrderLingFragmentDetailActivity extends OrderShunFragmentDetailActivity {

    @Override
    protected String getInfoPath() {
        return PathConfig.LINE_GET_GOODSER;
    }

    @Override
    protected String getStatusName(String status) {
        switch (status) {
        case "1":
            return "待接单";
        case "2":
            return "待取货";
        case "3":
            return "送货中";
        case "4":
            return "已完成";
        case "5":
            return "已取消";
        default:
            return "";
        }
    }

    @Override
    protected String getVehicleName(JSONObject objData) {
        return "专线";
    }

    @Override
    protected String getAddress(JSONObject objData, String end) {
        return objData.getString(end + "_city") + objData.getString(end + "_area") + "-"
                + objData.getString(end + "_address");
    }
}

package com.renbevia.tnpd.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbevia.tnpd.bean.MainBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Values kept on the device, for both generations, in the SharedPreferences file "config" (the
 * file the old ui/LoginActivity writes uid, ucode, usercitycode, phone and pass into by hand).
 * <p>
 * Old names ({@code setX}) write at once. New names ({@code putX}) chain and are saved together
 * by {@link #commit()}. A value with an old and a new name (e.g. setLongititude/putLongitude) is
 * one key. The application context comes from {@link #init(Context)}, called by App.onCreate.
 */
public class LocalParameter {

    private static final String FILE = "config";

    // keys the old ui/LoginActivity and ui/UserCenterActivity write themselves
    private static final String UID = "uid";
    private static final String UCODE = "ucode";
    private static final String USER_CITY_CODE = "usercitycode";
    private static final String PHONE = "phone";
    private static final String PASS = "pass";
    private static final String IS_APPLY = "isApply";
    private static final String USER_TYPE = "userType";

    // location (both generations)
    private static final String AD_CODE = "adCode";
    private static final String PROVINCE = "province";
    private static final String CITY = "city";
    private static final String AREA = "area";
    private static final String DISTRICT = "district";
    private static final String ADDRESS = "address";
    private static final String ADDRESS1 = "address1";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOCATION = "location";

    // old generation
    private static final String TYPE = "type";
    private static final String NUM = "num";
    private static final String NUM_QRAB = "numQrab";
    private static final String ONE = "one";

    // new generation
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String LOGIN_PHONE = "loginPhone";
    private static final String NAME = "addressName";
    private static final String IM_ID = "imId";
    private static final String IM_TOKEN = "imToken";
    private static final String MAIN_DATA = "mainData";
    private static final String JSON_MENU = "jsonMenu";
    private static final String VOICE = "voice";
    private static final String PAY_WX_SUCCESS = "payWxSuccess";

    private static LocalParameter instance;

    private final SharedPreferences sp;
    /**
     * Pending values of the putX chain, saved by commit().
     */
    private SharedPreferences.Editor editor;

    private LocalParameter(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Binds the store to the application context. Called by App.onCreate before anything reads a
     * value.
     */
    public static synchronized void init(Context context) {
        instance = new LocalParameter(context);
    }

    public static synchronized LocalParameter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LocalParameter.init(Context) has not been called (App.onCreate)");
        }
        return instance;
    }

    // ---------------------------------------------------------------- storage helpers

    private synchronized SharedPreferences.Editor pending() {
        if (editor == null) {
            editor = sp.edit();
        }
        return editor;
    }

    /**
     * Saves every value put since the last commit.
     */
    public synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    private void writeString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    private LocalParameter putDouble(String key, double value) {
        pending().putString(key, String.valueOf(value));
        return this;
    }

    private double readDouble(String key) {
        String value = sp.getString(key, null);
        if (value == null || value.length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- any key of "config"

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        writeString(key, value);
    }

    // ---------------------------------------------------------------- old login (ui/LoginActivity)

    public String getUid() {
        return sp.getString(UID, "");
    }

    /**
     * The old generation's login token.
     */
    public String getUcode() {
        return sp.getString(UCODE, "");
    }

    public String getUserCityCode() {
        return sp.getString(USER_CITY_CODE, "");
    }

    public String getPass() {
        return sp.getString(PASS, "");
    }

    /**
     * True once the user's certification is accepted (written by ui/UserCenterActivity).
     */
    public boolean getIsApply() {
        return sp.getBoolean(IS_APPLY, false);
    }

    /**
     * "user", "store" or "guest" (written by ui/UserCenterActivity).
     */
    public String getUserType() {
        return sp.getString(USER_TYPE, "");
    }

    /**
     * Tells whether a screen that needs certification may open. Without it, the user is told to
     * apply first.
     */
    public boolean unApplyInfo(Activity activity) {
        if (getIsApply()) {
            return true;
        }
        Toast.makeText(activity, "您还未通过认证，请先申请认证", Toast.LENGTH_SHORT).show();
        return false;
    }

    // ---------------------------------------------------------------- phone

    public String getPhone() {
        return sp.getString(PHONE, "");
    }

    public LocalParameter putPhone(String phone) {
        pending().putString(PHONE, phone);
        return this;
    }

    // ---------------------------------------------------------------- location

    public String getAdCode() {
        return sp.getString(AD_CODE, "");
    }

    public void setAdCode(String adCode) {
        writeString(AD_CODE, adCode);
    }

    public LocalParameter putAdCode(String adCode) {
        pending().putString(AD_CODE, adCode);
        return this;
    }

    public String getProvince() {
        return sp.getString(PROVINCE, "");
    }

    public void setProvince(String province) {
        writeString(PROVINCE, province);
    }

    public LocalParameter putProvince(String province) {
        pending().putString(PROVINCE, province);
        return this;
    }

    public String getCity() {
        return sp.getString(CITY, "");
    }

    public void setCity(String city) {
        writeString(CITY, city);
    }

    public LocalParameter putCity(String city) {
        pending().putString(CITY, city);
        return this;
    }

    /**
     * District of the old generation's location fix.
     */
    public String getArea() {
        return sp.getString(AREA, "");
    }

    public void setArea(String area) {
        writeString(AREA, area);
    }

    /**
     * District of the new generation's location fix.
     */
    public String getDistrict() {
        return sp.getString(DISTRICT, "");
    }

    public LocalParameter putDistrict(String district) {
        pending().putString(DISTRICT, district);
        return this;
    }

    public String getAddress() {
        return sp.getString(ADDRESS, "");
    }

    public void setAddress(String address) {
        writeString(ADDRESS, address);
    }

    public LocalParameter putAddress(String address) {
        pending().putString(ADDRESS, address);
        return this;
    }

    /**
     * Second address line (house number etc.).
     */
    public String getAddress1() {
        return sp.getString(ADDRESS1, "");
    }

    public LocalParameter putAddress1(String address1) {
        pending().putString(ADDRESS1, address1);
        return this;
    }

    public double getLatitude() {
        return readDouble(LATITUDE);
    }

    public void setLatitude(double latitude) {
        sp.edit().putString(LATITUDE, String.valueOf(latitude)).commit();
    }

    public LocalParameter putLatitude(double latitude) {
        return putDouble(LATITUDE, latitude);
    }

    /**
     * The longitude under the old generation's name.
     */
    public double getLongititude() {
        return readDouble(LONGITUDE);
    }

    public void setLongititude(double longitude) {
        sp.edit().putString(LONGITUDE, String.valueOf(longitude)).commit();
    }

    public double getLongitude() {
        return readDouble(LONGITUDE);
    }

    public LocalParameter putLongitude(double longitude) {
        return putDouble(LONGITUDE, longitude);
    }

    /**
     * Latitude and longitude of the last fix as one string ("lat lng").
     */
    public void saveLocation(String location) {
        writeString(LOCATION, location);
    }

    // ---------------------------------------------------------------- old generation, other values

    /**
     * Address type shown by the old address list ("1" or "2").
     */
    public String getType() {
        return sp.getString(TYPE, "1");
    }

    public void setType(String type) {
        writeString(TYPE, type);
    }

    /**
     * Number of the order being grabbed; null when there is none.
     */
    public String getNum() {
        return sp.getString(NUM, null);
    }

    public void setNum(String num) {
        writeString(NUM, num);
    }

    /**
     * JSON of the courier that grabbed the order in {@link #getNum()}; null when there is none.
     */
    public String getNumQrab() {
        return sp.getString(NUM_QRAB, null);
    }

    public void setNumQrab(String numQrab) {
        writeString(NUM_QRAB, numQrab);
    }

    public int getPosition(String key) {
        return sp.getInt(key, 0);
    }

    public void setPosition(String key, int position) {
        sp.edit().putInt(key, position).commit();
    }

    /**
     * Marks the guide pages as seen.
     */
    public void setOne(int one) {
        sp.edit().putInt(ONE, one).commit();
    }

    // ---------------------------------------------------------------- WeChat pay result

    public boolean isPayWxSuccess() {
        return sp.getBoolean(PAY_WX_SUCCESS, false);
    }

    public void setPayWxSuccess(boolean success) {
        sp.edit().putBoolean(PAY_WX_SUCCESS, success).commit();
    }

    public LocalParameter putPayWxSuccess(boolean success) {
        pending().putBoolean(PAY_WX_SUCCESS, success);
        return this;
    }

    // ---------------------------------------------------------------- new login

    public String getToken() {
        return sp.getString(TOKEN, "");
    }

    public LocalParameter putToken(String token) {
        pending().putString(TOKEN, token);
        return this;
    }

    public String getRefreshToken() {
        return sp.getString(REFRESH_TOKEN, "");
    }

    public LocalParameter putRefreshToken(String refreshToken) {
        pending().putString(REFRESH_TOKEN, refreshToken);
        return this;
    }

    /**
     * Account the user last logged in with.
     */
    public String getLoginPhone() {
        return sp.getString(LOGIN_PHONE, "");
    }

    public LocalParameter putLoginPhone(String loginPhone) {
        pending().putString(LOGIN_PHONE, loginPhone);
        return this;
    }

    /**
     * Contact name of the default address (not the "name" key of the old apply form).
     */
    public String getName() {
        return sp.getString(NAME, "");
    }

    public LocalParameter putName(String name) {
        pending().putString(NAME, name);
        return this;
    }

    /**
     * The user's id on the IM server.
     */
    public String getImId() {
        return sp.getString(IM_ID, "");
    }

    public LocalParameter putImId(String imId) {
        pending().putString(IM_ID, imId);
        return this;
    }

    public LocalParameter putImToken(String imToken) {
        pending().putString(IM_TOKEN, imToken);
        return this;
    }

    /**
     * Voice prompts on or off (setting screen); on by default.
     */
    public boolean isVoice() {
        return sp.getBoolean(VOICE, true);
    }

    public LocalParameter putVoice(boolean voice) {
        pending().putBoolean(VOICE, voice);
        return this;
    }

    /**
     * JSON of the last module data (getModuleShow); empty when none was loaded.
     */
    public String getMainData() {
        return sp.getString(MAIN_DATA, "");
    }

    /**
     * Saved at once (the caller ends no chain with commit()).
     */
    public void putMainData(String mainData) {
        writeString(MAIN_DATA, mainData);
    }

    /**
     * Saves the module menu of the home screen.
     */
    public void setJsonMenu(List<MainBean.ModellistBean> menu) {
        writeString(JSON_MENU, new Gson().toJson(menu));
    }

    /**
     * The saved module menu; empty when none was saved.
     */
    public <T> List<T> getJsonMenu(Class<T> cls) {
        String json = sp.getString(JSON_MENU, null);
        if (json == null || json.length() == 0) {
            return new ArrayList<>();
        }
        List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        return list != null ? list : new ArrayList<T>();
    }
}

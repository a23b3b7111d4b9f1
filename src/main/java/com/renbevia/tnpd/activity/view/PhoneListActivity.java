/*
 * Reads the phone's contacts, posts them as a JSON list to the server and shows the answer in an
 * indexed list. initSetView gives the adapter an empty list before initGetData runs, so the
 * network callback only has to refill that list and notify the adapter. The moduleId extra is
 * passed to the adapter and picks the endpoint. With no contacts, no request is sent and the empty
 * text is shown.
 */
package com.renbevia.tnpd.activity.view;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.PhoneAdapter;
import com.renbevia.tnpd.bean.PhoneBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 手机联系人: the phone's contacts, each marked by the server as registered / already collected, so
 * that registered drivers (or, for module 10006, companies) can be added and the others invited.
 * Opened by InviteActivity after READ_CONTACTS was granted.
 */
public class PhoneListActivity extends BaseActivity {

    IndexableLayout indexableLayout;
    TextView tvEmpty;
    PhoneAdapter adapter;
    List<PhoneBean> list;
    int moduleId;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_phone_list;
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        indexableLayout = (IndexableLayout) findViewById(R.id.lay_phone);
        indexableLayout.setLayoutManager(new LinearLayoutManager(context));
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("手机联系人");
        // Defaults to 0 when the extra is absent, which selects the driver endpoint in telephone.
        moduleId = getIntent().getIntExtra("moduleId", 0);
        adapter = new PhoneAdapter(context);
        adapter.setModuleId(moduleId);
        indexableLayout.setAdapter(adapter);
        indexableLayout.setOverlayStyle_Center();
        // The adapter holds this list, so the response fills it in place.
        list = new ArrayList<>();
        adapter.setDatas(list);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        Map<String, String> contacts = readContacts();
        // An empty map also comes back when the query yields no cursor; in both cases no request
        // is sent.
        if (contacts.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        telephone(contacts);
    }

    /**
     * The phone's contacts as number → name; numbers lose spaces, dashes and the +86 prefix, and a
     * number listed twice is kept once.
     */
    private Map<String, String> readContacts() {
        // LinkedHashMap keeps the query order, and the first name seen for a number wins over
        // later duplicates.
        Map<String, String> contacts = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // For example, +86 123-4567 becomes +861234567 here and 1234567 after the prefix
                // check below.
                number = number.replaceAll("[\\s-]", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                // A number left empty after cleaning is skipped, and a contact without a name is
                // listed under its number.
                if (number.length() > 0 && !contacts.containsKey(number)) {
                    contacts.put(number, name != null ? name : number);
                }
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return contacts;
    }

    /**
     * Asks the server which of the contacts are registered and collected: drivers, or companies
     * for module 10006.
     */
    private void telephone(Map<String, String> contacts) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, String> contact : contacts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", contact.getValue());
            item.addProperty("account", contact.getKey());
            array.add(item);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.add("telephone", array);
        // Body shape: {"moduleId":m,"telephone":[{"name":...,"account":number},...]}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Only module 10006 uses the enterprise endpoint; any other value, including the default
        // 0, uses the driver endpoint.
        Call<BaseCallModel<List<PhoneBean>>> call = moduleId != 10006
                ? ActionHelp.getCallService(context).driverTelephone(body)
                : ActionHelp.getCallService(context).enterpriseTelephone(body);
        call.enqueue(new ObjectCallBack<BaseCallModel<List<PhoneBean>>>(context) {
            @Override
            public void onSucceed(BaseCallModel<List<PhoneBean>> model) {
                list.clear();
                // A null data field leaves the list empty, and the empty text is then shown below.
                if (model.data != null) {
                    list.addAll(model.data);
                }
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}

/*
 * Manages the order blacklist. It loads the entries from the server, adds an entry that is either
 * typed into BlackAddDialog or taken from a picked contact's phone number, and deletes entries row
 * by row. The contact path runs addFromContact, then the READ_CONTACTS request, then
 * succeedPermission starting a contact pick with request code 100, then onActivityResult. That
 * method reads the contact id, then its phone rows, normalises the number and calls addBlackList.
 * One list backs both the adapter and the count label, and every change to it is followed by
 * notifyDataSetChanged.
 */
package com.renbevia.tnpd.activity.view;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.RxPermissionActivity;
import com.renbevia.tnpd.adapter.BlackAdapter;
import com.renbevia.tnpd.bean.BlackBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.BlackAddDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

/**
 * 订单黑名单
 */
public class BlackActivity extends RxPermissionActivity implements BlackAddDialog.IAddBlackListClickListener, BlackAdapter.OnItemDeleteListener {

    /**
     * tvNumber shows the current list size after each load and each delete.
     */
    TextView tvNumber, tvMaxNumber;
    ListView listView;

    BlackAdapter            adapter;
    List<BlackBean.BlacklistBean> list;
    /**
     * Created on the first toolbar tap and reused after that, so the listener is registered only
     * once.
     */
    BlackAddDialog dialog;

    @Override public void initFindView() {
        super.initFindView();
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvMaxNumber = (TextView) findViewById(R.id.tv_max_number);
        listView = (ListView) findViewById(R.id.lv);
    }

    @Override public void initSetView() {
        super.initSetView();
        tvTitle.setText("黑名单");
        ivRight.setImageResource(R.drawable.toolbar_add_selector);
        list = new ArrayList<>();
        adapter = new BlackAdapter(this, list);
        adapter.setOnItemDeleteListener(this);
        listView.setAdapter(adapter);
    }

    @Override public void initGetData() {
        super.initGetData();
        selectBlackList();
    }

    @Override public void rightViewClick(View view) {
        super.rightViewClick(view);
        if (dialog == null) {
            dialog = new BlackAddDialog(this);
            dialog.setiAddBlackListClickListener(this);
        }
        dialog.show();
    }

    /**
     * dialog添加按钮(获取权限)
     */
    @Override public void addFromContact() {
        permission(Manifest.permission.READ_CONTACTS);
    }

    /**
     * 获取权限成功跳转(选择联系人)
     */
    @Override protected void succeedPermission() {
        super.succeedPermission();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 100 is the only code that onActivityResult handles.
        startActivityForResult(intent, 100);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. A pick that returns no Intent is stopped by the null
        // check below.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            ContentResolver resolver = getContentResolver();
            //得到该联系人的ID号
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            // moveToFirst's result is ignored. The moveToPosition(0) check below is what catches
            // an empty cursor.
            cursor.moveToFirst();
            if (!cursor.moveToPosition(0)) {
                cursor.close();
                showToast("无法获取到手机号码");
                return;
            }
            // The contact's _ID becomes the CONTACT_ID filter for the Phone table query below.
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            cursor.close();
            //从Phone表中查询电话号码
            Cursor p = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            String phoneRemark = null;
            //如果同一联系人有多个电话号码。那么就会循环取出了
            while (p.moveToNext()) {
                //取得联系人的电话号码
                phoneRemark = p.getString(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //取得联系人的名字
                String name = p.getString(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            p.close();
            // 处理电话号码:将空格以及“-”移除掉
            if (!TextUtil.isEmpty(phoneRemark)) {
                // For example, "123 456-789" becomes "123456789" before it is sent.
                phoneRemark = phoneRemark.replace(" ", "").replace("-", "");
            }
            // phoneRemark is still null when the contact has no phone rows; then the user is told
            // and no request is sent.
            if (TextUtil.isEmpty(phoneRemark)) {
                showToast("无法获取到手机号码");
                return;
            }
            addBlackList(phoneRemark);
        }
    }

    /**
     * dialog添加按钮
     */
    @Override public void add(String text) {
        addBlackList(text);
    }

    /**
     * 列表删除按钮
     */
    @Override public void deleteBlackList(int position) {
        // The adapter position is turned into the server id here. The position is also passed on
        // so the success handler removes that same row.
        deleteBlackList(position,list.get(position).getId());
    }

    /**
     * 获取订单黑名单列表
     */
    public void selectBlackList() {
        JsonObject          object = new JsonObject();
        object.addProperty("content", "");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .selectBlackList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<BlackBean>>(context) {
                    @Override public void onSucceed(BaseCallModel<BlackBean> payload) {
                        BlackBean data = payload.data;
                        if (data != null && data.getBlacklist() != null) {
                            // The list is cleared before refilling, so a reload after an add does
                            // not duplicate rows. If data or its blacklist is null, the old rows
                            // stay.
                            list.clear();
                            list.addAll(data.getBlacklist());
                            adapter.notifyDataSetChanged();
                            tvNumber.setText("" + list.size());
                        }
                    }
                });
    }

    /**
     * 添加订单拉黑
     */
    public void addBlackList(String account) {
        JsonObject          object = new JsonObject();
        object.addProperty("account", account);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .addBlackList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override public void onSucceed(BaseCallModel payload) {
                        // The list is reloaded instead of inserting locally, so the new entry
                        // arrives with the server id that deleting needs.
                        selectBlackList();
                        showToast(payload.msg);
                    }
                });
    }

    /**
     * 删除订单拉黑
     */
    public void deleteBlackList(int position, int id) {
        JsonObject          object = new JsonObject();
        object.addProperty("id", id);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .deleteBlackList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override public void onSucceed(BaseCallModel payload) {
                        // The row is removed locally by the position captured at tap time, without
                        // another server round trip.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        tvNumber.setText("" + list.size());
                        showToast(payload.msg);
                    }
                });
    }

    @Override public int getLayoutResId() {
        return R.layout.activity_black;
    }
}

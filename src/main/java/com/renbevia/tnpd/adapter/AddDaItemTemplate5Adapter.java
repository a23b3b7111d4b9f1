/*
 * Binds a list of HashMap rows to editable delivery-stop rows, each holding an address, a phone
 * and a remark under the keys map, phone and beizhu. Phone and remark edits are written back into
 * the shared list by text watchers, which then pass the whole list to the owning activity through
 * setMaps. The address field and the contact icon start activities for a result, using the row
 * position as the request code, so the activity's result handling has to write back to that row.
 * The map icon opens a dialog of saved addresses that fills all three fields and the coordinates,
 * then asks the activity to recalculate.
 */
package com.renbevia.tnpd.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMapChoseListActivity;
import com.renbevia.tnpd.ui.NewPaidanTemplate5Activity;

import java.util.HashMap;
import java.util.List;

public class AddDaItemTemplate5Adapter extends BaseAdapter{
    /**
     * The watchers and the dialog change these maps in place, so the caller's list sees every
     * edit. A dialog pick also adds latitude, longitude and city_code.
     */
    private List<HashMap<String,String>> maps;

    public List<HashMap<String,String>> getMaps() {
        return maps;
    }

    public void setMaps(List<HashMap<String, String>> maps) {
        this.maps = maps;
    }
    /**
     * Typed as the concrete activity rather than a plain Context, because rows use its
     * shouhuoJson, setMaps and calculateSum.
     */
    private NewPaidanTemplate5Activity context;
    public AddDaItemTemplate5Adapter(NewPaidanTemplate5Activity context){
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so getView, which reads maps without a null check, only
        // runs once a list is set.
        return maps == null? 0: maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps == null? null: maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return maps == null? 0: position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_da_item, null);
            viewHolder = new ViewHolder();
            viewHolder.daMapImg = (ImageView) convertView.findViewById(R.id.da_map_img);
            viewHolder.daPhoneImg = (ImageView) convertView.findViewById(R.id.da_phone_img);
            viewHolder.daItemMapText = (EditText) convertView.findViewById(R.id.da_item_map_text);
            viewHolder.daItemPhoneText = (EditText) convertView.findViewById(R.id.da_item_phone_text);
            viewHolder.daItemMapTextbz = (EditText) convertView.findViewById(R.id.da_item_map_textbz);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row still carries the watchers bound to its old position. They must come
            // off before the setText calls below, or those calls would copy this row's values into
            // the old row's map. The new watchers are attached only after the fields are filled,
            // for the same reason.
            viewHolder.daItemPhoneText.removeTextChangedListener(viewHolder.phoneWatcher);
            viewHolder.daItemMapTextbz.removeTextChangedListener(viewHolder.bzWatcher);
        }
        HashMap<String, String> hashMap = maps.get(position);
        // An empty or missing value clears the field, so a recycled row never shows another row's
        // text.
        if (!TextUtils.isEmpty(hashMap.get("map"))){
            viewHolder.daItemMapText.setText(hashMap.get("map"));
        }else{
            viewHolder.daItemMapText.setText("");
            viewHolder.daItemMapText.setHint("您要送到哪儿");
        }
        if (!TextUtils.isEmpty(hashMap.get("phone"))){
            viewHolder.daItemPhoneText.setText(hashMap.get("phone"));
        }else{
            viewHolder.daItemPhoneText.setText("");
        }
        if (!TextUtils.isEmpty(hashMap.get("beizhu"))){
            viewHolder.daItemMapTextbz.setText(hashMap.get("beizhu"));
        }else{
            viewHolder.daItemMapTextbz.setText("");
        }


        viewHolder.daPhoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is the row position, so row 2 starts the contact picker with
                // code 2 and the result can be matched to that row.
                context.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),position );
            }
        });
        viewHolder.phoneWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any exception while storing the phone is caught and dropped. The remark watcher
                // below has no such guard.
                try{
                    maps.get(position).put("phone",s.toString());
                    Log.d("msgdata",maps.toString());
                    context.setMaps(maps);
                }catch (Exception e){
                }

            }
        };
        viewHolder.daItemPhoneText.addTextChangedListener(viewHolder.phoneWatcher);
        viewHolder.bzWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                maps.get(position).put("beizhu",s.toString());
                Log.d("msgdata",maps.toString());
                context.setMaps(maps);
            }
        };
        viewHolder.daItemMapTextbz.addTextChangedListener(viewHolder.bzWatcher);


        // The dialog opens only when the activity holds saved addresses in shouhuoJson; otherwise
        // a toast says that none are saved.
        viewHolder.daMapImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.shouhuoJson != null){
                    showShouHuoDailog(position,viewHolder.daItemMapText,viewHolder.daItemMapTextbz,viewHolder.daItemPhoneText);
                }else {
                    Toast.makeText(context,"没有收藏收货地址",Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.daItemMapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  daMapPick = new Intent(context, NewMapChoseListActivity.class);
                context.startActivityForResult(daMapPick,position);
            }
        });
        return convertView;
    }

    ///////////////////////////////选择收货人地址弹出框
    public void showShouHuoDailog(final int position, final EditText daItemMapText, final EditText daItemMapTextbz, final EditText daItemPhoneText){
        // The row's own EditTexts are passed in, so a pick updates the visible row directly
        // without a list refresh.
        final Dialog downDialog = new Dialog(context,R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(context,context.shouhuoJson));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The picked address is read from the clicked row view's tag. That tag must hold a
                // JSON object string with addr1, addr2, phone, lat, lng and city_code.
                JSONObject obj = JSON.parseObject(view.getTag().toString()) ;

                daItemMapText.setText(obj.getString("addr1"));
                daItemMapTextbz.setText(obj.getString("addr2"));
                daItemPhoneText.setText(obj.getString("phone"));

                // The setText calls above already fire the phone and remark watchers. These puts
                // still store every value, including map, which has no watcher.
                maps.get(position).put("map",obj.getString("addr1"));
                maps.get(position).put("phone",obj.getString("phone"));
                maps.get(position).put("beizhu",obj.getString("addr2"));

                // Coordinates are stored as strings. fastjson's getDoubleValue gives 0 for a
                // missing key, so lat 31.23 becomes "31.23" and a missing lat becomes "0.0". A
                // missing city_code concatenates as "null".
                maps.get(position).put("latitude",""+obj.getDoubleValue("lat"));
                maps.get(position).put("longitude",""+obj.getDoubleValue("lng"));
                maps.get(position).put("city_code",""+obj.getString("city_code"));

                context.calculateSum();
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }
    /**
     * Also keeps the two watchers, so the next getView on this recycled view can detach them.
     */
    static class ViewHolder{
        ImageView daMapImg;
        ImageView daPhoneImg;
        EditText daItemMapText;
        EditText daItemPhoneText;
        EditText daItemMapTextbz;
        TextWatcher phoneWatcher;
        TextWatcher bzWatcher;
    }
}

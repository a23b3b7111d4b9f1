/*
 * Binds destination rows, each a map with the keys map, phone, beizhu, latitude and longitude, to
 * editable rows in a NewPaidanActivity order form. Per-row TextWatchers write each phone and note
 * edit back into the row's map and push the whole list to the activity through setMaps. Tapping
 * the address opens NewMapChoseListActivity, and the phone icon opens the contacts picker; both
 * start for a result with the row position as the request code. The map icon lists the activity's
 * saved addresses in a dialog, and a pick fills one row and makes the activity recalculate its
 * sum.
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
import android.view.View.OnClickListener;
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
import com.renbevia.tnpd.ui.NewPaidanActivity;

import java.util.HashMap;
import java.util.List;

public class AddDaItemAdapter extends BaseAdapter {
	/**
	 * The watchers and the dialog change these maps in place, so edits land in the same map
	 * objects the caller passed to setMaps.
	 */
	private List<HashMap<String, String>> maps;
	/**
	 * Typed as NewPaidanActivity rather than Context because the rows call its setMaps,
	 * calculateSum and shouhuoJson.
	 */
	private NewPaidanActivity context;

	public List<HashMap<String, String>> getMaps() {
		return maps;
	}

	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	public AddDaItemAdapter(NewPaidanActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return maps == null ? 0 : maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps == null ? null : maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return maps == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_da_item, null);
			viewHolder = new ViewHolder();
			viewHolder.daMapImg = (ImageView) convertView
					.findViewById(R.id.da_map_img);
			viewHolder.daPhoneImg = (ImageView) convertView
					.findViewById(R.id.da_phone_img);
			viewHolder.daItemMapText = (EditText) convertView
					.findViewById(R.id.da_item_map_text);
			viewHolder.daItemPhoneText = (EditText) convertView
					.findViewById(R.id.da_item_phone_text);
			viewHolder.daItemMapTextbz = (EditText) convertView
					.findViewById(R.id.da_item_map_textbz);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> hashMap = maps.get(position);
		// The watchers from the row this view last showed are detached before setText below;
		// otherwise filling the fields for this position would write this row's text into the old
		// row's map.
		viewHolder.daItemPhoneText.removeTextChangedListener(viewHolder.phoneWatcher);
		viewHolder.daItemMapTextbz.removeTextChangedListener(viewHolder.bzWatcher);
		
		// A missing or empty value blanks the field, and the address field then shows its prompt
		// hint instead.
		if (!TextUtils.isEmpty(hashMap.get("map"))) {
			viewHolder.daItemMapText.setText(hashMap.get("map"));
		} else {
			viewHolder.daItemMapText.setText("");
			viewHolder.daItemMapText.setHint("您要送到哪儿");
		}
		if (!TextUtils.isEmpty(hashMap.get("phone"))) {
			viewHolder.daItemPhoneText.setText(hashMap.get("phone"));
		} else {
			viewHolder.daItemPhoneText.setText("");
		}
		if (!TextUtils.isEmpty(hashMap.get("beizhu"))) {
			viewHolder.daItemMapTextbz.setText(hashMap.get("beizhu"));
		} else {
			viewHolder.daItemMapTextbz.setText("");
		}

		viewHolder.daPhoneImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivityForResult(
						new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), position);
			}
		});
		// New watchers are built on every bind so they capture the current position, and they are
		// attached only after the fields are filled, so binding itself writes nothing back.
		viewHolder.phoneWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also fires when the saved-address dialog calls setText, so the shown value is
				// written back into the row map.
				maps.get(position).put("phone", s.toString());
				Log.d("msgdata", maps.toString());
				context.setMaps(maps);

			}
		};
		viewHolder.daItemPhoneText.addTextChangedListener(viewHolder.phoneWatcher);
		viewHolder.bzWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				maps.get(position).put("beizhu", s.toString());
				Log.d("msgdata", maps.toString());
				context.setMaps(maps);

			}
		};
		viewHolder.daItemMapTextbz.addTextChangedListener(viewHolder.bzWatcher);
		final ViewHolder holder = viewHolder;
		viewHolder.daMapImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// When the activity holds no saved-address list, a toast is shown instead of the
				// dialog.
				if (context.shouhuoJson != null) {
					showShouHuoDailog(position, holder.daItemMapText, holder.daItemMapTextbz, holder.daItemPhoneText);
				} else {
					Toast.makeText(context, "没有收藏收货地址", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		viewHolder.daItemMapText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent daMapPick = new Intent(context, NewMapChoseListActivity.class);
				context.startActivityForResult(daMapPick, position);	
			}
		});

		return convertView;
	}

	static class ViewHolder {
		private ImageView daMapImg;
		private ImageView daPhoneImg;
		private EditText daItemMapText;
		private EditText daItemMapTextbz;
		private EditText daItemPhoneText;
		private TextWatcher phoneWatcher;
		private TextWatcher bzWatcher;
	};
	
	/**
	 * Lists the activity's saved addresses with SelectedLastTimeAdapter, copies the picked one
	 * into the given fields and into the map at position, then closes the dialog.
	 */
	public void showShouHuoDailog(final int position, final EditText daItemMapText, final EditText daItemMapTextbz, final EditText daItemPhoneText) {
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
			mListView.setAdapter(new SelectedLastTimeAdapter(context,
					context.shouhuoJson));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The clicked view's tag text must parse as a JSON object; its addr1, addr2 and
				// phone become the address, note and phone of the row.
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				daItemMapText.setText(obj.getString("addr1"));
				daItemMapTextbz.setText(obj.getString("addr2"));
				daItemPhoneText.setText(obj.getString("phone"));
				// The address field has no watcher, so the map key is written here directly; the
				// phone and note puts repeat what their watchers have just stored.
				maps.get(position).put("map", obj.getString("addr1"));
				maps.get(position).put("phone", obj.getString("phone"));
				maps.get(position).put("beizhu", obj.getString("addr2"));
				// Coordinates are stored as the text of a double, so a lat of 31.5 becomes "31.5",
				// and a missing lat becomes "0.0" through getDoubleValue.
				maps.get(position).put("latitude", ""+obj.getDoubleValue("lat"));
				maps.get(position).put("longitude", ""+obj.getDoubleValue("lng"));
				// The recalculation runs only after all five keys of the row are in the map.
				context.calculateSum();
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}


}

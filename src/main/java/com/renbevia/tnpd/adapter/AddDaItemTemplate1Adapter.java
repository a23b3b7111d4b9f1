/*
 * Binds destination rows to editable rows in a NewPaidanTemplate1Activity order form. Each row's
 * map, with the keys map, phone, beizhu, latitude, longitude and city_code, is kept in step with
 * what the user types or picks. getView fills the fields from the map, then attaches per-row
 * TextWatchers that copy phone and note edits back and hand the list to the activity's setMaps.
 * Tapping the address opens NewMapChoseListActivity and the phone icon opens the contacts picker,
 * each for a result keyed by the row position. The map icon opens a saved-address dialog that
 * fills the whole row, city_code included, and then triggers calculateSum.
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
import com.renbevia.tnpd.ui.NewPaidanTemplate1Activity;

import java.util.HashMap;
import java.util.List;

public class AddDaItemTemplate1Adapter extends BaseAdapter {
	/**
	 * This is the list the activity hands in through setMaps, and the watchers and the dialog edit
	 * its maps in place.
	 */
	private List<HashMap<String, String>> maps;
	private NewPaidanTemplate1Activity context;

	public List<HashMap<String, String>> getMaps() {
		return maps;
	}

	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	public AddDaItemTemplate1Adapter(NewPaidanTemplate1Activity context) {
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
			// Only a recycled view carries watchers from an earlier bind, so they are removed here
			// before setText below can fire them and write this position's values into the
			// previous row's map; a freshly inflated view has none yet.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.daItemPhoneText.removeTextChangedListener(viewHolder.phoneWatcher);
			viewHolder.daItemMapTextbz.removeTextChangedListener(viewHolder.beizhuWatcher);
		}

		HashMap<String, String> hashMap = maps.get(position);
		
		// A missing or empty value blanks the field, and the address field then shows its prompt
		// hint.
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

		// The row position is the request code, so the picked contact comes back tied to the row
		// that asked for it.
		viewHolder.daPhoneImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivityForResult(
						new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), position);
			}
		});
		// The watcher is stored in the holder in the same statement so the next rebind of this
		// view can detach it, and because it is added after the fields are filled, it does not
		// fire for the values set above.
		viewHolder.daItemPhoneText.addTextChangedListener(viewHolder.phoneWatcher = new TextWatcher() {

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
				// Any exception from the put, the log or setMaps is caught and dropped, so the
				// typed text stays in the field whether or not storing it succeeded.
				try {
					maps.get(position).put("phone", s.toString());
					Log.d("msgdata", maps.toString());
					context.setMaps(maps);
				} catch (Exception e) {
				}

			}
		});
		viewHolder.daItemMapTextbz.addTextChangedListener(viewHolder.beizhuWatcher = new TextWatcher() {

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
				// This fires on each edit of this row's field, so the shown value is
				// written back into the row map.
				maps.get(position).put("beizhu", s.toString());
				Log.d("msgdata", maps.toString());
				context.setMaps(maps);

			}
		});
		final ViewHolder holder = viewHolder;
		viewHolder.daMapImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a saved-address list in the activity, only a toast is shown.
				if (context.shouhuoJson != null) {
					showShouHuoDailog(position, holder.daItemMapText, holder.daItemMapTextbz, holder.daItemPhoneText);
				} else {
					Toast.makeText(context, "没有收藏收货地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The address text is chosen through NewMapChoseListActivity, started with the row
		// position as the request code.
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
		private TextWatcher beizhuWatcher;
	};
	
	/**
	 * Lists the activity's saved addresses with SelectedLastTimeAdapter, writes the picked one
	 * into both the passed fields and the map at position, then closes the dialog.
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
				// phone go into the address, note and phone fields.
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				daItemMapText.setText(obj.getString("addr1"));
				daItemMapTextbz.setText(obj.getString("addr2"));
				// setText on the phone and note fields fires their watchers, so those two keys are
				// stored twice, once by the watcher and once by the puts below.
				daItemPhoneText.setText(obj.getString("phone"));
				maps.get(position).put("map", obj.getString("addr1"));
				maps.get(position).put("phone", obj.getString("phone"));
				maps.get(position).put("beizhu", obj.getString("addr2"));
				// lat and lng are stored as double text, so 31.5 gives "31.5" and a missing value
				// gives "0.0".
				maps.get(position).put("latitude", ""+obj.getDoubleValue("lat"));
				maps.get(position).put("longitude", ""+obj.getDoubleValue("lng"));
				// String concatenation turns a missing city_code into the text "null" rather than
				// a null value.
				maps.get(position).put("city_code", ""+obj.getString("city_code"));
				// calculateSum runs only after every key of the row, coordinates and city_code
				// included, is in the map.
				context.calculateSum();
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}


}

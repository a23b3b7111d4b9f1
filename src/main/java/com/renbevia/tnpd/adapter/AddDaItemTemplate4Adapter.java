/*
 * Fills the ListView rows of NewPaidanTemplate4Activity from a list of string maps, one per row,
 * showing each map's "map", "phone" and "beizhu" entries. The list comes in through setMaps and is
 * edited in place. Phone and beizhu text changes update the row's map and pass the list back
 * through context.setMaps. The contact icon and the map text start pickers for result, keyed by
 * row position. The map icon shows a dialog of context.shouhuoJson entries; a choice fills the row
 * and calls context.calculateSum.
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
import com.renbevia.tnpd.ui.NewPaidanTemplate4Activity;

import java.util.HashMap;
import java.util.List;

public class AddDaItemTemplate4Adapter extends BaseAdapter {
	private NewPaidanTemplate4Activity context;
	private List<HashMap<String, String>> maps;

	public List<HashMap<String, String>> getMaps() {
		return maps;
	}

	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	public AddDaItemTemplate4Adapter(NewPaidanTemplate4Activity context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// While maps is null the count is 0, so the ListView never calls getView, which reads maps
		// unguarded.
		return maps == null ? 0 : maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps == null ? null : maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id moves with its row when the list changes.
		return maps == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their views stored in a ViewHolder tag; recycled rows
		// reuse that tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_da_item, null);
			holder = new ViewHolder();
			holder.daMapImg = (ImageView) convertView
					.findViewById(R.id.da_map_img);
			holder.daPhoneImg = (ImageView) convertView
					.findViewById(R.id.da_phone_img);
			holder.daItemMapText = (EditText) convertView
					.findViewById(R.id.da_item_map_text);
			holder.daItemPhoneText = (EditText) convertView
					.findViewById(R.id.da_item_phone_text);
			holder.daItemMapTextbz = (EditText) convertView
					.findViewById(R.id.da_item_map_textbz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Watchers from the row this view last displayed are removed first. Otherwise the setText
		// calls below would fire them and write this row's values into the earlier position's map.
		if (holder.phoneWatcher != null)
			holder.daItemPhoneText.removeTextChangedListener(holder.phoneWatcher);
		if (holder.beizhuWatcher != null)
			holder.daItemMapTextbz.removeTextChangedListener(holder.beizhuWatcher);

		HashMap<String, String> map = maps.get(position);
		// An absent or empty value blanks the field, so a recycled view keeps no text from its
		// previous row.
		if (!TextUtils.isEmpty(map.get("map")))
			holder.daItemMapText.setText(map.get("map"));
		else {
			holder.daItemMapText.setText("");
			holder.daItemMapText.setHint("您要送到哪儿");
		}
		if (!TextUtils.isEmpty(map.get("phone")))
			holder.daItemPhoneText.setText(map.get("phone"));
		else
			holder.daItemPhoneText.setText("");
		if (!TextUtils.isEmpty(map.get("beizhu")))
			holder.daItemMapTextbz.setText(map.get("beizhu"));
		else
			holder.daItemMapTextbz.setText("");

		holder.daPhoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request code is the row position, shared with the map text click, so a
				// result identifies the row but not the picker.
				context.startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), position);
			}
		});
		// Each bind creates watchers capturing the current position and keeps them in the holder,
		// so the following rebind can detach them.
		holder.phoneWatcher = new TextWatcher() {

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
				// An exception while saving the phone is caught and ignored.
				try {
					maps.get(position).put("phone", s.toString());
					Log.d("msgdata", maps.toString());
					context.setMaps(maps);
				} catch (Exception e) {
				}
			}
		};
		holder.daItemPhoneText.addTextChangedListener(holder.phoneWatcher);
		holder.beizhuWatcher = new TextWatcher() {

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
				// Unlike the phone watcher, this write is not guarded by a try block.
				maps.get(position).put("beizhu", s.toString());
				Log.d("msgdata", maps.toString());
				context.setMaps(maps);
			}
		};
		holder.daItemMapTextbz.addTextChangedListener(holder.beizhuWatcher);

		// The final alias gives the anonymous listener access to this row's fields.
		final ViewHolder holder1 = holder;
		holder.daMapImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved entries are offered only if shouhuoJson is non-null; otherwise a toast is
				// shown.
				if (context.shouhuoJson != null) {
					showShouHuoDailog(position, holder1.daItemMapText,
							holder1.daItemMapTextbz, holder1.daItemPhoneText);
				} else
					Toast.makeText(context,
							"没有收藏收货地址", Toast.LENGTH_SHORT).show();
			}
		});
		holder.daItemMapText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent daMapPick = new Intent(context,
						NewMapChoseListActivity.class);
				context.startActivityForResult(daMapPick, position);
			}
		});
		return convertView;
	}

	/**
	 * Keeps the row's views plus the currently attached watchers, so rebinding removes the right
	 * listeners.
	 */
	static class ViewHolder {
		ImageView daMapImg;
		ImageView daPhoneImg;
		EditText daItemMapText;
		EditText daItemMapTextbz;
		EditText daItemPhoneText;
		TextWatcher phoneWatcher;
		TextWatcher beizhuWatcher;
	}

	/**
	 * Presents context.shouhuoJson in a title-less dialog through SelectedLastTimeAdapter. The
	 * selected entry is written to the given fields and to the row map at position.
	 */
	public void showShouHuoDailog(final int position,
			final EditText daItemMapText, final EditText daItemMapTextbz,
			final EditText daItemPhoneText) {
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);

		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(context,
				context.shouhuoJson));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The clicked list row stores its entry as a tag, whose string form is parsed back
				// into JSON.
				JSONObject obj = JSON.parseObject(view.getTag()
						.toString());
				daItemMapText.setText(obj.getString("addr1"));
				daItemMapTextbz.setText(obj.getString("addr2"));
				// Setting the phone and beizhu text fires the attached watchers, which store those
				// two values first; the puts below then set all six keys.
				daItemPhoneText.setText(obj.getString("phone"));

				maps.get(position).put("map", obj.getString("addr1"));
				maps.get(position).put("phone", obj.getString("phone"));
				maps.get(position).put("beizhu", obj.getString("addr2"));
				// A missing lat or lng reads as 0 through getDoubleValue and is stored as "0.0";
				// 22.3 becomes "22.3".
				maps.get(position).put("latitude", "" + obj.getDoubleValue("lat"));
				maps.get(position).put("longitude",
						"" + obj.getDoubleValue("lng"));
				// Prefixing "" makes a missing city_code the string "null".
				maps.get(position).put("city_code",
						"" + obj.getString("city_code"));
				// The sum is recalculated once the row map is complete, then the dialog is
				// dismissed.
				context.calculateSum();
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

}

/*
 * Builds and posts a delivery order with one sender, a first receiver and any number of extra
 * stops. Addresses come from saved-address lists fetched at start, from a map chooser or from
 * contacts. A sender picked on the map or from the saved list is applied only after a server
 * check, and that check also replaces the pricing data in citypricedata. Whenever a point changes,
 * calculateSum sends one drive query per leg, and onDriveRouteSearched adds each answered leg to
 * distancesum and raddrsDistance, then refreshes the distance, fare, bid hint and time slots. The
 * send buttons run paiDanParams to validate the form and build the receiver array, then sendPaidan
 * posts the order and opens the in-progress screen with objectParams, either on success or after
 * online payment.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddDaItemTemplate5Adapter;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.MediaRecordUtil;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.SwipeMenu;
import com.renbevia.tnpd.view.SwipeMenuCreator;
import com.renbevia.tnpd.view.SwipeMenuItem;
import com.renbevia.tnpd.view.SwipeMenuListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Only the drive-route callback of the route listener has a body; clicks on the header, footer and
 * title views all arrive at onClick.
 */
public class NewPaidanTemplate5Activity extends TnBaseActivity implements OnClickListener,OnRouteSearchListener{


	/**
	 * Kept as a field so the recording dialog code can hand this activity to MediaRecordUtil as
	 * its Context.
	 */
	private Context context = this;
	private SwipeMenuListView addListview;
	private AddDaItemTemplate5Adapter addDaItemAdapter;

	/**
	 * Extra receivers after the first, in stop order. Each holds map, phone and beizhu, and gains
	 * latitude, longitude and city_code once a place is picked. Index i is route leg i + 1 and is
	 * called receiver i + 2 in messages.
	 */
	private List<HashMap<String, String>> maps;
	private TextView tv_miao;
	/**
	 * Footer fields. et_yf shows the computed fare, and its tag carries the amount sent as
	 * expenses. et_cj takes a bid, and its tag carries isbidding. et_sj shows a time slot, and its
	 * tag holds that slot's epoch seconds. et_jl shows the distance, et_pl the goods name. et_bz
	 * holds a typed remark, and its tag, "1" or "0", selects recording or text.
	 */
	private EditText et_pl,et_sj,et_yf,et_jl,et_bz,et_cj,et_yjfwf;
	private ImageView  sendMapImg,sendPhoneImg,daMapImg,daPhoneImg,btnRight;
	/**
	 * sendMapText and daMapText also carry the chosen place's city code as their tag, which is
	 * later sent as city_code.
	 */
	private EditText sendMapText,sendPhoneText,daMapText,sendMapTextbz,daMapTextbz, daPhoneText;
	private Button btn_my_paidan,btn_all_paidan;
	private RouteSearch routeSearch;  

	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	/**
	 * Zero means no point chosen yet; calculateSum queries nothing until both start and end
	 * latitudes are non-zero.
	 */
	private Double startLat = 0.00;//出发点纬度
	private Double startLon = 0.00;//出发点经度
	private Double endLat = 0.00;//终点纬度
	private Double endLon = 0.00;//终点经度
	/**
	 * Sum in meters of the legs answered so far in the current routing round; calculateSum resets
	 * it to 0.
	 */
	float distancesum = 0.0f;
	int cjbilv = 0;
	/**
	 * Receiver entries rebuilt by each paiDanParams call and posted as raddr.
	 */
	private JSONArray raddrdata;
	/**
	 * Meters per leg, by leg index; null until that leg's result arrives. paiDanParams reads it
	 * by stop index.
	 */
	private ArrayList<Float> raddrsDistance;//每一段路程距离
	/**
	 * Queries of the current route, by leg index; an answered leg's entry is set to null.
	 */
	private ArrayList<RouteSearch.DriveRouteQuery> legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
	/**
	 * citypricedata is the pricing set from the intent, replaced whenever a sender city passes the
	 * car check. objectParams holds the order fields that are passed on to the in-progress screen.
	 */
	private JSONObject citypricedata,objectParams;
	/**
	 * goods is a comma-separated list of goods names read from citypricedata.
	 */
	private String is_book,goods;
	/**
	 * Start time in milliseconds from the intent, 0 if absent. The slot list and lastest_time_m
	 * are based on it.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_paidan);
		setTitle("派单详情");
		setLeftImg(R.drawable.btn_title_back_selector);
		setRightImg(R.drawable.btn_title_guize_selector);

		// initView must run before setListener, because setListener attaches to the views that
		// initView looks up.
		initBackBtn();

		initView();
		setListener();
	}

	private void initView() {
		// initView reads goods from this object at once, and all pricing later reads it, so the
		// intent is expected to carry it.
		citypricedata = JSONObject.parseObject(getIntent().getStringExtra("citypricedata"));
		time =  getIntent().getLongExtra("time", 0);
		is_book = getIntent().getStringExtra("is_book");
		goods = citypricedata.getString("goods");
		// The listener is attached before any query is issued, so every drive answer reaches
		// onDriveRouteSearched.
		routeSearch = new RouteSearch(this);  
		routeSearch.setRouteSearchListener(this);  

		addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
		// maps starts empty. It reaches the adapter through setMaps in addItem and in the default
		// case of onActivityResult.
		maps = new ArrayList<HashMap<String,String>>();
		addDaItemAdapter = new AddDaItemTemplate5Adapter(this);

		View headerView = View.inflate(this,R.layout.paidan_template5_header, null);
		View footerView = View.inflate(this,R.layout.paidan_template5_footer, null);
		// Header and footer are added before setAdapter. The header holds the sender and first
		// receiver fields; the footer holds goods, time, price, remark and the send buttons.
		addListview.addHeaderView(headerView);
		addListview.addFooterView(footerView);
		addListview.setAdapter(addDaItemAdapter);
		btnRight = (ImageView) findViewById(R.id.btn_right);

		sendMapImg = (ImageView) headerView.findViewById(R.id.send_map_img);
		sendPhoneImg = (ImageView) headerView.findViewById(R.id.send_phone_img);
		sendMapText = (EditText) headerView.findViewById(R.id.send_map_text);
		sendMapTextbz= (EditText) headerView.findViewById(R.id.send_map_textbz);
		sendPhoneText = (EditText) headerView.findViewById(R.id.send_phone_text);
		daMapImg = (ImageView) headerView.findViewById(R.id.da_map_img);
		daPhoneImg = (ImageView) headerView.findViewById(R.id.da_phone_img);
		daMapText = (EditText) headerView.findViewById(R.id.da_map_text);
		daMapTextbz=(EditText) headerView.findViewById(R.id.da_map_textbz);
		daPhoneText = (EditText) headerView.findViewById(R.id.da_phone_text);


		et_pl = (EditText) footerView.findViewById(R.id.et_pl);
		et_sj = (EditText) footerView.findViewById(R.id.et_sj);
		et_yf = (EditText) footerView.findViewById(R.id.et_yf);
		et_jl = (EditText) footerView.findViewById(R.id.et_jl);
		et_bz = (EditText) footerView.findViewById(R.id.et_bz);
		et_cj = (EditText) footerView.findViewById(R.id.et_cj);
		et_yjfwf = (EditText) footerView.findViewById(R.id.et_yjfwf);
		//录音相关
		tv_miao = (TextView) footerView.findViewById(R.id.tv_miao);
		img_luyin = (ImageView) footerView.findViewById(R.id.img_luyin);
		lay_luyin = footerView.findViewById(R.id.lay_luyin);

		btn_my_paidan = (Button) footerView.findViewById(R.id.btn_my_paidan);
		btn_all_paidan= (Button) footerView.findViewById(R.id.btn_all_paidan);
		// Until a route answer fills et_sj with its first slot, only this hint is shown.
		et_sj.setHint("及时送");
		// Preselects the goods entry chosen last time if the saved category pair still matches.
		setbaoCunStr(et_pl,goods.split(","));

		// Every row gets one swipe item, a 90 dp delete button; its click is handled in
		// setListener.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.corners_pdbtn_bg);
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.newdelete);
				menu.addMenuItem(deleteItem);
			}
		};
		addListview.setMenuCreator(creator);
		//限制单位后输入2位小数
		ToolUtils.setPricePoint(et_cj);
		// Both saved-address lists load at start. The sender reply may also fill the sender
		// fields, while the receiver reply only feeds the picker dialog.
		listAddress("1");
		listAddressSh("2");
	}

	/**
	 * Saves the chosen goods index as position_p. It also snapshots the current position and
	 * positionChild into the _z keys, which setbaoCunStr later compares to decide whether
	 * position_p still applies.
	 */
	public void baoCunPos(int position){
		LocalParameter.getInstance().setPosition("position_z", LocalParameter.getInstance().getPosition("position"));
		LocalParameter.getInstance().setPosition("positionChild_z", LocalParameter.getInstance().getPosition("positionChild"));
		LocalParameter.getInstance().setPosition("position_p", position);
	}

	/**
	 * The saved index is used only when both current position values equal their snapshots. Any
	 * exception, such as a saved index past the end of split, falls back to the first entry. With
	 * goods "a,b,c" and position_p 2 under a matching pair, et_pl shows "c".
	 */
	private void setbaoCunStr(EditText et_pl2, String[] split) {
		try {
			if(LocalParameter.getInstance().getPosition("position")==LocalParameter.getInstance().getPosition("position_z")&&LocalParameter.getInstance().getPosition("positionChild")==LocalParameter.getInstance().getPosition("positionChild_z")){
				et_pl2.setText(split[LocalParameter.getInstance().getPosition("position_p")]);
			}else{
				et_pl2.setText(split[0]);
			}
		} catch (Exception e) {
			et_pl2.setText(split[0]);
		}
	}

	/**
	 * 隐藏输入法
	 * @param mContext
	 */
	private void hideSoftinput(Context mContext){
		// Uses the list's window token, so the keyboard closes for whichever field in the header,
		// rows or footer holds it.
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
		}	
	}

	private void setListener() {

		// Returning false leaves the touch unconsumed, so the list still scrolls and rows still
		// receive taps.
		addListview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftinput(NewPaidanTemplate5Activity.this);
				return false;
			}
		});
		addListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removing a stop shifts later stops down one index. calculateSum then queries
				// every leg again, so raddrsDistance follows the new order.
				maps.remove(position);
				addDaItemAdapter.notifyDataSetChanged();
				calculateSum();
			}
		});

		sendMapImg.setOnClickListener(this);
		sendPhoneImg.setOnClickListener(this);
		sendMapText.setOnClickListener(this);

		daMapImg.setOnClickListener(this);
		daPhoneImg.setOnClickListener(this);
		daMapText.setOnClickListener(this);

		et_pl.setOnClickListener(this);
		et_sj.setOnClickListener(this);

		btnRight.setOnClickListener(this);
		btn_my_paidan.setOnClickListener(this);
		btn_all_paidan.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mMediaPlayUtil stays null until a recording has been started in LuYinDailog, hence the
		// null check.
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
		super.onDestroy();
	}

	/**
	 * Offers to add an address when no saved list is known. checkCode "1" returns as request 108
	 * and "2" as 109, and those reload the sender or receiver list. Any other code only closes the
	 * dialog.
	 */
	public void  ListAddressDailog(final Context c ,final String checkCode){
		final Dialog downDialog = new Dialog(c,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		// Outside taps do not close it, so only one of the two buttons can.
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		btn_ok.setText("添加");
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setText("下次再说");
		TextView mTvInfo = (TextView)downDialog.findViewById(R.id.tv_info);
		String info = "无收藏地址!";
		mTvInfo.setText(info);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				if("1".equals(checkCode)){
					Intent intent2 = new Intent(c,AddressActivity.class);
					startActivityForResult(intent2, 108);
				}else if("2".equals(checkCode)){
					Intent intent2 = new Intent(c,AddressActivity.class);
					startActivityForResult(intent2,109);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			Intent intent = new Intent(this,GuizeActivity.class);
			intent.putExtra("ad_url", PathConfig.GUIZE+"1");
			startActivity(intent);
			break;
		case R.id.send_map_img:
			// dahuoJson is set once a sender-list reply with code 10008 has arrived, even when
			// that list is empty. Until then the add-address prompt is shown instead.
			if(dahuoJson!=null){
				showFahuoDailog();
			}else{
				ListAddressDailog(this,"1");
			}
			break;
		// Contact picks return as request 100 for the sender and 102 for the first receiver.
		// onActivityResult turns them into digit-only numbers.
		case R.id.send_phone_img:
			Intent intent2 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent2, 100);
			break;
		// Map chooser results return as 101 for the sender, which then goes through the car check,
		// and as 103 for the first receiver, which is applied directly.
		case R.id.send_map_text:
			Intent intent11 = new Intent(this,NewMapChoseListActivity.class);
			startActivityForResult(intent11, 101);
			break;
		case R.id.da_map_img:
			if(shouhuoJson!=null){
				showShouHuoDailog();
			}else{
				ListAddressDailog(this,"2");
			}
			break;
		case R.id.da_phone_img:
			Intent intent5 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent5, 102);
			break;
		case R.id.da_map_text:
			Intent intent12 = new Intent(this,NewMapChoseListActivity.class);
			startActivityForResult(intent12, 103);
			break;
		case R.id.et_pl:
			showPLDailog();
			break;
		case R.id.et_sj:
			showSJDailog();
			break;

		// "2" and "1" select the bidding mode in paiDanParams and are posted as to_all. Nothing is
		// sent if validation returns false.
		case R.id.btn_my_paidan:
			if(paiDanParams("2")){
				sendPaidan("2");
			}
			break;
		case R.id.btn_all_paidan:
			if(paiDanParams("1")){
				sendPaidan("1");
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Returns the on-screen row view when pos is in the visible range, otherwise a new unattached
	 * view built by the adapter. Positions count header views too. With first visible position 3
	 * and five children, pos 6 gives child 3, and pos 9 builds a fresh view.
	 */
	public View getViewByPosition(int pos,SwipeMenuListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}


	/**
	 * Lists the goods names as objects with a value key. A pick reads the row view's tag, which
	 * must hold the item's JSON text, fills et_pl and records the index through baoCunPos.
	 */
	public void showPLDailog(){
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = goods.split(",");
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_pl.setText(obj.getString("value"));
				baoCunPos(position);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	public void showSJDailog(){
		// lastTime stays null until the first route answer runs lastTimeData, so before that only
		// a toast is shown.
		if(lastTime==null){
			Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
		}else{
			final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
			downDialog.setContentView(R.layout.dialog_selected_list);
			ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
			mListView.setAdapter(new SelectedLastTimeAdapter(this, lastTime));
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JSONObject obj = JSON.parseObject(view.getTag().toString());
					et_sj.setText(obj.getString("value"));
					// The tag keeps the slot's epoch seconds, which sendPaidan posts as
					// lastest_time; the text is only a label.
					et_sj.setTag(obj.getString("val"));
					downDialog.dismiss();
				}
			});
			downDialog.show();
		}
	}

	/**
	 * The new stop has no coordinates, and addItem does not rerun calculateSum. raddrsDistance
	 * then holds one leg fewer than maps needs, so paiDanParams refuses to send until a place is
	 * picked for the stop.
	 */
	public void addItem(View view){
		Log.d("msgdata", maps.toString());
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("map", "");
		hashMap.put("phone", "");
		hashMap.put("beizhu", "");

		maps.add(hashMap);
		Log.d("msgdata", maps.toString());
		addDaItemAdapter.setMaps(maps);
		addDaItemAdapter.notifyDataSetChanged();
	}

	public void delItem(View view){
		// Only the last stop is removed, and an empty list is left as it is.
		if(maps.size()!=0){						
			maps.remove(maps.size()-1);
			addDaItemAdapter.notifyDataSetChanged();
			calculateSum();
		}
	}

	/**
	 * Dispatches on the request codes set in onClick, ListAddressDailog and showOnlineDailog; any
	 * other code is used as an index into maps. resultCode is not read. Every exception is
	 * swallowed, so a result with null data for 101, 103, 97 or the default case changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   
	{   
		super.onActivityResult(requestCode, resultCode, data);   
		Log.d("msgdata", "requestCode"+requestCode);   
		try {
			switch (requestCode) {
			case 100:
				if(data!=null){
					sendPhoneText.setText(getUserNumber(data));   
				}
				break;
			case 101:
				// The sender is not applied here; getCityCarCheck fills it only if the server
				// accepts the car for that city.
				String adcode = data.getStringExtra("adcode");
				getCityCarCheck(adcode,data);
				break;
			case 102:
				if(data!=null){
					daPhoneText.setText(getUserNumber(data));   
				}
				break;

			case 103:
				// The first receiver is applied without a car check, and its phone field is
				// cleared.
				daMapText.setText(data.getStringExtra("address"));
				daMapText.setTag(data.getStringExtra("adcode"));
				endLat = data.getDoubleExtra("latitude", 0);
				endLon = data.getDoubleExtra("longitude", 0);
				daMapTextbz.setText(data.getStringExtra("address1"));
				daPhoneText.setText("");
				calculateSum();
				break;
			case 108://添加地址
				listAddress("1");
				break;
			case 109:
				listAddressSh("2");
				break;
			case 97:
				// Return from online payment. objectParams, built by paiDanIngparams before the
				// payment dialog appeared, is completed as a successful sendPaidan reply would do,
				// and the in-progress screen replaces this one.
				JSONObject object = JSONObject.parseObject(data.getStringExtra("object"));
				objectParams.put("push_count", object.getString("push_count"));
				objectParams.put("id", object.getString("id"));
				objectParams.put("allmoney",object.getString("allmoney"));
				objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString())*citypricedata.getFloatValue("price_lowest")));
				Intent i = new Intent(this,NewPaidan1IngActivity.class);
				i.putExtra("paidandata", objectParams.toJSONString());
				startActivity(i);
				finish();
				break;
			default:
				// A returned phone number takes precedence; getUserNumber yields an empty string
				// for a non-contact result. Only a result without a number is read as a place, and
				// that also clears the stop's phone and remark.
				HashMap<String, String> hashMap = maps.get(requestCode);
				if(!TextUtils.isEmpty(getUserNumber(data))){
					hashMap.put("phone", getUserNumber(data));
				}else if(!TextUtils.isEmpty(data.getStringExtra("address"))){
					hashMap.put("map", data.getStringExtra("address"));
					hashMap.put("phone", "");
					hashMap.put("beizhu","");
					hashMap.put("latitude",""+data.getDoubleExtra("latitude", 0));
					hashMap.put("longitude",""+data.getDoubleExtra("longitude", 0));
					hashMap.put("city_code",""+data.getStringExtra("adcode"));
				}
				calculateSum();
				addDaItemAdapter.setMaps(maps);
				addDaItemAdapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Same car check as getCityCarCheck, but for a saved address JSON with addr1, addr2, phone,
	 * lat and lng, so the sender phone is filled too. citypricedata is replaced before
	 * calculateSum, so the route answers that follow are priced with the new city's rates.
	 */
	private void getCityCarCheckDf(String adcode,final JSONObject jsonObject){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",LocalParameter.getInstance().getUcode());
		params.addBodyParameter("car_id",citypricedata.getString("car_id"));
		params.addBodyParameter("city_code",adcode);

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Only code 10008 applies the address. 10001 exits the app and opens
							// login. Any other code shows the server's status message and leaves
							// the sender unchanged.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								citypricedata = obj.getJSONObject("data").getJSONObject("msg");
								sendMapText.setText(jsonObject.getString("addr1"));
								sendMapText.setTag(adcode);
								sendMapTextbz.setText(jsonObject.getString("addr2"));
								sendPhoneText.setText(jsonObject.getString("phone"));
								startLat = jsonObject.getDoubleValue("lat");
								startLon = jsonObject.getDoubleValue("lng");
								calculateSum();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}else{
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",Toast.LENGTH_SHORT).show();
					}
				});	
	}

	/**
	 * Asks whether car_id is served in the chosen city. On code 10008 the map-chooser Intent
	 * supplies the address, coordinates and remark, and the sender phone is cleared.
	 */
	private void getCityCarCheck(String adcode,final Intent data){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",LocalParameter.getInstance().getUcode());
		params.addBodyParameter("car_id",citypricedata.getString("car_id"));
		params.addBodyParameter("city_code",adcode);

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								citypricedata = obj.getJSONObject("data").getJSONObject("msg");
								sendMapText.setText(data.getStringExtra("address"));
								sendMapText.setTag(adcode);
								startLat = data.getDoubleExtra("latitude", 0);
								startLon = data.getDoubleExtra("longitude", 0);
								sendMapTextbz.setText(data.getStringExtra("address1"));
								sendPhoneText.setText("");
								calculateSum();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}else{
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",Toast.LENGTH_SHORT).show();
					}
				});	
	}

	//测算距离		
	public void calculateSum(){
		// Starts a new routing round. It drops all earlier leg results, then sends one query per
		// leg along the start, the first receiver and each stop in maps. With two extra stops
		// there are four points and three legs, indices 0 to 2, and each answer is matched back to
		// its index in onDriveRouteSearched.
		try {
			distancesum =0;
			raddrsDistance = new ArrayList<Float>();
			legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
			// With either latitude zero no leg is queried, so raddrsDistance stays empty and
			// paiDanParams blocks sending.
			if(startLat!=0&&endLat!=0){
				ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();
				LatLonPoint startPoint = new LatLonPoint(startLat, startLon);
				LatLonPoint endPoint1 = new LatLonPoint(endLat, endLon);
				points.add(startPoint);
				points.add(endPoint1);
				// A stop without latitude or longitude makes parseDouble throw before any query is
				// sent, which leaves the round empty.
				for(int i=0;i<maps.size();i++){
					LatLonPoint	endPointN =new LatLonPoint(Double.parseDouble(maps.get(i).get("latitude"))
							,Double.parseDouble(maps.get(i).get("longitude")));
					points.add(endPointN);
				}
				for(int j=0;j<points.size()-1;j++){
					calculate(points.get(j),points.get(j+1));
				}
			}	
		} catch (Exception e) {
		}
	}

	
	/**
	 * Last number read by getUserNumber; each call overwrites it.
	 */
	private String usernumber;  
	/**
	 * Looks up the picked contact's id, reads all of its phone rows, keeps the last one and strips
	 * every non-digit, so "138 0000-0000" becomes "13800000000". Any failure, such as an Intent
	 * without a contact URI, returns an empty string.
	 */
	private String getUserNumber(final Intent data) {  
		String s="";
		try {
			ContentResolver reContentResolverol = getContentResolver();  
			Uri contactData = data.getData();  
			@SuppressWarnings("deprecation")  
			Cursor cursor = managedQuery(contactData, null, null, null, null);  
			cursor.moveToFirst();  
			String contactId = cursor.getString(cursor  
					.getColumnIndex(ContactsContract.Contacts._ID));  
			//获得所有的电话  
			Cursor phones = reContentResolverol.query(Phone.CONTENT_URI, null,  
					Phone.CONTACT_ID + " = " + contactId, null, null);
			// Reset so that a contact with no phone rows yields an empty result rather than the
			// previous contact's number.
			usernumber = "";
			while (phones.moveToNext()) {  
				usernumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));   
			}
			phones.close();
			String regEx = "[^0-9]"; 
			Pattern p = Pattern.compile(regEx); 
			s = p.matcher(usernumber).replaceAll("").trim();
		} catch (Exception e) {
		}
		return s;
	}  

	/**
	 * Scales by screen density: 90 dp is 180 px at density 2.0.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	/**
	 * One drive query per leg, in default mode with no waypoints or avoided areas, recorded as the
	 * next leg index. The answer arrives in onDriveRouteSearched, which matches it back to that
	 * index by its query.
	 */
	public void calculate(LatLonPoint startPoint,LatLonPoint endPoint) {
		FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);  
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式  
		// 第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路 

		legQueries.add(query);
		// The null placeholder keeps raddrsDistance the same length as legQueries, so the answer
		// can be stored at its leg index. paiDanParams treats any null that remains as incomplete.
		raddrsDistance.add(null);
		// Asynchronous; the answer comes back through the listener set in initView.
		routeSearch.calculateDriveRouteAsyn(query);  
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	/**
	 * Only the first path of each answer counts. Totals and derived fields refresh after every
	 * leg, so with legs of 4000 m and 6000 m et_jl shows 4.0km after one answer and 10.0km after
	 * both.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {  
			if (result != null && result.getPaths() != null  
					&& result.getPaths().size() > 0) {  
				DrivePath drivePath = result.getPaths().get(0);  
				// An answer whose query is not found in the current list is dropped without
				// touching the totals.
				int leg = legQueries.indexOf(result.getDriveQuery());
				if (leg < 0) {
					return;
				}
				// Clearing the entry keeps a later answer with an equal query from landing on this
				// leg again, because indexOf never matches a null entry.
				legQueries.set(leg, null);
				Log.d("msgdata", drivePath.getDistance()+"米");
				distancesum +=drivePath.getDistance();
				Log.d("msgdata", distancesum+"米");
				raddrsDistance.set(leg, drivePath.getDistance());
				// distancesum is in meters. Dividing by 1000.0f shows km in float form, so 10500 m
				// gives 10.5km.
				et_jl.setText(distancesum/1000.0f+"km");
				// Slots start at time plus the travel time for the distance summed so far.
				lastTimeData(time,calculateSJ(distancesum));//计算到件时间
				float yf = calculateYF(distancesum);
				et_yf.setText(getShiHua(yf));
				// The hint is price_lowest times the fare, the same product paiDanParams checks as
				// the floor in mode "1".
				et_cj.setHint("派给所有途鸟不低于"+getShiHua(citypricedata.getFloatValue("price_lowest") * yf)+"元");
			} else {  
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
			}  
		} else if (rCode == 27) {  
			Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {  
			Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
		} else {  
			Toast.makeText(this,"未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
		}   
	}

	private String getShiHua(float s){
		// Two decimals with at least one integer digit: 3.456 gives "3.46" and 0.5 gives "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String p = decimalFormat.format(s);
		return p;
	}

	//算运费
	private float calculateYF(float distance) {
		// Fare from the total distance in meters; the km values in citypricedata are converted to
		// meters. With no extra stops it is tiered: base 3, base_price 10, unit 2, base2 10 and
		// unit2 3 give 10 + 7*2 + 2*3 = 30 for 12000 m. With extra stops only the first rate
		// applies past base, plus add_one_price per stop: two stops at 5 each give 10 + 2*2 + 10 =
		// 24 for 5000 m.
		float yf = 0;
		int n = maps.size();
		float base =   citypricedata.getFloatValue("base")*1000;//基础公里
		float base_price =  citypricedata.getFloatValue("base_price");//基础运费
		float unit =   citypricedata.getFloatValue("unit");//超出基础公里计价
		float add_one_price =  citypricedata.getFloatValue("add_one_price");//每增加一个收货地址加价
		float base2 =   citypricedata.getFloatValue("base2")*1000;//第二阶段基础公里
		float unit2 =   citypricedata.getFloatValue("unit2");//第二阶段超出基础公里计价
		if(n==0){
			if(distance<base){
				yf = base_price;
			}else if(distance>=base&&distance<=base2){
				float distanceEnd = distance-base;
				yf = distanceEnd/1000*unit + base_price;
			}else if(distance>base2){
				yf = (base2-base)/1000*unit + base_price + (distance-base2)/1000*unit2;	
			}
		}else{
			if(distance<base){
				yf = base_price + n * add_one_price;
			}else{
				float distanceEnd = distance-base;
				yf = distanceEnd/1000*unit + base_price + n * add_one_price;
			}
		}	
		return yf;
	}

	//计算到件时间
	private long calculateSJ(float distance){
		// Travel time in milliseconds; base1 is in km, while base1_time and unit1 are in minutes.
		// With base1 5, base1_time 30 and unit1 2, anything under 5000 m takes 1800 s. 8000 m
		// gives 3 * 120 + 1800 = 2160 s, which is returned as 2160000.
		float base1 =    citypricedata.getFloatValue("base1")*1000;//基础公里
		float base1_time = citypricedata.getFloatValue("base1_time")*60;//基础运费时间
		float unit1 =  citypricedata.getFloatValue("unit1")*60;//超出基础公里计时
		float sj = 0;
		if(distance<base1){
			sj = base1_time;
		}else{
			float distanceEnd = distance-base1;
			sj = distanceEnd/1000*unit1+base1_time;
		}
		return (long)(1000*sj);
	}

	/**
	 * 及时送派单时间,到件时间
	 * @param startdate
	 * @param calculatedata
	 */
	public void lastTimeData(long startdate,long calculatedata){
		// Builds lastTime as half-hour slots over the next 24 hours from startdate +
		// calculatedata. Each slot has a label and a val, the slot's end time in epoch seconds.
		// The current hour gives only its second half, and only when the minute is under 30; each
		// later hour gives both halves. At 14:10 the list begins 14:30~15:00, then 15:00~15:30; at
		// 14:40 it begins at 15:00~15:30.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startdate+calculatedata);
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		lastTime = new ArrayList<JSONObject>();
		// i runs past 23 for hours on the next day. Those hours use j = i - 24 and day + 1, which
		// the lenient Calendar rolls over month and year ends.
		for (int i = hour; i < hour+24; i++) {
			if(i==hour){
				if(minute<30){
					int j = 0;
					//如果跨天了
					if(i<24){
						j=i;
					}else{
						j = i-24;
					}
					Calendar cala = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。   
					// Hour 24 is normalised by Calendar to 0:00 the next day, so the label's date
					// is taken from the slot's end.
					cala.set(year, month, day, (j+1), 0);
					int montha = cala.get(Calendar.MONTH);
					int daya = cala.get(Calendar.DAY_OF_MONTH);
					JSONObject objecta = new JSONObject();
					objecta.put("value", (montha+1)+"月"+daya+"日 "+j+":30~"+(j+1)+":00");
					objecta.put("val", cala.getTimeInMillis()/1000);
					lastTime.add(objecta);
				}		
			}else{
				int j = 0;
				//如果跨天了
				if(i<24){
					j=i;
					Calendar calb = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。   
					calb.set(year, month, day, j, 30);
					int monthb = calb.get(Calendar.MONTH);
					int dayb = calb.get(Calendar.DAY_OF_MONTH);
					JSONObject objectb = new JSONObject();
					objectb.put("value", (monthb+1)+"月"+dayb+"日 "+j+":00~"+j+":30");
					objectb.put("val", calb.getTimeInMillis()/1000);
					lastTime.add(objectb);
					Calendar calc = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。   
					calc.set(year, month, day, (j+1), 0);
					int monthc = calc.get(Calendar.MONTH);
					int dayc = calc.get(Calendar.DAY_OF_MONTH);
					JSONObject objectc = new JSONObject();
					objectc.put("value", (monthc+1)+"月"+dayc+"日 "+j+":30~"+(j+1)+":00");
					objectc.put("val", calc.getTimeInMillis()/1000);
					lastTime.add(objectc);
				}else{
					j = i-24;
					Calendar calb = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。   
					calb.set(year, month, (day+1), j, 30);
					int monthb = calb.get(Calendar.MONTH);
					int dayb = calb.get(Calendar.DAY_OF_MONTH);
					JSONObject objectb = new JSONObject();
					objectb.put("value", (monthb+1)+"月"+dayb+"日 "+j+":00~"+j+":30");
					objectb.put("val", calb.getTimeInMillis()/1000);
					lastTime.add(objectb);
					Calendar calc = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。   
					calc.set(year, month, (day+1), (j+1), 0);
					int monthc = calc.get(Calendar.MONTH);
					int dayc = calc.get(Calendar.DAY_OF_MONTH);
					JSONObject objectc = new JSONObject();
					objectc.put("value", (monthc+1)+"月"+dayc+"日 "+j+":30~"+(j+1)+":00");
					objectc.put("val", calc.getTimeInMillis()/1000);
					lastTime.add(objectc);
				}
			}
		}
		// lastTime is never empty here, because the hours after the current one always add two
		// slots each.
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * 货运提交时间
	 */
	public void lastTimeHuoYunData(){
		// Builds one entry per day starting tomorrow, lastday - 1 entries in all, where lastday is
		// the length of this month. Days past the month end continue as 1, 2 and so on of the next
		// month. On the 30th of a 31-day month the list is the 31st, then the 1st to the 29th of
		// the next month.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Log.d("msgdata", "dayend:"+lastday);
		lastTime = new ArrayList<JSONObject>();
		for (int i = day+1; i < lastday+day; i++) {
			if(i<=lastday){
				int j = i;
				JSONObject objecta = new JSONObject();
				objecta.put("value", year+"年 "+(month+1)+"月 "+j+"日");
				Calendar cala = Calendar.getInstance();
				cala.set(year, month, j, 0, 0);
				objecta.put("val", cala.getTimeInMillis()/1000);
				lastTime.add(objecta);
			}else{
				int j = i-lastday;
				//如果跨年了
				if(month==11){
					JSONObject objectb = new JSONObject();
					objectb.put("value", (year+1)+"年 "+1+"月 "+j+"日");
					Calendar calb = Calendar.getInstance();
					calb.set(year+1, 0, j, 0, 0);
					objectb.put("val", calb.getTimeInMillis()/1000);
					lastTime.add(objectb);
				}else{
					JSONObject objectb = new JSONObject();
					objectb.put("value", year+"年 "+(month+1+1)+"月 "+j+"日");
					Calendar calb = Calendar.getInstance();
					calb.set(year, month+1, j, 0, 0);
					objectb.put("val", calb.getTimeInMillis()/1000);
					lastTime.add(objectb);
				}
			}
		}
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * Validates the form and fills raddrdata. It also stores on et_yf's tag the amount to send as
	 * expenses and on et_cj's tag the isbidding flag. Each failed check shows its own toast and
	 * clears the result, but later checks still run, so raddrdata may hold some receivers even
	 * when false is returned.
	 */
	private boolean paiDanParams(String allCheck){
		boolean ck = true;

		// Mode "2": a bid that parses becomes the amount, with flag 2; an empty or unparsable bid
		// falls back to the computed fare text, with flag 1.
		if(allCheck.equals("2")){//比价
			try {
				float cj = Float.parseFloat(et_cj.getText().toString());
				et_yf.setTag(cj);
				et_cj.setTag(2);//表示后台比价
			} catch (Exception e) {
				et_yf.setTag( et_yf.getText().toString());
				et_cj.setTag(1);//表示后台自动不比价
			}
		}else if(allCheck.equals("1")){//派给所有
			// Mode "1": the bid must be at least fare times price_lowest. With fare 30.00 and
			// price_lowest 1.2, a bid of 40 passes and 35 shows a toast and fails. With no bid the
			// fare is used, with flag 1.
			try {
				float cjcheck = Float.parseFloat(et_yf.getText().toString())*citypricedata.getFloatValue("price_lowest");
				float cj = Float.parseFloat(et_cj.getText().toString());
				if(cj>=cjcheck){
					et_yf.setTag( et_cj.getText().toString());
					et_cj.setTag(2);
				}else{
					Toast.makeText(this, "出价低于"+getShiHua(cjcheck)+"元", Toast.LENGTH_SHORT).show();
					et_yf.setTag( et_cj.getText().toString());
					et_cj.setTag(2);
					ck = false;
				}	
			} catch (Exception e) {
				et_yf.setTag( et_yf.getText().toString());
				et_cj.setTag(1);//表示后台自动不比价
			}
		}
		//发货
		if(TextUtils.isEmpty(sendMapText.getText())){
			Toast.makeText(this, "发货地址为空", Toast.LENGTH_SHORT).show();
			ck = false;
		}else if(TextUtils.isEmpty(sendPhoneText.getText())){
			Toast.makeText(this, "发货电话为空", Toast.LENGTH_SHORT).show();
			ck = false;
		}else if(sendPhoneText.getText().length()!=11){
			// Exactly 11 characters are required. Digits are not checked here, but contact picks
			// have already had their non-digits stripped.
			Toast.makeText(this, "发货电话不合法", Toast.LENGTH_SHORT).show();
			ck = false;
		}
		//第1收货
		raddrdata = new JSONArray();
		if(TextUtils.isEmpty(daMapText.getText())){
			Toast.makeText(this, "第1收货地址为空", Toast.LENGTH_SHORT).show();
			ck = false;
		}else if(TextUtils.isEmpty(daPhoneText.getText())){
			Toast.makeText(this, "第1收货电话为空", Toast.LENGTH_SHORT).show();
			ck = false;
		}else if(daPhoneText.getText().length()!=11){
			Toast.makeText(this, "第1收货电话不合法", Toast.LENGTH_SHORT).show();
			ck = false;
		}else if(raddrsDistance==null||raddrsDistance.size()!=maps.size()+1||raddrsDistance.contains(null)){
			Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
			ck = false;
		}else{

			JSONObject object0 = new JSONObject();
			object0.put("addr1", daMapText.getText().toString());
			object0.put("addr2", daMapTextbz.getText().toString());
			object0.put("phone", daPhoneText.getText().toString());
			object0.put("type", "recv");
			// city_code comes from the tag that the map chooser or a saved receiver set on
			// daMapText.
			object0.put("city_code", daMapText.getTag().toString());
			object0.put("lng", endLon);
			object0.put("lat", endLat);
			// Each stop's price is its leg's share of the total distance. E.g. legs of 4000 m and
			// 6000 m with a price of 30 give 12 and 18. The check above has made sure that
			// raddrsDistance holds every leg. Index 0 is read for the first receiver and i+1 for
			// extra stop i.
			object0.put("price", raddrsDistance.get(0)/distancesum*Float.parseFloat(et_yf.getTag().toString()));
			object0.put("distance",raddrsDistance.get(0));
			raddrdata.add(object0);
		}
		//第N收货
		for (int i = 0; i < maps.size(); i++) {
			JSONObject object = new JSONObject();
			String map = maps.get(i).get("map");
			String phone = maps.get(i).get("phone");
			if(TextUtils.isEmpty(map)){
				Toast.makeText(this, "第"+(i+2)+"收货地址为空", Toast.LENGTH_SHORT).show();
				ck = false;
				break;
			}else if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "第"+(i+2)+"收货电话为空", Toast.LENGTH_SHORT).show();
				ck = false;				
			}else if(phone.length()!=11){
				Toast.makeText(this, "第"+(i+2)+"收货电话不合法", Toast.LENGTH_SHORT).show();
				ck = false;
			}else if(raddrsDistance==null||raddrsDistance.size()!=maps.size()+1||raddrsDistance.contains(null)){
				ck = false;
				break;
			}else{
				object.put("addr1",map);
				object.put("addr2", maps.get(i).get("beizhu"));
				object.put("phone", phone);
				object.put("type", "recv");
				object.put("city_code", maps.get(i).get("city_code"));
				// Extra stops send their coordinates as the strings stored in maps, while the
				// first receiver sends its Double fields.
				object.put("lng", maps.get(i).get("longitude"));
				object.put("lat", maps.get(i).get("latitude"));
				object.put("price", raddrsDistance.get(i+1)/distancesum*Float.parseFloat(et_yf.getTag().toString()));
				object.put("distance",raddrsDistance.get(i+1));
				raddrdata.add(object);
			}
		}	
		return ck;
	}

	/**
	 * Copies the fields that sendPaidan posts into objectParams, which is later completed from the
	 * server reply and handed to the in-progress screen. Times are in seconds: lastest_time is the
	 * chosen slot's val, lastest_time_m is time / 1000 and return_goods_time is the travel time
	 * for distancesum.
	 */
	private void paiDanIngparams(String to_all){
		objectParams = new JSONObject();
		objectParams.put("uid",LocalParameter.getInstance().getUid());
		objectParams.put("ucode", LocalParameter.getInstance().getUcode());
		objectParams.put("pid",LocalParameter.getInstance().getUid());
		objectParams.put("car_id", citypricedata.getString("car_id"));
		// expenses is the tag set by paiDanParams and expenses_sys is the computed fare text, so
		// the two differ when a bid was entered.
		objectParams.put("expenses", et_yf.getTag().toString());
		objectParams.put("expenses_sys", et_yf.getText().toString());
		objectParams.put("goods", et_pl.getText().toString());
		objectParams.put("is_book", is_book);
		objectParams.put("laddr[addr1]", sendMapText.getText().toString());
		objectParams.put("laddr[addr2]", sendMapTextbz.getText().toString());
		objectParams.put("laddr[city_code]", sendMapText.getTag().toString());
		objectParams.put("laddr[lat]", ""+startLat);
		objectParams.put("laddr[lng]", ""+startLon);
		objectParams.put("laddr[phone]", sendPhoneText.getText().toString());
		objectParams.put("laddr[type]", "send");
		objectParams.put("lastest_time", et_sj.getTag().toString());
		objectParams.put("lastest_time_m", ""+time/1000);
		objectParams.put("return_goods_time", ""+calculateSJ(distancesum)/1000);
		objectParams.put("push", citypricedata.getString("push"));
		objectParams.put("raddr", raddrdata.toJSONString());
		objectParams.put("tips", "");
		objectParams.put("to_all", to_all);
		objectParams.put("distance", ""+distancesum);
		objectParams.put("user_cityid",LocalParameter.getInstance().getUserCityCode());
		objectParams.put("pai_template", citypricedata.getString("pai_template"));
		objectParams.put("pai_ui", "1");
		objectParams.put("isbidding", et_cj.getTag().toString());
		objectParams.put("buy_type", "");
		objectParams.put("service_fee", "");
		objectParams.put("subscription","1");
		objectParams.put("baoxian", "");
		objectParams.put("car_width", "");
		objectParams.put("weight", "");
		objectParams.put("bulk", "");
		objectParams.put("is_pin","");
		objectParams.put("pushcar", citypricedata.getString("pushcar"));
		objectParams.put("pai_way","2");
		objectParams.put("waiting_time",citypricedata.getString("waiting_time"));
		// Tag "1", set by onLuyin, means a recording is attached. Here only its path is stored,
		// while sendPaidan uploads the file itself.
		if(et_bz.getTag().toString().equals("1")){
			objectParams.put("sound_content", mediaRecordAmr.getAMRFilePath());
		}else{
			objectParams.put("text_content",et_bz.getText().toString());
		}
	}

	/**
	 * Must follow a paiDanParams call that returned true, since this request reads the tags it set
	 * on et_yf and et_cj and the raddrdata it built.
	 */
	private void sendPaidan(String to_all) {
		paiDanIngparams(to_all);
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("pid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		params.addBodyParameter("expenses", et_yf.getTag().toString());
		params.addBodyParameter("expenses_sys", et_yf.getText().toString());
		params.addBodyParameter("goods", et_pl.getText().toString());
		params.addBodyParameter("is_book", is_book);
		params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
		params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
		params.addBodyParameter("laddr[city_code]", sendMapText.getTag().toString());
		params.addBodyParameter("laddr[lat]", ""+startLat);
		params.addBodyParameter("laddr[lng]", ""+startLon);
		params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
		params.addBodyParameter("laddr[type]", "send");
		params.addBodyParameter("lastest_time", et_sj.getTag().toString());
		params.addBodyParameter("lastest_time_m", ""+time/1000);
		params.addBodyParameter("return_goods_time", ""+calculateSJ(distancesum)/1000);
		params.addBodyParameter("push", citypricedata.getString("push"));
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", "");
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", ""+distancesum);
		params.addBodyParameter("user_cityid",LocalParameter.getInstance().getUserCityCode());
		params.addBodyParameter("pai_template", citypricedata.getString("pai_template"));
		params.addBodyParameter("pai_ui", "1");
		params.addBodyParameter("isbidding", et_cj.getTag().toString());
		params.addBodyParameter("buy_type", "");
		params.addBodyParameter("service_fee", "");
		params.addBodyParameter("subscription","1");
		params.addBodyParameter("baoxian", "");
		params.addBodyParameter("car_width", "");
		params.addBodyParameter("weight", "");
		params.addBodyParameter("bulk", "");
		params.addBodyParameter("is_pin","");
		params.addBodyParameter("pushcar", citypricedata.getString("pushcar"));
		params.addBodyParameter("pai_way","2");
		params.addBodyParameter("waiting_time",citypricedata.getString("waiting_time"));
		if(et_bz.getTag().toString().equals("1")){
			params.addBodyParameter("sound_content",new File(mediaRecordAmr.getAMRFilePath()));
		}else{
			params.addBodyParameter("text_content",et_bz.getText().toString());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,new RequestCallBack<String>() {	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Code 10008 completes objectParams and replaces this screen with the
					// in-progress one. 10001 exits to login. 10002 with paytype "0" opens the
					// online payment dialog. Any other code shows the server's message.
					if(obj.getJSONObject("status").getIntValue("code")==10008){
						JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
						objectParams.put("push_count", object.getString("push_count"));
						objectParams.put("id", object.getString("id"));
						objectParams.put("allmoney",object.getString("allmoney"));
						// price_cj is fare times price_lowest at two decimals, the same floor that
						// the bid hint shows.
						objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString())*citypricedata.getFloatValue("price_lowest")));
						Intent i = new Intent(NewPaidanTemplate5Activity.this,NewPaidan1IngActivity.class);
						i.putExtra("paidandata", objectParams.toJSONString());
						startActivity(i);
						finish();
					}else if(obj.getJSONObject("status").getIntValue("code")==10001){
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else if(obj.getJSONObject("status").getIntValue("code")==10002){
						// This reply nests its payload under status rather than under data.
						JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
						String paytype = object.getString("paytype");
						if("0".equals(paytype)){//线上支付
							showOnlineDailog(object);
						}
					} else{
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 线上支付
	 * @param object
	 */
	private void showOnlineDailog(final JSONObject object){
		// The left button opens account top-up. The right one starts online payment as request 97,
		// and its result finishes the order in onActivityResult.
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		btn_cancle.setVisibility(View.VISIBLE);
		TextView mTvInfo = (TextView)downDialog.findViewById(R.id.tv_info);
		String info = object.getString("msg");
		btn_ok.setText("去充值");
		btn_cancle.setText("去支付");
		mTvInfo.setText(info);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent intent1 = new Intent(NewPaidanTemplate5Activity.this,AccountChargeActivity.class);
				startActivity(intent1);
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent i = new Intent(NewPaidanTemplate5Activity.this,OnlinePayActivity.class);
				i.putExtra("object", object.toJSONString());
				startActivityForResult(i, 97);
			}
		});
		downDialog.show();
	}

	/*************************************发货**************************************/
	private List<JSONObject> dahuoJson;
	/**
	 * Lists dahuoJson. A pick is applied only through getCityCarCheckDf, so a city where the car
	 * is not served leaves the sender unchanged.
	 */
	public void showFahuoDailog(){
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, dahuoJson));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				String getcode = obj.getString("city_code");
				getCityCarCheckDf(getcode, obj);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Time choices for et_sj, each with value as its label and val in epoch seconds. It stays null
	 * until lastTimeData or lastTimeHuoYunData runs.
	 */
	private List<JSONObject> lastTime;
	/**
	 * 发货地址
	 * @param type 1 发, 2 收
	 */
	private void listAddress(String type){
		// Fetches saved addresses of the given type into dahuoJson and fills the sender. An empty
		// list falls back to the stored current location without a phone, and a non-empty list
		// applies its first entry through the car check. Reply codes other than 10008 and 10001
		// fall back to the stored location and phone.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",LocalParameter.getInstance().getUcode());
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
						// Rebuilt on every 10008 reply, so the fetch after request 108 replaces
						// the old list.
						dahuoJson =new ArrayList<JSONObject>();
						if(array.size()==0){					
							sendMapText.setText(LocalParameter.getInstance().getAddress());
							sendMapText.setTag(LocalParameter.getInstance().getAdCode());
							startLat = LocalParameter.getInstance().getLatitude();
							startLon = LocalParameter.getInstance().getLongititude();	
						}else{
							for (int i = 0; i < array.size(); i++) {
								JSONObject object =  array.getJSONObject(i);
								// Every list handed to SelectedLastTimeAdapter in this class
								// carries a value key, so addr1 is copied into it.
								object.put("value", array.getJSONObject(i).getString("addr1"));
								dahuoJson.add(object);
							}	
							// The first saved address goes through the same check as a dialog
							// pick, so it is applied only if the car is served in its city.
							String adcode = array.getJSONObject(0).getString("city_code");
							getCityCarCheckDf(adcode,dahuoJson.get(0));
						}
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆",Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					}else{
						sendMapText.setText(LocalParameter.getInstance().getAddress());
						sendMapText.setTag(LocalParameter.getInstance().getAdCode());
						startLat = LocalParameter.getInstance().getLatitude();
						startLon = LocalParameter.getInstance().getLongititude();	
						sendPhoneText.setText(LocalParameter.getInstance().getPhone());
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",Toast.LENGTH_SHORT).show();
			}
		});	
	}

	/**************************************收货*******************************/
	public List<JSONObject> shouhuoJson;
	/**
	 * Applies a saved receiver straight to the first receiver fields, with no car check, and
	 * recomputes the route.
	 */
	public void showShouHuoDailog(){
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, shouhuoJson));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				daMapText.setText(obj.getString("addr1"));
				daMapText.setTag(obj.getString("city_code"));
				daMapTextbz.setText(obj.getString("addr2"));
				daPhoneText.setText(obj.getString("phone"));	
				endLat = obj.getDoubleValue("lat");
				endLon = obj.getDoubleValue("lng");
				calculateSum();
				downDialog.dismiss();

			}
		});
		downDialog.show();
	}

	/**
	 * 收货地址
	 * @param type 1 发, 2 收
	 */
	private void listAddressSh(String type){
		// Only stores the saved receiver list. Unlike listAddress it fills no fields and has no
		// fallback for other reply codes.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",LocalParameter.getInstance().getUcode());
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
						// Rebuilt on every 10008 reply, so the fetch after request 109 replaces
						// the old list.
						shouhuoJson = new ArrayList<JSONObject>();
						if(array.size()!=0){
							for (int i = 0; i < array.size(); i++) {
								JSONObject object = array.getJSONObject(i);
								object.put("value", array.getJSONObject(i).getString("addr1"));
								shouhuoJson.add(object);
							}	
						}
					}else if (obj.getJSONObject("status").getIntValue("code") == 10001){
						Toast.makeText(getApplicationContext(), "请重新登陆",Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",Toast.LENGTH_SHORT).show();
			}
		});	
	}


	/*********************************************录音方法******************************************/
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * Footer image whose background is the playback animation; LuYinDailog uses a different image
	 * of the same name inside its dialog.
	 */
	private ImageView img_luyin;
	private AnimationDrawable mImageAnim;
	/**
	 * Recorder of the current remark. Each LuYinDailog call replaces it, so only the last
	 * recording is played or sent.
	 */
	private MediaRecordUtil mediaRecordAmr;
	private View lay_luyin;

	/**
	 * 播放
	 */
	public void onPlay(View v)
	{
		// Toggles playback. LuYinDailog must have run first, since mMediaPlayUtil and
		// mediaRecordAmr are set there.
		if (mMediaPlayUtil.isPlaying())
		{
			mMediaPlayUtil.stop();
		} else
		{
			startAnim();
			mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
		}
	}

	public void startAnim()
	{
		// The background must be an AnimationDrawable. The completion listener stops it and hides
		// the image when playback ends.
		mImageAnim = (AnimationDrawable) img_luyin.getBackground();
		img_luyin.setVisibility(View.VISIBLE);
		mImageAnim.start();
		mMediaPlayUtil.setPlayOnCompleteListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				mImageAnim.stop();
				img_luyin.setVisibility(View.INVISIBLE);
			}
		});

	}

	public void onChacha(View v){
		// Switches back to a typed remark: tag "0" makes the send code post text_content instead
		// of the recording.
		et_bz.setTag("0");
		lay_luyin.setVisibility(View.GONE);
		et_bz.setVisibility(View.VISIBLE);
		img_luyin.setVisibility(View.GONE);
		if (mMediaPlayUtil.isPlaying())
		{
			mMediaPlayUtil.stop();
		}
	}
	public void onLuyin(View v){
		// Marks recording mode before the recorder opens; onChacha undoes it.
		et_bz.setTag("1");
		LuYinDailog();
	}
	public void LuYinDailog(){
		// Recording starts as soon as the dialog opens, and touching its image closes it. Closing
		// by any means ends the recording, shows its length in seconds and swaps the text box for
		// the playback row.
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_luyin);
		ImageView img_luyin = (ImageView) downDialog.findViewById(R.id.img_luyin);
		mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
		mediaRecordAmr.startRecord();
		mMediaPlayUtil = MediaPlayUtil.getInstance();
		img_luyin.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				downDialog.dismiss();
				return false;
			}
		});

		downDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mediaRecordAmr.closeRecord();
				tv_miao.setText(mediaRecordAmr.getMiao()+"''");
				lay_luyin.setVisibility(View.VISIBLE);
				et_bz.setVisibility(View.GONE);
			}
		});
		downDialog.show();
	}
}

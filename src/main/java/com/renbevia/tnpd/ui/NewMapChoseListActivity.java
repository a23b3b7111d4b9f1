/*
 * Lets the user pick a location and hands it back to the caller as an activity result. On start it
 * fills the list with the user's saved addresses from the server. Typing in the search box runs an
 * AMap POI keyword search limited to the city on the city button, and clearing the box reloads the
 * saved addresses. Both sources write rows with the same keys into the shared hashMaps field,
 * which the adapter shows and the item-click handler reads back by position. loadingHandler swaps
 * a spinning image in for the list while a search runs.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.NewAroundPoiListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMapChoseListActivity extends TnBaseActivity implements
		PoiSearch.OnPoiSearchListener {
	private List<PoiItem> poiItems;
	private NewAroundPoiListAdapter newAroundPoiListAdapter;
	/**
	 * Rows now on screen, replaced whole by each history load or accepted search, and indexed by
	 * list position on click, so it must be the same list the adapter was last given.
	 */
	private List<HashMap<String, String>> hashMaps;
	private EditText etMLCityPoi;
	private Button btn_city;
	private PoiResult poiResult;
	/**
	 * Reset to 0 by every search, so only the first page is ever requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * Latest search; onPoiSearched drops replies whose query does not equal it, so replies for
	 * older keystrokes are ignored.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private ListView lvAroundPoi;
	private ImageView ivMLPLoading;
	/**
	 * Milliseconds before the loading image is hidden when no search result arrives: 30000 gives
	 * 30 seconds.
	 */
	private static final int DELAY_DISMISS = 30000;
	/**
	 * Loaded again each time loading is shown.
	 */
	private static Animation hyperspaceJumpAnimation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmapview_location_poilist);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("位置选取");
		init();
		setListener();
	}

	private void init() {
		btn_city = (Button) findViewById(R.id.btn_city);
		etMLCityPoi = (EditText) findViewById(R.id.etMLCityPoi);
		lvAroundPoi = (ListView) findViewById(R.id.lvPoiList);
		ivMLPLoading = (ImageView) findViewById(R.id.ivMLPLoading);

	}

	private void setListener() {
		try {

			// Drops the last character of the stored city for the button label; a null or empty
			// city throws here, and the catch leaves the label blank.
			btn_city.setText(LocalParameter.getInstance().getCity()
					.substring(0,
							LocalParameter.getInstance().getCity().length() - 1));
		} catch (Exception e) {

			btn_city.setText("");
		}
		// Shows saved addresses before the user types anything.
		listAddress();
		btn_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewMapChoseListActivity.this,
						CityActivity.class);
				// Request code 99 is the one onActivityResult checks.
				startActivityForResult(intent, 99);
			}
		});
		etMLCityPoi.addTextChangedListener(new TextWatcher() {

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
				String newText = s.toString().trim();
				// Starts the spinner only when it is hidden, so fast typing does not queue extra
				// 30-second hide messages; every non-empty change still starts a new search.
				if (newText.length() > 0) {
					if (ivMLPLoading != null
							&& ivMLPLoading.getVisibility() == View.GONE)
						loadingHandler
								.sendEmptyMessageDelayed(1, 0);
					doSearchQuery(newText);

				} else if (newText.length() == 0) {
					// Nulling the query makes any search reply still in flight fail the equals
					// check, so it cannot overwrite the history list loaded next.
					query = null;
					loadingHandler.sendEmptyMessage(0);
					listAddress();
				}

			}
		});

		lvAroundPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent data = new Intent();
					// A missing or bad coordinate throws and the catch keeps the activity open
					// with no result; search rows have no "phone" key, so that extra is null for
					// them.
					data.putExtra("latitude", Double
							.parseDouble(hashMaps.get(position).get("latitude")));
					data.putExtra("longitude", Double
							.parseDouble(hashMaps.get(position).get("longitude")));
					data.putExtra("address",
							hashMaps.get(position).get("address"));
					data.putExtra("address1",
							hashMaps.get(position).get("address1"));
					data.putExtra("adcode",
							hashMaps.get(position).get("adcode"));
					data.putExtra("phone",
							hashMaps.get(position).get("phone"));
					// Result code 99 tells the caller a place was chosen.
					setResult(99, data);
					finish();
				} catch (Exception e) {

				}

			}
		});
		lvAroundPoi.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and take clicks after the keyboard is
				// hidden.
				hideSoftinput(NewMapChoseListActivity.this);
				return false;
			}
		});

	}

	/**
	 * Each call replaces query and poiSearch, using an empty type and the city button text as
	 * area, 100 items per page; the answer arrives later in onPoiSearched.
	 */
	protected void doSearchQuery(String keyPoi) {
		currentPage = 0;
		query = new PoiSearch.Query(keyPoi, "", btn_city.getText()
				.toString());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(100);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 0 is success; 27 and 32 get their own toasts and any other code shows its number, and on
		// these error paths the spinner stays until its delayed hide.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					hashMaps = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < poiItems.size(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						PoiItem poiItem = poiItems.get(i);
						// Rows get the same keys as history rows, but "address" joins title and
						// snippet with a space, so title "A" and snippet "B" give "A B", and
						// "address1" is a single space.
						hashMap.put("latitude",
								poiItem.getLatLonPoint().getLatitude() + "");
						hashMap.put("longitude",
								poiItem.getLatLonPoint().getLongitude() + "");

						hashMap.put("addressshow", poiItem.getTitle());
						hashMap.put("address1show", poiItem.getSnippet());
						hashMap.put("address", poiItem.getTitle() + " "
								+ poiItem.getSnippet());

						hashMap.put("address1", " ");
						hashMap.put("adcode",
								poiItem.getAdCode() );
						hashMaps.add(hashMap);
					}
					// Either way the adapter gets the new rows, even an empty list, and the
					// spinner gives way to the list.
					if (poiItems != null && poiItems.size() > 0) {
						if (newAroundPoiListAdapter == null) {
							newAroundPoiListAdapter = new NewAroundPoiListAdapter(
									NewMapChoseListActivity.this, hashMaps);
							lvAroundPoi.setAdapter(newAroundPoiListAdapter);
						} else {
							newAroundPoiListAdapter.setNewList(hashMaps);
						}
						ivMLPLoading.clearAnimation();
						ivMLPLoading.setVisibility(View.GONE);
						lvAroundPoi.setVisibility(View.VISIBLE);
					} else {
						if (newAroundPoiListAdapter == null) {
							newAroundPoiListAdapter = new NewAroundPoiListAdapter(
									NewMapChoseListActivity.this, hashMaps);
							lvAroundPoi.setAdapter(newAroundPoiListAdapter);
						} else {
							newAroundPoiListAdapter.setNewList(hashMaps);
						}
						ivMLPLoading.clearAnimation();
						ivMLPLoading.setVisibility(View.GONE);
						lvAroundPoi.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A null result or one without a query only stops the spinner.
				ivMLPLoading.clearAnimation();
				ivMLPLoading.setVisibility(View.GONE);
				lvAroundPoi.setVisibility(View.VISIBLE);

			}
		} else if (rCode == 27) {
			Toast.makeText(NewMapChoseListActivity.this, "搜索失败,请检查网络连接喔！",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(NewMapChoseListActivity.this, "key验证无效喔！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(NewMapChoseListActivity.this, "未知错误，请稍后重试!错误码为"
					+ rCode, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Posts the user's uid and ucode to the history endpoint and shows a dialog until the reply or
	 * failure arrives.
	 */
	private void listAddress() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETHISTORY,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Only status 10008 fills the list, and only while the box is empty.
							// 10001 exits the app and opens LoginActivity. Any other code leaves
							// the list as it was.
							if (obj.getJSONObject("status")
									.getIntValue("code") == 10008
									&& etMLCityPoi.getText().toString().trim().length() == 0) {
								JSONArray array = obj.getJSONObject(
										"data").getJSONArray("msg");
								// Uses addr1 and addr2 for both the stored and the shown address
								// keys, and city_code as adcode.
								hashMaps = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < array.size(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject object = array.getJSONObject(i);
									hashMap.put("latitude", object.getString("lat"));
									hashMap.put("longitude", object.getString("lng"));
									hashMap.put("address", object.getString("addr1"));
									hashMap.put("address1", object.getString("addr2"));

									hashMap.put("addressshow", object.getString("addr1"));
									hashMap.put("address1show", object.getString("addr2"));



									hashMap.put("adcode", object.getString("city_code"));
									hashMap.put("phone", object.getString("phone"));
									hashMaps.add(hashMap);
								}
								// The adapter is created once; later loads swap its list and
								// refresh it.
								if (newAroundPoiListAdapter == null) {
									newAroundPoiListAdapter = new NewAroundPoiListAdapter(
											NewMapChoseListActivity.this, hashMaps);
									lvAroundPoi
											.setAdapter(newAroundPoiListAdapter);
								} else {
									newAroundPoiListAdapter
											.setNewList(hashMaps);
									newAroundPoiListAdapter
											.notifyDataSetChanged();
								}
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);

							}

						} catch (Exception e) {
							// stopDialog runs first, so a malformed body still clears the dialog;
							// the list keeps its old rows.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftinput(Context mContext) {
		InputMethodManager manager = ((InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE));

		// Uses the search box's window token, so any view in the window would do.
		if (manager.isActive())
			manager.hideSoftInputFromWindow(etMLCityPoi.getWindowToken(), 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled city picker gives null data, which throws and is caught, leaving the city
		// unchanged; a new city does not rerun the current search, only the next text change uses
		// it.
		if (requestCode == 99) {
			try {
				btn_city.setText(data.getStringExtra("city"));

				// Asks for the keyboard again on return so typing can go on in the new city.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created when the activity is built, so its messages run on the main thread where views may
	 * be touched.
	 */
	Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Also sent by the text watcher when the box is cleared.
			case 0: // 去掉loading界面
				if (ivMLPLoading != null) {
					ivMLPLoading.clearAnimation();
					ivMLPLoading.setVisibility(View.GONE);
				}
				lvAroundPoi.setVisibility(View.VISIBLE);
				break;
			// Hides the list while the spinner runs, so old rows cannot be tapped mid-search.
			case 1: // 显示loading界面
				hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						NewMapChoseListActivity.this, R.anim.dialog_loading_animation);
				lvAroundPoi.setVisibility(View.GONE);
				ivMLPLoading.setVisibility(View.VISIBLE);
				ivMLPLoading.startAnimation(hyperspaceJumpAnimation);

				// A search result hiding the spinner earlier does not cancel this pending message;
				// it will still hide the image later, whatever is showing.
				if (ivMLPLoading != null
						&& ivMLPLoading.getVisibility() == View.VISIBLE) {
					loadingHandler.sendEmptyMessageDelayed(0,
							DELAY_DISMISS);
				}
				break;
			}
		}
	};

}

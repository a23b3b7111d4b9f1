/*
 * Hosts an order-entry panel with an address list, a pickup-time row, a radio group that chooses
 * immediate (type 0) or scheduled (type 1) orders, and an up/down toggle. After construction,
 * initModuleIdData or initServiceIdData must run to fill the shared address list; the ids decide
 * the row order and the placeholder rows. Row clicks, time picks, radio switches and toggle clicks
 * go out to listeners that callers set. Callers write an edited address back through
 * notifyDataSetChanged, which replaces the row clicked last. A radio switch slides the header by
 * the height of the time row and reports that shift to the map listener.
 */
package com.renbevia.tnpd.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;
import com.renbevia.tnpd.view.dialog.NumberDialog;

import java.util.ArrayList;
import java.util.List;

import xw.library.util.TextUtil;

/**
 * 描   述：模组基类View，只实现了公共逻辑
 */
public class ModuleBaseView extends LinearLayout implements AddressAdapter.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ModuleTimeDialog.OnTimeSelectListener {

    /**
     * Passed to the adapter and to the time dialog; the value 10003 turns on the multi-drop-off
     * checkbox row.
     */
    public int moduleId;
    public CheckedTextView cbAddress;
    public RadioGroup radioGroup;
    public AnimationMapListener animationMapListener;
    public AddressAdapter adapter;
    public OnCheckedMaiListener onCheckedMaiListener;
    /**
     * Set only by initServiceIdData, so it stays 0 after initModuleIdData and the service branches
     * in checkedMai and onItemClick do not run.
     */
    int serviceId;

    /**
     * Looked up only for module 10003 and null otherwise; used by checkedAddress and by the number
     * dialog's callback.
     */
    TextView tvNumber;
    View layAddress;

    /**
     * Looked up only for service 1000102.
     */
    CheckedTextView cbMai;
    TextView tvMai;
    View layMai;


    /**
     * 下去选中,0.下单，1.预约
     */
    int type = 0;
    ListView listView;
    TextView tvTimeText;
    ImageView upDown;
    TextView tvTime;
    RelativeLayout headView;
    /**
     * Backing list shared with the adapter; rows are changed in place and followed by
     * adapter.notifyDataSetChanged so the list view redraws.
     */
    List<AddressListBean.AddressBean> list;
    IAddressClickListener itemClickListener;
    IDropUpClickListener dropUpClickListener;
    AnimationRelativeLayout animationRelativeLayout;
    ITimeSelectListener timeSelectListener;
    /**
     * Last time chosen in the time dialog; it is 0 until a time is picked and is reported when the
     * user switches to type 1.
     */
    long millisecond;
    RelativeLayout layoutTime;
    Context context;
    LayoutInflater inflater;
    /**
     * Row index from the latest onItemClick; notifyDataSetChanged(bean) replaces the row at this
     * index.
     */
    int curPosition;

    public ModuleBaseView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public ModuleBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }


    private void init() {
        // Inflated with no parent, so the root's XML layout params are not applied; the root is
        // then added as a child of this LinearLayout.
        addView(inflater.inflate(R.layout.view_base_model, null));
        findView();
    }

    /**
     * Wires the shared widgets and builds the adapter over an empty list, which stays empty until
     * an init*Data method fills it.
     */
    private void findView() {
        animationRelativeLayout = (AnimationRelativeLayout) findViewById(R.id.lay_animation);
        headView = (RelativeLayout) findViewById(R.id.lay_change);
        listView = (ListView) findViewById(R.id.lv_address);
        tvTimeText = (TextView) findViewById(R.id.tv_time_text);
        upDown = (ImageView) findViewById(R.id.iv_up_down);
        upDown.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_change);
        radioGroup.setOnCheckedChangeListener(this);
        tvTime = (TextView) findViewById(R.id.tv_qu_time);
        layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        layoutTime.setOnClickListener(this);

        list = new ArrayList<>();
        adapter = new AddressAdapter(context, list);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * module初始化填充
     */
    public void initModuleIdData(int moduleId) {
        this.moduleId = moduleId;
        adapter.setModuleId(moduleId);
        tvTimeText.setText("取货时间");
        tvTime.setText("请选择何时取货");

        // Row 0 is the sender, built from the stored LocalParameter values; the secondary address
        // goes through TextUtil.returnEmpty first.
        AddressListBean.AddressBean fromAddress = new AddressListBean.AddressBean();
        fromAddress.setAddr1(LocalParameter.getInstance().getAddress());
        fromAddress.setAddr2(TextUtil.returnEmpty(LocalParameter.getInstance().getAddress1()));
        fromAddress.setName(LocalParameter.getInstance().getName());
        fromAddress.setProvince(LocalParameter.getInstance().getProvince());
        fromAddress.setCity(LocalParameter.getInstance().getCity());
        fromAddress.setPhone(LocalParameter.getInstance().getPhone());
        fromAddress.setLng(LocalParameter.getInstance().getLongitude());
        fromAddress.setLat(LocalParameter.getInstance().getLatitude());
        fromAddress.setAreaCode(LocalParameter.getInstance().getAdCode());

        // Row 1 holds placeholder address and phone text until the user picks a real destination.
        AddressListBean.AddressBean toAddress = new AddressListBean.AddressBean();
        toAddress.setAddr1("您要送到哪儿");
        toAddress.setPhone("手机号码");

        list.add(fromAddress);
        list.add(toAddress);

        // Only module 10003 looks up and shows the multi-address checkbox row; for any other id
        // these views stay null.
        switch (moduleId) {
            case 10003:
                tvNumber = (TextView) findViewById(R.id.tv_number);
                layAddress = findViewById(R.id.lay_address);
                cbAddress = (CheckedTextView) findViewById(R.id.cb_address);
                layAddress.setVisibility(View.VISIBLE);
                layAddress.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkedAddress();
                    }
                });
                break;
        }

        adapter.notifyDataSetChanged();
        // Resizes the list view through ViewUtil only after the adapter has been notified of the
        // new rows.
        ViewUtil.setListViewHeightBasedOnChildren(listView);
    }


    /**
     * Toggles multi-drop-off mode for module 10003. If the box is checked, row 1 goes back to the
     * placeholder, the count label is hidden and the adapter flag is cleared. If it is unchecked,
     * the box is checked later, only when the number dialog confirms a count.
     */
    private void checkedAddress() {

        if (cbAddress.isChecked()) {
            AddressListBean.AddressBean endAddress = new AddressListBean.AddressBean();
            endAddress.setAddr1("您要送到哪儿");
            endAddress.setPhone("手机号码");
            list.set(1, endAddress);
            tvNumber.setVisibility(View.GONE);
            cbAddress.setChecked(false);
            setNotAllowMoreAddress(false);
        } else {
            showNumberDialog();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Created on first use and then reused, so its listener is attached only once.
     */
    NumberDialog dialog;

    private void showNumberDialog() {
        if (dialog == null) {
            dialog = new NumberDialog(context);
            dialog.setDialogListener(new NumberDialog.AddDialogListener() {
                @Override
                public void cancel() {

                }

                @Override
                public void clickOK(String count) {
                    // Row 1 becomes a summary row; for example, count "3" gives addr1 "3个配送点" and
                    // snippet "3".
                    AddressListBean.AddressBean endAddress = new AddressListBean.AddressBean();
                    endAddress.setAddr1(count + "个配送点");
                    endAddress.setSnippet(count);
                    list.set(1, endAddress);
                    tvNumber.setText("配送地址" + count + "个");
                    tvNumber.setVisibility(View.VISIBLE);
                    cbAddress.setChecked(true);

                    // Trims the list back to two rows by removing from the end down to index 2;
                    // with size 4, index 3 and then index 2 are removed.
                    if (list.size() > 2) {
                        for (int i = list.size() - 1; i > 1; i--) {
                            list.remove(i);
                        }
                    }

                    // Blocks further addresses while the summary row stands in for them.
                    setNotAllowMoreAddress(true);
                }
            });
        }
        dialog.showDialog();
    }

    /**
     * serviceId初始化填充
     */
    public void initServiceIdData(int moduleId, int serviceId) {
        // Works like initModuleIdData, but serviceId sets the row order. 1000101 puts the sender
        // first. 1000102 and 1000103 put the placeholder first and the sender second, and block
        // more addresses. Any other id adds no rows.
        this.moduleId = moduleId;
        this.serviceId = serviceId;
        adapter.setModuleId(moduleId);
        tvTimeText.setText("取件时间");
        tvTime.setText("请选择何时取件");

        AddressListBean.AddressBean fromAddress = new AddressListBean.AddressBean();
        fromAddress.setAddr1(LocalParameter.getInstance().getAddress());
        fromAddress.setAddr2(TextUtil.returnEmpty(LocalParameter.getInstance().getAddress1()));
        fromAddress.setName(LocalParameter.getInstance().getName());
        fromAddress.setProvince(LocalParameter.getInstance().getProvince());
        fromAddress.setCity(LocalParameter.getInstance().getCity());
        fromAddress.setPhone(LocalParameter.getInstance().getPhone());
        fromAddress.setLng(LocalParameter.getInstance().getLongitude());
        fromAddress.setLat(LocalParameter.getInstance().getLatitude());
        fromAddress.setAreaCode(LocalParameter.getInstance().getAdCode());

        AddressListBean.AddressBean toAddress = new AddressListBean.AddressBean();

        switch (serviceId) {
            case 1000101:
                toAddress.setAddr1("您要送到哪儿");
                toAddress.setPhone("手机号码");
                list.add(fromAddress);
                list.add(toAddress);
                break;
            case 1000102:
                // Service 1000102 also shows the nearby-purchase checkbox row; each tap calls
                // checkedMai with the opposite of its current state.
                tvMai = (TextView) findViewById(R.id.tv_mai);
                layMai = findViewById(R.id.lay_mai);
                cbMai = (CheckedTextView) findViewById(R.id.cb_mai);
                toAddress.setAddr1("您要在哪购买");
                toAddress.setPhone("手机号码");
                setNotAllowMoreAddress(true);
                list.add(toAddress);
                list.add(fromAddress);

                layMai.setVisibility(View.VISIBLE);
                layMai.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkedMai(!cbMai.isChecked());
                    }
                });
                break;
            case 1000103:
                toAddress.setAddr1("您要在哪取件");
                toAddress.setPhone("手机号码");
                setNotAllowMoreAddress(true);
                list.add(toAddress);
                list.add(fromAddress);
                break;
        }
        adapter.notifyDataSetChanged();

        ViewUtil.setListViewHeightBasedOnChildren(listView);
    }

    public void setOnCheckedMaiListener(OnCheckedMaiListener onCheckedMaiListener) {
        this.onCheckedMaiListener = onCheckedMaiListener;
    }

    /**
     * 选中购买、就近购买框
     */
    private void checkedMai(boolean isChecked) {
        // Acts only for service 1000102. Checking builds row 0 from list.get(1).clone() with its
        // address and phone blanked, under the "就近购买" label. Unchecking puts the placeholder back
        // into row 0. The listener hears the new state after the redraw.
        switch (serviceId) {
            case 1000102:
                cbMai.setChecked(isChecked);
                if (cbMai.isChecked()) {
                    AddressListBean.AddressBean endAddress = null;
                    try {
                        endAddress = list.get(1).clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    endAddress.setAddr1("就近购买");
                    endAddress.setAddr2("");
                    endAddress.setPhone("");
                    list.set(0, endAddress);
                    tvMai.setVisibility(VISIBLE);
                } else {
                    AddressListBean.AddressBean endAddress = new AddressListBean.AddressBean();
                    endAddress.setAddr1("您要在哪购买");
                    endAddress.setPhone("手机号码");
                    list.set(0, endAddress);
                    tvMai.setVisibility(GONE);
                }
                adapter.notifyDataSetChanged();

                onCheckedMaiListener.onCheckedMai(isChecked);
                break;
        }
    }


    /**
     * 接口，勾选“就近购买”框
     */
    public interface OnCheckedMaiListener {
        public void onCheckedMai(boolean isChecked);
    }

    @Override
    public void onItemClick(int position) {
        // Records the clicked row, then forwards it unless the row is locked. Under service
        // 1000102, rows 0 and 1 are ignored while nearby purchase is checked. Otherwise, under
        // module 10003, row 1 is ignored while the multi-address box is checked. curPosition is
        // updated even when the click is not forwarded.
        curPosition = position;
        if (itemClickListener != null) {
            if (serviceId == 1000102) {
                if ((position == 0 || position == 1) && cbMai.isChecked()) {
                    return;
                }
            } else if (moduleId == 10003 && position == 1) {
                if (cbAddress.isChecked()) {
                    return;
                }
            }
            itemClickListener.onItemClickAddress(position);
        }
    }

    public void setNotAllowMoreAddress(boolean isNot) {
        if (adapter != null) adapter.setNotAllowMoreAddress(isNot);
    }

    public interface IAddressClickListener {
        void onItemClickAddress(int position);
    }

    public interface IDropUpClickListener {
        public void onViewClick(View view);
    }

    /**
     * type is 0 for immediate and 1 for scheduled; for immediate, millisecond is always reported
     * as 0.
     */
    public interface ITimeSelectListener {
        public void timeSelect(int type, long millisecond);
    }

    /**
     * Receives the header's vertical shift in pixels and the duration in ms; the shift is positive
     * when the header slides up and negative when it slides down.
     */
    public interface AnimationMapListener {
        public void onAnimation(int currentTop, int duration);
    }

    public void hiddenUpImgView() {
        upDown.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_up_down:
                // The tag flips between "0" and "1" on each click and the icon is swapped with it;
                // the listener sees the click after the swap.
                if (upDown.getTag().equals("0")) {
                    upDown.setImageResource(R.drawable.model_zhanshi);
                    upDown.setTag("1");
                } else {
                    upDown.setImageResource(R.drawable.model_shoucang);
                    upDown.setTag("0");
                }

                if (dropUpClickListener != null) {
                    dropUpClickListener.onViewClick(v);
                }
                break;
            case R.id.layout_time:
                // A new time dialog is built on every click using the module id; its result comes
                // back through onTimeSelect.
                ModuleTimeDialog dialog = new ModuleTimeDialog(context, moduleId);
                dialog.setOnTimeSelectListener(this);
                dialog.show();
                break;
        }
    }

    /**
     * RadioGoup切换监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The buttons stay disabled until onAnimationEnd enables them again, so a second switch
        // cannot start mid-animation.
        disableRadioGroup();
        switch (checkedId) {
            // tv_xianzai means immediate: the header slides down and time 0 is reported. Any other
            // button selects scheduled, slides the header up and reports the last picked time.
            case R.id.tv_xianzai:
                type = 0;
                startIn();

                if (timeSelectListener != null) timeSelectListener.timeSelect(type, 0);
                break;
            default:
                type = 1;
                startOut();

                if (timeSelectListener != null) {
                    timeSelectListener.timeSelect(type, millisecond);
                }
                break;
        }
    }

    public void disableRadioGroup() {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);//禁用
        }
    }

    public void enableRadioGroup() {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);//启用
        }
    }

    public void setAnimationMapListener(AnimationMapListener animationMapListener) {
        this.animationMapListener = animationMapListener;
    }

    /**
     * 上移的动画
     */
    private void startOut() {
        // Slides the header up by the time row's height over 200 ms. A TranslateAnimation moves
        // only the drawing, so at the end the animation is cleared and the header is laid out at
        // its new top; for example, top 300 with a 120-pixel time row gives 180. The same bounds
        // are passed to animationRelativeLayout.setLayout.
        if (animationMapListener != null) {
            animationMapListener.onAnimation(layoutTime.getHeight(), 200);
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(layoutTime.getHeight()));
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableRadioGroup();
                headView.clearAnimation();
                int left = headView.getLeft();
                int top = headView.getTop() - layoutTime.getHeight();
                int width = headView.getWidth();
                int height = headView.getHeight();
                headView.layout(left, top, left + width, top + height);
                animationRelativeLayout.setLayout(headView, left, top, left + width, top + height, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headView.startAnimation(animation);
    }

    /**
     * 下移的动画
     */
    private void startIn() {
        // Mirrors startOut in the other direction: the header moves down by the time row's height,
        // for example from top 180 back to 300.
        if (animationMapListener != null) {
            animationMapListener.onAnimation(-layoutTime.getHeight(), 200);
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layoutTime.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableRadioGroup();
                headView.clearAnimation();
                int left = headView.getLeft();
                int top = headView.getTop() + layoutTime.getHeight();
                int width = headView.getWidth();
                int height = headView.getHeight();
                headView.layout(left, top, left + width, top + height);
                animationRelativeLayout.setLayout(headView, left, top, left + width, top + height, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headView.startAnimation(animation);
    }

    /**
     * Returns the live field, not a copy, so callers' edits reach the screen only after the
     * adapter is notified.
     */
    public List<AddressListBean.AddressBean> getList() {
        return list;
    }

    /**
     * Replaces the row chosen by the latest onItemClick with the caller's edited address, then
     * redraws.
     */
    public void notifyDataSetChanged(AddressListBean.AddressBean addressBean) {
        list.set(curPosition, addressBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeSelect(String timeShow, long time) {
        // Shows the chosen time and stores it. The value is reported with the current type, so a
        // pick made while type is 0 is reported with type 0 but kept for a later switch to
        // scheduled.
        tvTime.setText(timeShow);
        millisecond = time;

        if (timeSelectListener != null) timeSelectListener.timeSelect(type, millisecond);
    }

    public void setTimeSelectListener(ITimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }


    public void setItemClickListener(IAddressClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDropUpClickListener(IDropUpClickListener dropUpClickListener) {
        this.dropUpClickListener = dropUpClickListener;
    }
}

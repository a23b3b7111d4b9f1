/*
 * Shows the details of one order. The order id and module id come from the launching Intent, and
 * the module id picks a module-specific view model from ViewFactory. That model fetches the detail
 * and calls back into this activity to insert head and bottom views, fill the number and time, and
 * request sharing, cancelling or finishing. Result code 10 marks an order that was cancelled or
 * ended, and it is passed back to whoever opened this screen. Share results go to UMShareAPI,
 * which is released when the activity is destroyed.
 */
package com.renbevia.tnpd.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.factory.ViewFactory;
import com.renbevia.tnpd.activity.order.inter.ViewModel;
import com.renbevia.tnpd.activity.view.OrderCancelActivity;
import com.renbevia.tnpd.adapter.OrderDetailAddressAdapter;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.ShareDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import xw.library.util.DateUtil;
import xw.library.util.TextUtil;

public class OrderDetailActivity extends BaseActivity implements BaseViewModel.OnSucceedOrderDetailListener {

    LinearLayout headView;
    FrameLayout bottomView;
    ListView lvAddress;

    TextView tvOidName, tvOid, tvTime;

    /**
     * ViewFactory returns null for a module id outside its cases, so this screen expects one of
     * those ids.
     */
    ViewModel viewModel;
    OrderDetailAddressAdapter adapter;
    /**
     * For module 10003 this also carries the lid, appended after a space.
     */
    String oid;
    /**
     * Defaults to 0 when the Intent has no "moduleId" extra.
     */
    int moduleId;
    ShareDialog shareDialog;

    @Override
    protected void initFindView() {
        super.initFindView();
        headView = (LinearLayout) findViewById(R.id.head_view);
        bottomView = (FrameLayout) findViewById(R.id.bottom_view);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        tvOid = (TextView) findViewById(R.id.tv_oid);
        tvOidName = (TextView) findViewById(R.id.tv_oid_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("订单详情");
        ivRight.setVisibility(View.GONE);
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        oid = intent.getStringExtra("oid");
        // Example: oid "A1" and lid "B2" give "A1 B2", which is the id the view model then sends.
        if (moduleId == 10003) {
            String lid = intent.getStringExtra("lid");
            oid += " " + lid;
        }
        // Created here because initGetData calls getOrderDetail on it.
        viewModel = ViewFactory.newInstance().createView(context, moduleId, oid);
        // Hands over the right-hand title view so the module model can set its own action text
        // there.
        viewModel.initTitle(tvRight);
        // Registers this activity to receive the views, the loaded bean, and share, cancel and
        // finish requests.
        viewModel.setOnSucceedOrderDetail(this);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        // The result arrives asynchronously in onSucceedOrderDetail after the model has added its
        // head and bottom views.
        viewModel.getOrderDetail();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    /**
     * 添加头部详情
     *
     * @param view
     */
    @Override
    public void addHeadView(View view) {
        headView.addView(view);
    }


    /**
     * 添加底部功能
     *
     * @param view
     */
    @Override
    public void addBottomView(View view) {
        bottomView.addView(view);
    }

    @Override
    public void cancelOrder(OrderDetailBean bean) {
        // Request code 0; onActivityResult closes this screen too when the cancel screen returns
        // result 10.
        Intent intent = new Intent(context, OrderCancelActivity.class)
                .putExtra("oid", bean.getOid())
                .putExtra("moduleId", moduleId);
        startActivityForResult(intent, 0);
    }

    @Override
    public void share(OrderDetailBean bean) {
        // The dialog is built once and reused, but its url is reset on every share so it matches
        // the current bean.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        shareDialog.setUrl(bean.getShareurl());
        shareDialog.setTitle("我正在用飞驰发货找车!");
        shareDialog.setDescription("点击查看订单向我报价！");
        shareDialog.showShare();
        shareDialog.show();
    }

    @Override
    public void finishActivity() {
        // Result 10 is the same code onActivityResult watches for, so a finish propagates up the
        // chain of screens.
        setResult(10);
        finish();
    }

    @Override
    public void onSucceedOrderDetail(OrderDetailBean bean) {
        // Only module 10003 swaps the label to "快递单号" and shows the lid, and it falls back to the
        // oid when the lid is empty.
        if (moduleId == 10003) {
            if (!TextUtil.isEmpty(bean.getLid())) {
                tvOidName.setText("快递单号");
                tvOid.setText(bean.getLid());
            } else {
                tvOid.setText(bean.getOid());
            }
        } else {
            tvOid.setText(bean.getOid());
        }
        tvTime.setText(DateUtil.dateFormat(bean.getCreatOrderTime()));

        // This is the bean's own list, so the insert below changes the bean's data.
        List<OrderDetailBean.ToModelBean> mData = bean.getToModel();

        // the pickup address is shown as the first entry of the address list
        OrderDetailBean.ToModelBean to = new OrderDetailBean.ToModelBean();
        to.setToLocation(bean.getFromModel().getFromLocation());
        to.setToAddress(bean.getFromModel().getFromAddress());
        to.setToSsq(bean.getFromModel().getFromSsq());
        to.setToIphone(bean.getFromModel().getFromIphone());
        to.setReceiveTime(bean.getObtain());
        // Index 0 puts the pickup point ahead of every delivery stop.
        mData.add(0, to);
        adapter = new OrderDetailAddressAdapter(context, mData);
        adapter.setModuleId(moduleId);
        lvAddress.setAdapter(adapter);
        ViewUtil.setListViewWrapHeight(lvAddress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10 from the cancel screen ends this screen as well; any other result goes to
        // UMShareAPI so share callbacks complete.
        if (resultCode == 10) {
            setResult(10);
            finish();
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share API state tied to this activity.
        UMShareAPI.get(this).release();
    }
}

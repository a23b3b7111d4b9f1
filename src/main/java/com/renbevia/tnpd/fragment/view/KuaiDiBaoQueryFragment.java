/*
 * Shows a parcel tracking query screen: the user types or scans a tracking number, and a banner of
 * server-supplied images runs above the field. The menu entry and child index from newInstance are
 * read back in initSetView and used by getPictureShow to request the banner, which setBanner feeds
 * to the Banner widget. Tapping the scan icon asks for camera permission, and succeedPermission
 * opens the scanner. onActivityResult puts the scanned text into the field and replays the button
 * click. That click checks that the field is not empty and then opens QueryCodeActivity with the
 * number and the module id.
 */
package com.renbevia.tnpd.fragment.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.QueryCodeActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.bean.BannerBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class KuaiDiBaoQueryFragment extends BaseFragment implements View.OnClickListener {
    Banner banner;
    EditText etNumber;
    ImageView ivCode;
    TextView btnCall;
    int childCurrIndex;
    MainBean.ModellistBean menuBean;

    /**
     * Puts both values into the arguments Bundle so they are still there if the fragment is
     * recreated. childCurrIndex must be a valid index into menuBean.getChildren(), because
     * getPictureShow reads that list at this index without checking it.
     */
    public static KuaiDiBaoQueryFragment newInstance(MainBean.ModellistBean menuBean, int childCurrIndex) {
        KuaiDiBaoQueryFragment fragment = new KuaiDiBaoQueryFragment();
        Bundle b = new Bundle();
        b.putParcelable("menuBean", menuBean);
        b.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_kuaidibao_query;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        banner = rootView.findViewById(R.id.banner);
        etNumber = rootView.findViewById(R.id.et_number);
        ivCode = rootView.findViewById(R.id.iv_code);
        btnCall = rootView.findViewById(R.id.btn_call);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivCode.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        // The keys must match the ones written in newInstance. getPictureShow and the button
        // handler use menuBean, so this must run before them or they fail on null.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        getPictureShow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_code:
                qCode();
                break;

            case R.id.btn_call:
                // The number is only opened when check passes. The module id goes with it so the
                // query screen knows which service it belongs to.
                if (check()) {
                    startActivity(new Intent(activity, QueryCodeActivity.class)
                            .putExtra("number", TextUtil.returnEmpty(etNumber.getText().toString()))
                            .putExtra("moduleId", menuBean.getModuleId()));
                }
                break;
        }
    }

    /**
     * Returns false and shows a toast when TextUtil.isEmpty reports the field as empty. Otherwise
     * it returns true.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etNumber.getText().toString())) {
            showToast("请输入快递单号");
            return false;
        }
        return true;
    }

    private void qCode() {
        // Asking for permission does not open the scanner here. The scanner is only started from
        // succeedPermission.
        permission(Manifest.permission.CAMERA);
    }

    @Override
    protected void succeedPermission() {
        // Request code 10 must match the check in onActivityResult, or the scanned result is
        // ignored.
        startActivityForResult(new Intent(activity, CaptureActivity.class), 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 10 is the barcode scanner; result_type 1 = success, 2 = failure
        if (requestCode == 10) {
            // A null Intent or an extras bundle with no entries ends the method without any
            // message. A result_type other than 1 or 2 is also ignored.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    etNumber.setText(result);
                    // Sends the scanned text through the same click path as a manual tap. An empty
                    // scan therefore gets the empty-field toast instead of opening the query
                    // screen.
                    onClick(btnCall);
                } else if (bundle.getInt("result_type") == 2) {
                    showToast("解析二维码失败");
                }
            }
        }
    }

    private void getPictureShow() {
        JsonObject objContent = new JsonObject();
        objContent.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
        objContent.addProperty("moduleId", menuBean.getModuleId());
        // Calls get(childCurrIndex) directly, so an index outside the children list throws here.
        objContent.addProperty("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId());

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, objContent.toString());
        // The request runs asynchronously. Only onSucceed is overridden, and a response with null
        // data leaves the banner untouched.
        ActionHelp.getCallService(activity).getPictureShow(body).enqueue(new ObjectCallBack<BaseCallModel<BannerBean>>(activity) {

            @Override
            public void onSucceed(BaseCallModel<BannerBean> baseCallModel) {
                if (baseCallModel.data != null) {
                    setBanner(baseCallModel.data);
                }
            }
        });
    }

    private void setBanner(BannerBean bannerBeanList) {
        // Builds the URL list in the same order as beans, so banner position i shows the image of
        // beans.get(i). The click listener relies on that order to pick the matching bannerAction.
        List<BannerBean.ShuffPrictureBean> beans = bannerBeanList.getShuffPricture();
        List<String> images = new ArrayList<>();
        for (BannerBean.ShuffPrictureBean bean : beans) {
            images.add(bean.getBannerImage());
        }
        banner.setImages(images);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Glide receives the path object as it is, which here is a banner image string.
                Glide.with(context).load(path).into(imageView);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("title", menuBean.getName())
                        .putExtra("url", beans.get(position).getBannerAction()));
            }
        });
        // Called last so the banner starts with both the image list and the loader already set.
        banner.start();
    }
}

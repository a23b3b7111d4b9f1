/*
 * Shows an insurance policy's images in an image carousel. The order id arrives in the launching
 * Intent and is posted as a JSON body to the queryPolicy endpoint. When the reply holds a policy
 * URL, each non-empty image path is prefixed with a fixed host and handed to the Banner. Otherwise
 * a toast says the policy is still being generated.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.InsuranceInfoBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

/**
 * 保险单
 **/
public class InsuranceInfoActivity extends BaseActivity {

    Banner banner;
    String oid;

    @Override
    public void initFindView() {
        super.initFindView();
        banner = findViewById(R.id.banner);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("保险单");
        // queryPolicy sends whatever this field holds, so it must be read before the request is
        // built.
        oid = getIntent().getStringExtra("oid");
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        queryPolicy();
    }

    /**
     * Installs the image list and a Glide-backed loader, then starts the carousel; start has to
     * come last so the banner has both images and loader.
     */
    private void setBanner(List<String> models) {

        banner.setImages(models);
        // Banner gives back each entry of models as path, so Glide receives the full URL strings
        // built in queryPolicy.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        banner.start();
    }

    public void queryPolicy() {

        // The body carries a single property, for example {"oid":"123"} when the extra was "123".
        JsonObject object = new JsonObject();

        object.addProperty("oid", oid);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).queryPolicy(body).enqueue(
                new ObjectCallBack<BaseCallModel<InsuranceInfoBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<InsuranceInfoBean> model) {
                        InsuranceInfoBean bean = model.data;
                        if (bean != null) {
                            // An empty policyUrl means the policy is not ready yet, so no images
                            // are shown even if image paths exist.
                            if (TextUtil.isEmpty(bean.getPolicyUrl())) {
                                showToast("保单生成中");
                            } else {
                                // Between zero and three URLs result, kept in image1, image2,
                                // image3 order and skipping empty paths. If all three are empty,
                                // the banner starts with an empty list.
                                ArrayList<String> strings = new ArrayList<>();
                                if (!TextUtil.isEmpty(bean.getImage1())) {
                                    strings.add("https://sapi.courier.example" + bean.getImage1());
                                }
                                if (!TextUtil.isEmpty(bean.getImage2())) {
                                    strings.add("https://sapi.courier.example" + bean.getImage2());
                                }
                                if (!TextUtil.isEmpty(bean.getImage3())) {
                                    strings.add("https://sapi.courier.example" + bean.getImage3());
                                }

                                setBanner(strings);
                            }
                        }
                    }
                });

    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_insurance_info;
    }
}

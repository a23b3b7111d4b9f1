/*
 * Shows the user's credit value, three complaint counts and a description, fetched once by
 * creditPage when the screen loads. Two text views act as links: one opens WebViewActivity on a
 * rules page, the other opens CreditLogActivity with the deduction records. The request body is an
 * empty JSON object, so the result depends only on what the call service sends with it.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.CreditPageBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CreditPageActivity extends BaseActivity {

    TextView tvChaKan;
    TextView tvCredit;
    TextView tvCount1;
    TextView tvCount2;
    TextView tvCount3;
    TextView tvTimeName;
    TextView tvLog;
    TextView tvContent;

    /**
     * Read from the intent's "id" extra in initSetView, null if the extra is missing.
     */
    String id;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_credit_page;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvChaKan = findViewById(R.id.tv_chakan);
        tvCredit = findViewById(R.id.tv_credit);
        tvCount1 = findViewById(R.id.tv_count1);
        tvCount2 = findViewById(R.id.tv_count2);
        tvCount3 = findViewById(R.id.tv_count3);
        tvTimeName = findViewById(R.id.tv_time_name);
        tvLog = findViewById(R.id.tv_log);
        tvContent = findViewById(R.id.tv_content);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvChaKan.setOnClickListener(this);
        tvLog.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("信用值");

        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        creditPage();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Taps are told apart by comparing the clicked view with the stored fields.
        if (view == tvChaKan) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "详细规则");
            // WebViewActivity receives the page heading and the address as "title" and "url"
            // extras.
            intent.putExtra("url", "https://static.example/help/huozhuxyz.html");
            startActivity(intent);
        } else if (view == tvLog) {
            startActivity(new Intent(this, CreditLogActivity.class));
        }
    }

    private void creditPage() {
        JsonObject obj = new JsonObject();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), obj.toString());
        ActionHelp.getCallService(context)
                .creditPage(body)
                .enqueue(new ObjectCallBack<BaseCallModel<CreditPageBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<CreditPageBean> model) {
                        CreditPageBean data = model.data;
                        if (data != null) {
                            // Concatenating with "" turns the value into a String, which avoids
                            // TextView.setText(int) treating a number as a resource id.
                            tvCredit.setText("" + data.getCredit());
                            // The three counts get the same unit suffix and fill tvCount1 to
                            // tvCount3.
                            tvCount1.setText(data.getCommonlyComplaint() + "次");
                            tvCount2.setText(data.getHeavierComplaint() + "次");
                            tvCount3.setText(data.getSeriousComplaint() + "次");
                            tvTimeName.setText(data.getDesc());
                        }
                    }
                });

    }

}

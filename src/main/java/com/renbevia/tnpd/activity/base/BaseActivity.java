package com.renbevia.tnpd.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;

/**
 * Description: activity 基类
 * <p>
 * onCreate runs the hooks in this order: initPre, (inputMode), setContentView(getLayoutResId()),
 * initToolBar, initFindView, initListener, initSetView, initGetData.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * this activity
     */
    protected Context context;
    /**
     * 标题栏: 标题、右侧文字、右侧图片 (null when the layout has no title bar)
     */
    protected TextView tvTitle;
    protected TextView tvRight;
    protected ImageView ivRight;

    /**
     * Clicks of the title bar: back finishes, the right text or image goes to rightViewClick.
     */
    private final View.OnClickListener toolBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            } else {
                rightViewClick(v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initPre();
        inputMode();
        setContentView(getLayoutResId());
        initToolBar();
        initFindView();
        initListener();
        initSetView();
        initGetData();
        showToolBarRight();
    }

    /**
     * 设置布局之前 (e.g. window flags)
     */
    protected void initPre() {

    }

    /**
     * 软键盘模式: hidden when the screen opens, the window pans to keep the focused field
     * visible. Screens that want the system default override this with an empty body.
     */
    public void inputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 初始化标题栏 (layout/toolbar): back control, title, right text and right image.
     */
    protected void initToolBar() {
        View back = findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        if (back != null) {
            back.setOnClickListener(toolBarListener);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(toolBarListener);
            // a right text filled in later (e.g. once a request has answered) is shown as well
            tvRight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && tvRight.getVisibility() == View.GONE) {
                        tvRight.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (ivRight != null) {
            ivRight.setOnClickListener(toolBarListener);
        }
    }

    /**
     * The right text and image of the title bar are hidden in the layout; the ones the screen has
     * filled in its hooks are shown.
     */
    private void showToolBarRight() {
        if (tvRight != null && tvRight.getVisibility() == View.GONE && !TextUtils.isEmpty(tvRight.getText())) {
            tvRight.setVisibility(View.VISIBLE);
        }
        if (ivRight != null && ivRight.getVisibility() == View.GONE && ivRight.getDrawable() != null) {
            ivRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化findViewById
     */
    protected void initFindView() {

    }

    /**
     * 初始化监听
     */
    protected void initListener() {

    }

    /**
     * 设置view
     */
    protected void initSetView() {

    }

    /**
     * 获取数据
     */
    protected void initGetData() {

    }

    /**
     * 标题栏右侧文字或图片的点击
     */
    public void rightViewClick(View view) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 显示Toast信息
     */
    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取Activity的布局resId
     */
    public abstract int getLayoutResId();
}

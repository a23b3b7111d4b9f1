package com.renbevia.tnpd.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavik.mylib.BaseActivity;
import com.renbevia.tnpd.R;

/**
 * Base of the older screens. It adds the shared title bar (layout title_bar: fl_left holding
 * btn_left, tv_title, fl_right holding btn_right) to the loading dialog of mylib's BaseActivity.
 * Subclasses call setContentView first and then these methods; a layout without a title bar is
 * left alone.
 */
public class TnBaseActivity extends BaseActivity {

    /**
     * Makes the left area of the title bar close the screen.
     */
    public void initBackBtn() {
        View flLeft = findViewById(R.id.fl_left);
        if (flLeft != null) {
            flLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Sets the image of the left title button.
     */
    public void setLeftImg(int resId) {
        View btnLeft = findViewById(R.id.btn_left);
        if (btnLeft instanceof ImageView) {
            ((ImageView) btnLeft).setImageResource(resId);
        }
    }

    /**
     * Sets the image of the right title button and shows it.
     */
    public void setRightImg(int resId) {
        View btnRight = findViewById(R.id.btn_right);
        if (btnRight instanceof ImageView) {
            ((ImageView) btnRight).setImageResource(resId);
            btnRight.setVisibility(View.VISIBLE);
            View flRight = findViewById(R.id.fl_right);
            if (flRight != null) {
                flRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the title in the title bar's tv_title as well as on the window.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View tvTitle = findViewById(R.id.tv_title);
        if (tvTitle instanceof TextView) {
            ((TextView) tvTitle).setText(title);
        }
    }
}

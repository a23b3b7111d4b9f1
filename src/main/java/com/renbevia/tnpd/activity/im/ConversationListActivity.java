/*
 * Shows the conversation list layout under a fixed header title, with all other screen setup
 * coming from BaseActivity.
 */
package com.renbevia.tnpd.activity.im;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;

public class ConversationListActivity extends BaseActivity {


    public int getLayoutResId() {
        return R.layout.conversationlist;
    }

    public void initSetView(){
        super.initSetView();
        tvTitle.setText("消息");
    }



}

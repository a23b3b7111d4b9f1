/*
 * Opens one chat screen from the intent's URI. The targetId and title query parameters set the
 * header text, and the conversation fragment declared in the layout loses its input bar when
 * either value matches one of two fixed names.
 */
package com.renbevia.tnpd.activity.im;

import android.net.Uri;
import android.view.View;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationActivity extends BaseActivity {
    private String targetId;
    private String title;
    private ConversationFragment conversation;

    public int getLayoutResId() {
        return R.layout.conversation;
    }


    public void initSetView() {
        super.initSetView();
        Uri data = getIntent().getData();
        // Both parameters must be in the URI, because a missing one comes back as null and the
        // equals checks below call methods on it.
        targetId = data.getQueryParameter("targetId");
        title = data.getQueryParameter("title");
        tvTitle.setText(title);

        conversation = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);

        // system and broadcast conversations are read-only, so hide the input area
        if (title.equals("系统消息") || targetId.equals("系统消息") || title.equals("广播消息") || targetId.equals("广播消息")) {
            conversation.getView().findViewById(R.id.rc_extension).setVisibility(View.GONE);
        }
    }

}

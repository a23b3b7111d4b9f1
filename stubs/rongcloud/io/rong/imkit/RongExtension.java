/*
 * Stand-in for RongCloud IMKit's RongExtension (the SDK needs the maker's servers): a conversation's
 * input bar, built in code. A row with the input box, an emoticon button and a send button, and
 * under it the emoticon panel (hidden until the emoticon button is tapped) with one tab per
 * IEmoticonTab of the registered extension modules. Send appends a TextMessage to the
 * conversation through RongIM.sendMessage.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Only the input box, emoticon button, send button and emoticon panel are built here; the SDK's
 * input bar also has voice input and a plugin board, which this stub lacks.
 */
public class RongExtension extends LinearLayout {

    private final EditText input;
    private final LinearLayout panel;
    private final LinearLayout tabBar;
    private final FrameLayout pager;
    private final List<IEmoticonTab> tabs = new ArrayList<>();
    private final List<View> tabPages = new ArrayList<>();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private int selectedTab = -1;

    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        row.setPadding(pad, pad, pad, pad);
        input = new EditText(context);
        row.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView emoticonButton = new TextView(context);
        emoticonButton.setText("\u263A");
        emoticonButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emoticonButton.setPadding(pad, 0, pad, 0);
        emoticonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        row.addView(emoticonButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        row.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setVisibility(GONE);
        pager = new FrameLayout(context);
        panel.addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        panel.addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputEditText() {
        return input;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Binds the bar to a conversation: attaches the registered extension modules (a
     * DefaultExtensionModule when none is registered), then collects their emoticon tabs.
     */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        // The fallback module is added only to this call's copy of the list, so it is created anew
        // on each call and never registered; in the SDK the default module is registered at init,
        // and an app unregisters it to replace it.
        if (modules.isEmpty()) {
            modules.add(new DefaultExtensionModule());
        }
        tabs.clear();
        for (IExtensionModule module : modules) {
            module.onAttachedToExtension(this);
        }
        for (IExtensionModule module : modules) {
            List<IEmoticonTab> moduleTabs = module.getEmoticonTabs();
            if (moduleTabs != null) {
                tabs.addAll(moduleTabs);
            }
        }
        buildTabBar();
    }

    private void buildTabBar() {
        tabBar.removeAllViews();
        pager.removeAllViews();
        tabPages.clear();
        selectedTab = -1;
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            tabPages.add(null);
            ImageView icon = new ImageView(getContext());
            Drawable drawable = tabs.get(i).obtainTabDrawable(getContext());
            icon.setImageDrawable(drawable);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            tabBar.addView(icon, new LayoutParams(dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void togglePanel() {
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            return;
        }
        panel.setVisibility(VISIBLE);
        if (selectedTab < 0 && !tabs.isEmpty()) {
            selectTab(0);
        }
    }

    private void selectTab(int position) {
        View page = tabPages.get(position);
        if (page == null) {
            page = tabs.get(position).obtainTabPager(getContext());
            tabPages.set(position, page);
        }
        pager.removeAllViews();
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        pager.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setBackgroundColor(i == position ? Color.LTGRAY : Color.TRANSPARENT);
        }
        selectedTab = position;
        tabs.get(position).onTableSelected(position);
    }

    /** Sends the input box's text (if any) and clears it. */
    private void send() {
        String text = input.getText().toString();
        if (text.trim().length() == 0 || targetId == null) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
        input.setText("");
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

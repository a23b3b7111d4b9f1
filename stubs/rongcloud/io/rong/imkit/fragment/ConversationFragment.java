/*
 * Stand-in for RongCloud IMKit's ConversationFragment (the SDK needs the maker's servers): the chat
 * screen's content, built in code. It reads the conversation from its activity's intent data
 * (rong://<package>/conversation/<type>?targetId=..), lists the conversation's messages (texts,
 * oldest first) and shows the input bar (RongExtension) under them. The input bar's view id is
 * the app's id resource "rc_extension" when the app declares one, so the app can find and hide it.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import io.rong.imkit.MessageStore;
import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment implements MessageStore.Observer {

    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        if (data != null) {
            targetId = data.getQueryParameter("targetId");
            String typeName = data.getLastPathSegment();
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(typeName)) {
                    conversationType = type;
                }
            }
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(context);
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        RongExtension extension = new RongExtension(context);
        int id = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        if (id != 0) {
            extension.setId(id);
        }
        extension.setConversation(conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        showMessages();
        MessageStore.addObserver(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        MessageStore.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onChanged() {
        showMessages();
    }

    private void showMessages() {
        adapter.clear();
        for (Message message : MessageStore.getMessages(conversationType, targetId)) {
            if (message.getContent() instanceof TextMessage) {
                adapter.add(((TextMessage) message.getContent()).getContent());
            }
        }
        adapter.notifyDataSetChanged();
    }
}

/*
 * Stand-in for RongCloud IMKit's ConversationListFragment (the SDK needs the maker's servers): the
 * conversation list screen's content, built in code. It lists the in-memory conversations that
 * hold messages, of the types named in its activity's intent data
 * (rong://<package>/conversationlist?private=false&..; all types when none is named), each as
 * "title: last message"; tapping a private conversation opens it through RongIM.startPrivateChat.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.rong.imkit.MessageStore;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationListFragment extends Fragment implements MessageStore.Observer,
        AdapterView.OnItemClickListener {

    private final List<MessageStore.Chat> shown = new ArrayList<>();
    private Set<String> typeNames;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        if (data != null && data.isHierarchical()) {
            // Only the parameter names are used: a type whose value is true is still listed
            // conversation by conversation, where the SDK folds that type into one aggregated
            // entry.
            typeNames = data.getQueryParameterNames();
        }

        FrameLayout root = new FrameLayout(context);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);

        showChats();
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
        showChats();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageStore.Chat chat = shown.get(position);
        // Only private conversations open on a tap; the SDK's list opens a tapped conversation of
        // any type.
        if (chat.getType() == Conversation.ConversationType.PRIVATE) {
            RongIM.getInstance().startPrivateChat(getActivity(), chat.getTargetId(), chat.getTitle());
        }
    }

    private void showChats() {
        shown.clear();
        adapter.clear();
        for (MessageStore.Chat chat : MessageStore.getChats()) {
            if (typeNames != null && !typeNames.isEmpty() && !typeNames.contains(chat.getType().getName())) {
                continue;
            }
            List<Message> messages = chat.getMessages();
            if (messages.isEmpty()) {
                continue;
            }
            String last = "";
            if (messages.get(messages.size() - 1).getContent() instanceof TextMessage) {
                last = ((TextMessage) messages.get(messages.size() - 1).getContent()).getContent();
            }
            shown.add(chat);
            adapter.add(chat.getTitle() + ": " + last);
        }
        adapter.notifyDataSetChanged();
    }
}

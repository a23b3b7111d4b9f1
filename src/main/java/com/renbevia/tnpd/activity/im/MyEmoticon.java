/*
 * Adds a custom tab to the Rong input extension that lists eight fixed quick-reply phrases.
 * Tapping a row sends that phrase at once as a private text message to the stored target, without
 * going through the input field. The tab page, its adapter and the click handler all read the same
 * phrase list, so a row position maps straight to the phrase that is sent.
 */
package com.renbevia.tnpd.activity.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class MyEmoticon implements IEmoticonTab, AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter, so the insertion order below decides which text each clicked row
     * sends.
     */
    List<String> list;
    TextView editText;
    String targetId;

    /**
     * The input field and target id come from the extension module; the phrases are fixed per
     * instance in the order they are added.
     */
    public MyEmoticon(EditText editText, String targetId) {
        this.editText = editText;
        this.targetId = targetId;
        list = new ArrayList<>();
        list.add("麻烦您快一点,谢谢");
        list.add("快到了吗");
        list.add("请按时来提货");
        list.add("好的");
        list.add("货已备好");
        list.add("您的服务很到位，谢谢您");
        list.add("记得拍照回单传给我");
        list.add("记得把保险费支付给我");
    }

    @Override
    public Drawable obtainTabDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.xiaoxilv_n);
    }

    @Override
    public View obtainTabPager(Context context) {
        View myEmoticonView = View.inflate(context, R.layout.view_my_emoticon, null);
        ListView listView = (ListView) myEmoticonView.findViewById(R.id.lv_emoticon);
        listView.setAdapter(new LvEmoticonAdapter(context, list));
        listView.setOnItemClickListener(this);
        return myEmoticonView;
    }

    @Override
    public void onTableSelected(int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //构建消息内容 文本消息
        TextMessage textMessage = TextMessage.obtain(list.get(position));
        Message myMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);

        // The two nulls leave push content and push data unset, and all three callbacks are empty,
        // so the result of the send is not acted on here.
        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
                //消息成功存到本地数据库的回调
            }

            @Override
            public void onSuccess(Message message) {
                //消息通过网络发送成功的回调
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //消息发送失败的回调
            }
        });
    }


    /**
     * Plain list adapter that shows each phrase in one text view per row and reuses rows through a
     * view holder.
     */
    static class LvEmoticonAdapter extends BaseAdapter {

        List<String> list;
        LayoutInflater inflater;

        public LvEmoticonAdapter(Context context, List<String> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null or empty list; otherwise a position outside the list throws
            // from get.
            return list == null || list.size() == 0 ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the row's XML layout parameters are not
                // resolved against the list.
                convertView = inflater.inflate(R.layout.item_emoticon, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder in the tag, so the lookup by id runs
                // once per newly created row.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(list.get(position));
            return convertView;
        }

        static class ViewHolder {
            TextView tv;
        }
    }
}

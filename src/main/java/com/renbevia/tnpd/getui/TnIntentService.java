package com.renbevia.tnpd.getui;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevia.tnpd.App;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class TnIntentService extends GTIntentService {


    public TnIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // 收到透传消息
        byte[] payload = msg.getPayload();
        // A null payload is dropped. Otherwise the bytes are decoded with the platform default
        // charset.
        if (payload != null) {
            String data = new String(payload);
            // A PushBean's type (1 order pushed, 2 taken) is the message's what; other payloads
            // are the older generation's, which push/PushReceiver takes. Transparent messages are
            // the only thing this service forwards.
            PushBean pushBean;
            try {
                pushBean = new Gson().fromJson(data, PushBean.class);
            } catch (JsonSyntaxException e) {
                return;
            }
            if (pushBean != null) {
                sendMessage(data, pushBean.getType());
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

    // 接受到消息---返回消息
    private void sendMessage(String data, int what) {
        // The message comes from the shared pool, not a fresh allocation.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        App.sendMessage(msg);
    }
}

/*
 * Stand-in for Getui's GTTransmitMessage (the SDK needs the maker's push cloud): a pass-through
 * message, as PushManager.deliverTransmission hands it to the registered GTIntentService.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    /** The message body as sent (UTF-8 text from the stand-in's host). */
    public byte[] getPayload() {
        return payload;
    }
}

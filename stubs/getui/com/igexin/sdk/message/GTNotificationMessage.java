/*
 * Stand-in for Getui's GTNotificationMessage (the SDK needs the maker's push cloud): a notification
 * pushed by the cloud. Only named as a GTIntentService callback parameter; the stand-in sends none.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}

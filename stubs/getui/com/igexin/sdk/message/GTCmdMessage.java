/*
 * Stand-in for Getui's GTCmdMessage (the SDK needs the maker's push cloud): the result of a push
 * command. Only named as a GTIntentService callback parameter; the stand-in sends none.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}

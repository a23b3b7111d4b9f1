/*
 * Stand-in for RongCloud IMKit's IExtensionModule (the SDK needs the maker's servers): a plug-in of
 * the chat input bar (RongExtension). Register one with RongExtensionManager.
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;

public interface IExtensionModule {

    /** Not called by the stand-in (it has no app key). */
    void onInit(String appKey);

    /** Called after RongIM.connect succeeds, with the token. */
    void onConnect(String token);

    /** Called when a conversation's input bar is built, before getEmoticonTabs(). */
    void onAttachedToExtension(RongExtension extension);

    /** The module's tabs for the input bar's emoticon panel. */
    List<IEmoticonTab> getEmoticonTabs();

    /** Not called by the stand-in (nothing disconnects). */
    void onDisconnect();
}

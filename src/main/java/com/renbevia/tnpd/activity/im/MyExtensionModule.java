/*
 * Extends the default Rong extension module. It captures the input field and target id when
 * attached, then swaps the first default emoticon tab for a quick-reply tab built from those
 * values. getEmoticonTabs relies on onAttachedToExtension having run first, or the new tab gets
 * null values.
 */
package com.renbevia.tnpd.activity.im;

import android.widget.EditText;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {

    EditText editText;
    String targetId;

    @Override
    public void onInit(String s) {
        super.onInit(s);
    }

    @Override
    public void onConnect(String s) {
        super.onConnect(s);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
        // These fields feed getEmoticonTabs, and a later attach overwrites them.
        editText = extension.getInputEditText();
        targetId = extension.getTargetId();
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> emoticonTabs = super.getEmoticonTabs();
        // replace the first default tab with the quick-reply tab
        emoticonTabs.remove(0);
        MyEmoticon myEmoticon = new MyEmoticon(editText, targetId);
        emoticonTabs.add(myEmoticon);
        return emoticonTabs;
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }
}

/*
 * Stand-in for RongCloud IMLib's Conversation (the SDK needs the maker's servers): only the
 * conversation types.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    private Conversation() {
    }

    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        /** The lower-case name, as used in rong:// URIs and by startConversationList. */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}

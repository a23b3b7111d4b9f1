/*
 * Part of the RongCloud IMKit stand-in, with no counterpart in the SDK (whose messages live on the
 * maker's servers and in a local database): the conversations and their messages, kept in memory
 * for the life of the process. Used on the main thread only.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public final class MessageStore {

    /** Told whenever a conversation or message is added. */
    public interface Observer {
        void onChanged();
    }

    /** One conversation: its type, peer, title and messages (oldest first). */
    public static final class Chat {
        private final Conversation.ConversationType type;
        private final String targetId;
        private String title;
        private final List<Message> messages = new ArrayList<>();

        Chat(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
            this.title = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getTitle() {
            return title;
        }

        public List<Message> getMessages() {
            return new ArrayList<>(messages);
        }
    }

    private static final Map<String, Chat> CHATS = new LinkedHashMap<>();
    private static final List<Observer> OBSERVERS = new ArrayList<>();

    private MessageStore() {
    }

    /** Opens (if new) the conversation and sets its title. */
    static void open(Conversation.ConversationType type, String targetId, String title) {
        Chat chat = chat(type, targetId);
        if (title != null) {
            chat.title = title;
        }
        notifyObservers();
    }

    /** Appends a message to its conversation. */
    static void add(Message message) {
        chat(message.getConversationType(), message.getTargetId()).messages.add(message);
        notifyObservers();
    }

    /** The conversation's messages, oldest first (empty if there is none). */
    public static List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Chat chat = CHATS.get(key(type, targetId));
        return chat == null ? new ArrayList<Message>() : chat.getMessages();
    }

    /** All conversations, in the order they were opened. */
    public static List<Chat> getChats() {
        return new ArrayList<>(CHATS.values());
    }

    public static void addObserver(Observer observer) {
        OBSERVERS.add(observer);
    }

    public static void removeObserver(Observer observer) {
        OBSERVERS.remove(observer);
    }

    private static Chat chat(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Chat chat = CHATS.get(key);
        if (chat == null) {
            chat = new Chat(type, targetId);
            CHATS.put(key, chat);
        }
        return chat;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private static void notifyObservers() {
        for (Observer observer : new ArrayList<>(OBSERVERS)) {
            observer.onChanged();
        }
    }
}

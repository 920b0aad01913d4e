/*
 * Holds a ChatService, a chat identifier and a FriendlyNameCallback in an object that can be
 * registered as a MessagingDB observer.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

public class MessageRoute implements MessagingDB.Observer {
    public final ChatService chatService;
    public final String chat;
    public final ChatService.FriendlyNameCallback listener;

    public MessageRoute(ChatService chatService, String chat, ChatService.FriendlyNameCallback listener) {
        this.chatService = chatService;
        this.chat = chat;
        this.listener = listener;
    }
}

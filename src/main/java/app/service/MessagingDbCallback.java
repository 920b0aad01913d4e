/*
 * Pairs the chat service with a members callback for a messaging database call. It declares no
 * methods, so only the interface's defaults run.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

public class MessagingDbCallback implements MessagingDB.Callback {
    public final ChatService.MembersCallback listener;
    public final ChatService owner;

    public MessagingDbCallback(ChatService chatService, ChatService.MembersCallback listener2) {
        this.owner = chatService;
        this.listener = listener2;
    }
}

/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: the users of the in-memory chat service (ChatBackend) as
 * one client sees them, with the ones it follows.
 */
package com.twilio.chat;

import java.util.HashSet;
import java.util.Set;

public class Users {

    private final ChatClient client;
    private final Set<String> subscribed = new HashSet<>();

    Users(ChatClient client) {
        this.client = client;
    }

    User view(String identity) {
        return new User(client, identity);
    }

    boolean isSubscribed(String identity) {
        synchronized (subscribed) {
            return subscribed.contains(identity);
        }
    }

    public User getMyUser() {
        return view(client.identity);
    }

    /** The user, followed from now on: its updates reach the client listener. */
    public void getAndSubscribeUser(String identity, CallbackListener<? super User> listener) {
        if (identity == null) {
            ChatBackend.fail(listener, 50200, "User not found");
            return;
        }
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.INSTANCE.user(identity);
        }
        final User user = view(identity);
        boolean added;
        synchronized (subscribed) {
            added = subscribed.add(identity);
        }
        if (added) {
            client.emit(new ChatClient.Event() {
                @Override
                public void deliver(ChatClientListener listener) {
                    listener.onUserSubscribed(user);
                }
            });
        }
        ChatBackend.succeed(listener, user);
    }
}

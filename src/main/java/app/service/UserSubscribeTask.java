/*
 * Runs on the chat service's main handler after a user lookup. It subscribes to every returned
 * user id through the chat client. It then schedules a cleanup on the database executor with the
 * set of those ids, minus the service's own identity. Nothing happens if the chat client is null.
 */
package app.service;

import app.chat.db.UserCleanupTask;
import com.talvolia.messaging.twilio.TwilioUserBEO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSubscribeTask implements Runnable {
    public final TwilioUserCallback owner;
    public final TwilioUserBEO user;

    public UserSubscribeTask(TwilioUserCallback owner, TwilioUserBEO user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        if (this.owner.owner.chatClient == null) {
            return;
        }
        List<String> userIds = this.user.getUserIds();
        for (String user : userIds) {
            this.owner.owner.chatClient.getUsers().getAndSubscribeUser(user, null);
        }
        // Copying into a HashSet also collapses duplicate ids before the own identity is removed.
        Set<String> us = new HashSet(userIds);
        us.remove(this.owner.owner.identity);
        this.owner.owner.database.executor.execute(new UserCleanupTask(this.owner.owner.database, us));
    }
}

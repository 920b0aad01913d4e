/*
 * Applies a fetched Twilio token. Only a non-null, non-empty session token is stored on the chat
 * service, but the callback receives the ok flag and the raw token either way. With no callback
 * nothing happens, and the token is not stored either.
 */
package app.service;

import com.talvolia.messaging.twilio.TwilioToken;

public class TokenRefreshTask implements Runnable {
    public final ChatService.TokenRequest owner;
    public final TwilioToken token;

    public TokenRefreshTask(ChatService.TokenRequest owner, TwilioToken token) {
        this.owner  = owner;
        this.token  = token;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            String sessionToken = token.getSessionToken();
            boolean ok = (sessionToken != null) && (!sessionToken.isEmpty());

            if (ok) {
                owner.chatService.token = sessionToken;
            }

            owner.callback.onResult(ok, sessionToken);
        }
    }
}

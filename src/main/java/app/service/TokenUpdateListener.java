/*
 * Pushes a refreshed token to the existing chat client; a failed refresh or a missing client
 * leaves the client untouched.
 */
package app.service;

import com.mivaren.context.Diag;

public class TokenUpdateListener implements ChatService.TokenCallback {
    public final ChatService chatService;

    public TokenUpdateListener(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void onResult(boolean ok, String token) {
        if ((chatService.chatClient != null) && ok) {
            Diag.d("ChatService", "chatClient UpdateToken");
            chatService.chatClient.updateToken(token, null);
        }
    }
}

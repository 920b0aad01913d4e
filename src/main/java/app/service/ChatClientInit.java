/*
 * Turns the result of a token request into a ready chat client and settles every pending start
 * request on the service. On token success it creates a ChatClient with the token and the
 * service's client properties. When creation succeeds, the client is stored on the service, the
 * service becomes its listener, and each queued start callback gets true. A token failure or a
 * creation failure instead gives each queued callback false. In all three outcomes the queue is
 * emptied, so each callback is answered once.
 */
package app.service;

import android.content.Context;

import app.log.DiagLog;
import com.mivaren.context.Diag;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

public class ChatClientInit implements ChatService.TokenCallback {
    public final ChatService service;
    public final Context context;

    public ChatClientInit(ChatService service, Context context) {
        this.service = service;
        this.context = context;
    }

    /**
     * z tells whether the token request succeeded, and str is the token passed to
     * ChatClient.create.
     */
    public void onResult(boolean z, String str) {
        if (z) {
            Diag.d("ChatService", "getAccessToken onSuccess");
            ChatClient.setLogLevel(6);
            CallbackListener createListener = new CallbackListener() {
                public void onSuccess(Object obj) {
                    ChatClient chatClient = (ChatClient) obj;
                    Diag.d("ChatService", "ChatClient.create onSuccess");
                    // The client is stored and the listener attached before any start callback
                    // runs, so the callbacks already see service.chatClient set.
                    ChatClientInit.this.service.chatClient = chatClient;
                    chatClient.setListener(ChatClientInit.this.service);
                    for (ChatService.StartCallback startCallback : ChatClientInit.this.service.startListeners) {
                        if (startCallback != null) {
                            startCallback.onResult(true);
                        }
                    }
                    ChatClientInit.this.service.startListeners.clear();
                }

                public void onError(ErrorInfo errorInfo) {
                    Diag.d("ChatService", DiagLog.startBuilder("ChatClient.create onError: ").append(errorInfo.toString()).toString());
                    // Clearing service.token drops the token that failed to yield a client.
                    ChatClientInit.this.service.token = null;
                    for (ChatService.StartCallback startCallback : ChatClientInit.this.service.startListeners) {
                        if (startCallback != null) {
                            startCallback.onResult(false);
                        }
                    }
                    ChatClientInit.this.service.startListeners.clear();
                }
            };
            ChatClient.create(this.context.getApplicationContext(), str, this.service.clientProperties, createListener);
        } else {
            Diag.d("ChatService", "getAccessToken onError");
            for (ChatService.StartCallback startCallback : this.service.startListeners) {
                if (startCallback != null) {
                    startCallback.onResult(false);
                }
            }
            this.service.startListeners.clear();
        }
    }
}

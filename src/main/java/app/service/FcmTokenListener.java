package app.service;

import com.mivaren.context.Diag;
import com.twilio.chat.ChatClient;

public class FcmTokenListener implements c.e.a.c.m.e_2<String> {
    public final ChatService chatService;

    public FcmTokenListener(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void onComplete(c.e.a.c.m.j<String> task) {
        // When q() is false or m() is null, the result is only logged and nothing is registered.
        if (!task.q() || task.m() == null) {
            Diag.d("ChatService", "getInstanceId failed", task.l());
            return;
        }

        String fcmToken = task.m();

        ChatClient chatClient = chatService.chatClient;
        // Without a chat client the token is dropped, not kept for later.
        if (chatClient != null) {
            chatClient.registerFCMToken(fcmToken, null);
        }
    }
}

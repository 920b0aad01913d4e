package app.service;

import com.mivaren.context.Diag;
import com.twilio.chat.ChatClient;

public class FcmTokenListener implements com.google.android.gms.tasks.OnCompleteListener<String> {
    public final ChatService chatService;

    public FcmTokenListener(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<String> task) {
        // When the task failed or has no result, the result is only logged and nothing is registered.
        if (!task.isSuccessful() || task.getResult() == null) {
            Diag.d("ChatService", "getInstanceId failed", task.getException());
            return;
        }

        String fcmToken = task.getResult();

        ChatClient chatClient = chatService.chatClient;
        // Without a chat client the token is dropped, not kept for later.
        if (chatClient != null) {
            chatClient.registerFCMToken(fcmToken, null);
        }
    }
}

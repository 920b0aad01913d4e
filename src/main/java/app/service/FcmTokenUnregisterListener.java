package app.service;

import com.mivaren.context.Diag;

public class FcmTokenUnregisterListener implements com.google.android.gms.tasks.OnCompleteListener<String> {
    public final ChatService service;

    public FcmTokenUnregisterListener(ChatService service2) {
        this.service = service2;
    }

    public void onComplete(com.google.android.gms.tasks.Task<String> task) {
        // Only when task.isSuccessful() holds, task.getResult() is non-null and a client exists is the token
        // unregistered before shutdown and the client cleared. Every other case is logged,
        // including a missing client.
        if (task.isSuccessful() && task.getResult() != null && this.service.chatClient != null) {
            String str = task.getResult();
            this.service.chatClient.unregisterFCMToken(str, null);
            this.service.chatClient.shutdown();
            this.service.chatClient.removeListener();
            this.service.chatClient = null;
            return;
        }
        Exception exception = task.getException();
        Diag.d("ChatService", "getInstanceId failed", exception == null ? new Exception() : exception);
    }
}

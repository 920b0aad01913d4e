package app.service;

import com.mivaren.context.Diag;

public class FcmTokenListener2 implements c.e.a.c.m.e_2<String> {
    public final ChatService service;

    public FcmTokenListener2(ChatService service2) {
        this.service = service2;
    }

    public void onComplete(c.e.a.c.m.j<String> task) {
        // Only when task.q() holds, task.m() is non-null and a client exists is the token
        // unregistered before shutdown and the client cleared. Every other case is logged,
        // including a missing client.
        if (task.q() && task.m() != null && this.service.chatClient != null) {
            String str = task.m();
            this.service.chatClient.unregisterFCMToken(str, null);
            this.service.chatClient.shutdown();
            this.service.chatClient.removeListener();
            this.service.chatClient = null;
            return;
        }
        Exception exception = task.l();
        Diag.d("ChatService", "getInstanceId failed", exception == null ? new Exception() : exception);
    }
}

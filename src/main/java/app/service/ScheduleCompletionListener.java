/*
 * Listener for a schedule operation. On success it first passes the stored SID to the service's
 * taskRunner through setFirstName and only then signals the callback, so the callback runs after
 * that update; failures forward only the message.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class ScheduleCompletionListener implements CompletionListener {
    public final OrganizationService service;
    public final String sid;
    public final OrganizationService.VoidCallback callback;

    public ScheduleCompletionListener ( OrganizationService _service,
                                 String _sid,
                                 OrganizationService.VoidCallback _callback) {
        this.service = _service;
        this.sid = _sid;
        this.callback = _callback;
    }


    @Override
    public void OnFail(int code, String message) {
        if ( this.callback != null ) {
            this.callback.onFailure(message);
        }
    }

    @Override
    public void OnSuccess() {
        this.service.taskRunner.setFirstName ( this.sid );
        if ( this.callback != null ) {
            this.callback.onSuccess();
        }
    }
}

/*
 * Bundles the context, notification data and sound for one incoming chat notification in an object
 * typed as a ChatService.MembersCallback. All three fields are final and set once by the
 * constructor.
 */
package app.messaging.receiver;

import android.content.Context;

import app.core.SoundManager;
import app.service.ChatService;

import com.talvolia.messaging.twilio.TwilioNotificationReceiver;

public final class NotificationReceiverParams implements ChatService.MembersCallback {
    public final Context context;
    public final TwilioNotificationReceiver.NotificationData notificationData;
    public final SoundManager.SoundFile soundFile;

    public NotificationReceiverParams(Context context, TwilioNotificationReceiver.NotificationData data, SoundManager.SoundFile sound) {
        this.context = context;
        this.notificationData = data;
        this.soundFile = sound;
    }
}

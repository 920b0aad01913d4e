/*
 * Handles Firebase push messages and token refreshes. A message's data map takes two independent
 * paths. First, when the session has credentials and Wi-Fi or mobile data is up, a payload with a
 * channel SID becomes a notification, with an optional custom sound read from audioFile.
 * Announcements are notified directly, while channel messages go through a participant task queued
 * on the messaging database's executor. Second, a tlkit JSON entry is parsed as a duty status, and
 * an on-duty event triggers a schedule-override fetch. A new token is passed both to the chat
 * service's token listener and to Engine.SetPushToken.
 */
package com.talvolia.push;

import android.content.Context;

import app.chat.db.NotifyParticipantsRunnable;
import app.messaging.receiver.NotificationReceiverParams;
import app.model.DutyStatusHolder;
import app.service.ChatService;
import app.service.FcmTokenListener;
import app.service.MessagingDbCallback;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.core.SoundManager;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import java.util.Map;

import org.json.JSONObject;

public class FCMMessageService extends FirebaseMessagingService {

    static final String TAG = "FCMMessageService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String from = remoteMessage.getFrom();
        final Map<String, String> data = remoteMessage.getData();

        Diag.d(TAG, "onMessageReceived | From: " + from + " | Data: " + data);
        for (String key : data.keySet()) {
            String value = data.get(key);

        }

        ChatService chatService = (ChatService)ServiceFactory.getInstance(this)
                                        .getService(26);
        // The application context is used for the connectivity checks and is handed on to the
        // notification code.
        final Context context = getApplicationContext();
        boolean loggedIn = chatService.session.hasCredentials();
        boolean wifiConnected = chatService.connectivity.isWifiConnected(context);
        boolean mobileConnected = chatService.connectivity.isMobileConnected(context);
        // Without credentials, or with neither network type connected, the chat notification is
        // skipped entirely; the tlkit check below still runs.
        if (loggedIn && (wifiConnected || mobileConnected)) {

            remoteMessage.getData().toString();
            TwilioNotificationReceiver.NotificationData notifyData = null;
            Map<String, String> dataMap = remoteMessage.getData();
            if (dataMap != null) {
                notifyData = new TwilioNotificationReceiver.NotificationData(dataMap);
                // A data map without a channel SID is not treated as a chat notification, so
                // nothing further happens on this path.
                if (notifyData.channelSid == null)
                    notifyData = null;
            }

            if (notifyData != null) {
                Map<String, String> soundData = remoteMessage.getData();
                SoundManager.SoundFile soundFile;
                try {
                    // audioFile holds a JSON string. For example,
                    // {"android":{"url":"u","fileName":"f"}} gives SoundFile("u","f"), while an
                    // empty url or fileName gives no sound file.
                    String audioFile = soundData.get("audioFile");
                    if (audioFile != null) {
                        JSONObject androidAudio = new JSONObject(audioFile).getJSONObject("android");
                        String url = androidAudio.getString("url");
                        String fileName = androidAudio.getString("fileName");
                        if (url != null && fileName != null && !url.isEmpty() && !fileName.isEmpty()) {
                            soundFile = new SoundManager.SoundFile(url, fileName);
                        } else {
                            soundFile = null;
                        }
                    } else {
                        soundFile = null;
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // A parse failure, such as bad JSON or a missing android key, only drops the
                    // custom sound; the notification still goes ahead.
                    soundFile = null;
                }

                // Announcements skip the database and are notified immediately, with null as the
                // second argument.
                if (notifyData.isAnnouncement)
                    TwilioNotificationReceiver.downloadSoundAndNotify(context, null, notifyData, soundFile);
                else {
                    ChatService service = (ChatService)ServiceFactory.getInstance(context).getService(26);
                    String channelSid = notifyData.channelSid;
                    NotificationReceiverParams params = new NotificationReceiverParams(context, notifyData, soundFile);
                    MessagingDB messagingDb = service.database;
                    MessagingDbCallback callback = new MessagingDbCallback(service, params);
                    // The participant lookup is queued on the database's executor.
                    // MessagingDbCallback receives the params that carry the context, notification
                    // data and sound.
                    messagingDb.executor.execute(new NotifyParticipantsRunnable(messagingDb, callback, channelSid));
                }
            }
        }

        // This check runs for every message, regardless of login or connectivity.
        String gsonStr = remoteMessage.getData().get("tlkit");
        if (gsonStr != null) {
            Gson gson = new GsonBuilder().create();
            DutyStatusHolder statusHolder = gson.fromJson(gsonStr, DutyStatusHolder.class);
            // The fleet changed the driver's duty: the fetched overrides end in SCHEDULE_UPDATE.
            if (statusHolder != null && statusHolder.status == DutyStatusHolder.DutyStatus.ONDUTY_EVENT) {
                ((OrganizationService) ServiceFactory.getInstance(context).getService(2)).fetchScheduleOverrides(null);
            }
        }
    } //endof onMessageReceived

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // ChatService is looked up again here because this callback runs separately from message
        // handling.
        ServiceFactory serviceFactory =  ServiceFactory.getInstance(getApplicationContext());
        ChatService chatService = (ChatService)serviceFactory.getService(26);
        // The token from getToken reaches FcmTokenListener asynchronously, while s goes straight
        // to Engine below, so the two receive the token independently.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(chatService));
        // The outcome of the Engine update is only logged.
        Engine.SetPushToken(s, new CompletionListener() {
            @Override
            public void OnFail(int errorCode, String errMsg) {
                Diag.w(TAG, "Failed to update push token on ContextKit");
            }

            @Override
            public void OnSuccess() {
                Diag.d(TAG, "Updated push token on ContextKit");
            }
        });
    }

} //endof class FCMMessageService

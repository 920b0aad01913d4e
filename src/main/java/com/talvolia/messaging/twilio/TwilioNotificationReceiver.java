/*
 * Builds and posts Android system notifications for chat messages and announcements, keeping one
 * notification per conversation. A caller hands a NotificationData (which can be built from a
 * string map) to downloadSoundAndNotify. That method makes any custom sound available locally and
 * then calls showNotification. When the app is in the foreground, showNotification only plays the
 * sound; otherwise it picks or creates a notification channel, adds the entry to
 * pendingNotifications and posts an inbox-style notification tagged with the conversation id. A
 * conversation's pending list is cleared by cancelNotification or by the delete broadcast handled
 * in onReceive, and all of these hold the class-wide lock while touching the map.
 */
package com.talvolia.messaging.twilio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.core.SoundPlayer;
import app.core.SoundManager;
import app.sound.SoundDownloader;

import app.util.AppUtils;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.aaafoundation.fleet.R;

public class TwilioNotificationReceiver extends BroadcastReceiver {
    /**
     * Supplies the request codes for the PendingIntents below, so each posted notification gets
     * its own PendingIntent instead of updating the extras of an earlier one that used the same
     * code.
     */
    public static final Random random = new Random();
    /**
     * Entries not yet dismissed, keyed by conversation id (channelSid). It is read and written
     * only while holding the TwilioNotificationReceiver class lock, and it is emptied per
     * conversation on cancel or dismissal.
     */
    public static final HashMap<String, ArrayList<NotificationData>> pendingNotifications = new HashMap<>();

    /**
     * Makes sure the base announcement channel exists on Android 8.0 and up; below that nothing is
     * done. With forSilentNotification true it also creates the announcement group and puts the
     * channel in it; with false, a missing channel is created without a group.
     */
    public static void ensureAnnouncementChannel(Context context, boolean forSilentNotification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (forSilentNotification) {
                // create channel group that will be used for both regular and silent announcements
                NotificationChannel chatNewChannel = notificationManager.getNotificationChannel("announcement-channel-id");
                // A base channel found outside the group is deleted, so the block below recreates
                // it inside the group.
                if (chatNewChannel != null && !"announcement-group-id".equals(chatNewChannel.getGroup())) {
                    notificationManager.deleteNotificationChannel("announcement-channel-id");
                }
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("announcement-group-id", context.getText(R.string.announcement_notification_group_title)));
            }
            if  (notificationManager.getNotificationChannel("announcement-channel-id") == null) {
                // A grouped channel is labelled with the channel title, and an ungrouped one with
                // the group title.
                CharSequence channelName = context.getText(forSilentNotification ? R.string.announcement_notification_channel_title : R.string.announcement_notification_group_title );
                NotificationChannel newChannel = new NotificationChannel("announcement-channel-id",
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                newChannel.setShowBadge(true);
                if (forSilentNotification) {
                    newChannel.setGroup("announcement-group-id");
                }
                notificationManager.createNotificationChannel(newChannel);
            }
        }
    }

    /**
     * Returns the channel id to post an announcement on, creating the channel first if needed. On
     * 8.0 and up, a silent announcement or one without a sound goes to a silent channel of default
     * importance. One with a sound goes to a channel named after its file, or to the base channel
     * when the sound's URI is null. Below 8.0 the base id is returned.
     */
    public static String getAnnouncementChannelId(Context context, SoundManager.SoundFile notificationSound, boolean isSilent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
            if (isSilent || notificationSound == null) {
                // ensure channel exists
                String channelId = "announcement-channel-id-silent";
                ensureAnnouncementChannel(context, true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel newChannel = new NotificationChannel(channelId,
                            context.getText(R.string.announcement_silent_notification_channel_title),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    newChannel.setShowBadge(true);
                    // Having no sound on the channel is what makes it silent. The app can't change
                    // a channel's sound after creating it, so this setting lasts.
                    newChannel.setSound(null, null);
                    newChannel.setGroup("announcement-group-id");
                    notificationManager.createNotificationChannel(newChannel);
                }
                return channelId;
            } else {
                // ensure regular announcement channel / channel group exists
                ensureAnnouncementChannel(context, true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "announcement-channel-id";
                // Worked example: fileName "siren.mp3" loses its extension to become "siren" and
                // is capitalised to "Siren", giving channel id "announcement-channel-id-Siren"
                // shown as "Siren". A name without a dot keeps its full text, and an empty name
                // leaves the id ending in "-".
                String niceNotificationName = notificationSound.fileName;
                if (niceNotificationName != null && !niceNotificationName.isEmpty()) {
                    int lastDotPos = niceNotificationName.lastIndexOf(".");
                    if (lastDotPos >= 0 && lastDotPos < niceNotificationName.length()) {
                        niceNotificationName = niceNotificationName.substring(0, lastDotPos);
                    }
                }

                if (niceNotificationName != null && !niceNotificationName.isEmpty()) {
                    niceNotificationName = niceNotificationName.substring(0, 1).toUpperCase() + (niceNotificationName.length() > 1 ? niceNotificationName.substring(1) : "");
                }

                channelId += "-" + niceNotificationName;
                Uri notificationUri = notificationSound.getUri(context);
                if (notificationUri != null) {
                    // OREO and above: create a custom channel so we can use persistent per-channel sound setting
                    if (notificationManager.getNotificationChannel(channelId) == null) {
                        NotificationChannel newChannel = new NotificationChannel(channelId,
                                niceNotificationName,
                                NotificationManager.IMPORTANCE_HIGH);
                        newChannel.setShowBadge(true);
                        // Alarm usage sends the sound through the alarm stream rather than the
                        // notification stream.
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
                        newChannel.setSound(notificationUri, audioAttributes);
                        newChannel.setGroup("announcement-group-id");
                        notificationManager.createNotificationChannel(newChannel);
                    }
                    return channelId;
                } else {
                    // The sound file is not available locally, so the notification falls back to
                    // the base channel.
                    return "announcement-channel-id";
                }
            }
        }
        return  "announcement-channel-id";
    }

    /**
     * One notification entry. The map constructor fills body, channelSid, isAnnouncement and ttl.
     * isLocal and messageIndex keep their defaults (false and 0) unless they are set afterwards.
     */
    public static class NotificationData {
        public String body, channelSid;
        public boolean isAnnouncement;
        public long ttl; // expiry time in millis since the epoch; 0 means no expiration
        public boolean isLocal; // raised by the app itself, not pushed
        public long messageIndex;

        public NotificationData() {}

        /**
         * An entry is expired only when a ttl is set and is already past: ttl 1000 with the clock
         * at 2000 is expired, while ttl 0 never is.
         */
        public static boolean isExpired(NotificationData data) {
             return data.ttl > 0 && data.ttl < Calendar.getInstance().getTimeInMillis();
        }

        public NotificationData(Map<String, String> data) {
            int announcement = 0;
            try {
                // A missing or non-numeric "announcement" value throws here and leaves 0, so the
                // entry is treated as a chat message.
                announcement = Integer.parseInt(data.get("announcement"));
            } catch (Exception e) {}
            String sound = data.get("twi_sound");
            isAnnouncement = (announcement == 1);
            // Announcements take their text from "title" and chat messages from "twi_body"; either
            // value may be null.
            body = data.get(isAnnouncement ? "title" : "twi_body");
            channelSid = data.get("channel_sid");
            // Both spellings of the conversation key are accepted, with "channel_sid" preferred.
            if (channelSid == null) {
                channelSid = data.get("channelSid");
            }

            ttl = 0;
            try {
                // A missing or unparsable ttl leaves 0, meaning the entry never expires.
                ttl = Long.parseLong(data.get("ttl"));
            } catch (Exception e) {}
        }
    }

    /**
     * Shows the notification once its sound is available. With no sound file it shows at once with
     * the default sound. A file already stored locally (non-null URI) calls onDownloaded
     * synchronously. Otherwise a SoundDownloader fetches the file to its local path, with the
     * listener passed in through a SoundPlayer. A download error still shows the notification,
     * only without the custom sound.
     */
    public static void downloadSoundAndNotify(Context context, String title, NotificationData notification, SoundManager.SoundFile sf) {
        if (sf == null) {
            showNotification(context, title, notification, null);
        } else {
            SoundManager mgr = SoundManager.getInstance();
            SoundManager.SoundListener cb = new SoundManager.SoundListener() {
                @Override
                public void onError(String reason) {
                    Diag.v("TwilioNotification", "Sound notification download error: " + sf.fileName + " / " + reason);
                    showNotification(context, title, notification, null);
                }

                @Override
                public void onDownloaded(SoundManager.SoundFile downloadedFile) {
                    Diag.v("TwilioNotification", "Sound notification downloaded: " + sf.fileName);
                    showNotification(context, title, notification, downloadedFile);
                }
            };
            Uri soundUri = sf.getUri(context);
            if (soundUri != null) {
                Diag.d("SoundNotificationHelper", "File already downloaded: " + soundUri);
                cb.onDownloaded(sf);
            } else {
                SoundDownloader downloadTask = new SoundDownloader(context, sf.url, sf.getLocalPath(context), new SoundPlayer(mgr, cb, sf, context));
                // start the download only once
                synchronized (downloadTask) {
                    if (!downloadTask.started) {
                        downloadTask.started = true;
                        downloadTask.task.execute();
                    }
                }
            }
        }
    }

    /**
     * Posts or refreshes the notification for the entry's conversation. While the app is in the
     * foreground nothing is posted, and the downloaded sound is played unless the entry is
     * expired. Otherwise the entry joins its conversation's pending list, and a single
     * notification with tag conversationId and id 0 is posted, replacing any earlier one for that
     * conversation.
     */
    public static void showNotification(Context context, String title, NotificationData notification, SoundManager.SoundFile downloadedSound) {
        // if app is in the foreground, do not show a notification
        if (((BWApplication) context.getApplicationContext()).isInForeground()) {
            // play notification sound if any
            if (!NotificationData.isExpired(notification) && downloadedSound != null) {
                MediaPlayer mp = MediaPlayer.create(context, downloadedSound.getUri(context));
                if (mp != null) {
                    // The player releases itself when playback ends; if create returns null,
                    // nothing is played.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
            }
            return;
        }
        // The class lock guards pendingNotifications, which cancelNotification and onReceive also
        // change.
        synchronized (TwilioNotificationReceiver.class) {
            String conversationId = notification.channelSid;
            int notifId = 0;
            // When the title is null or empty, it is replaced by a default picked by notification
            // kind.
            if (AppUtils.isNullOrEmpty(title)) {
                title = context.getString(notification.isAnnouncement ? R.string.News: R.string.New_Conv);
            }

            // pick the notification channel and icon
            String channelId;
            int smallIcon;
            if (notification.isAnnouncement) {
                // create announcement group & channel in O and up
                ensureAnnouncementChannel(context,false);
                // Expired announcements are routed to the silent channel, because on 8.0 and up
                // the channel, not the builder, decides the sound.
                channelId = getAnnouncementChannelId(context,downloadedSound, NotificationData.isExpired(notification));
                smallIcon = R.drawable.ic_announcement;
            } else {
                channelId = "chat-channel-id";
                // create chat channel in O and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        NotificationChannel chatNewChannel = notificationManager.getNotificationChannel(channelId);
                        // The chat channel is created on first use, and later calls reuse it.
                        if (chatNewChannel == null) {
                            chatNewChannel = new NotificationChannel(channelId,
                                    context.getText(R.string.chat_notification_channel_title),
                                    NotificationManager.IMPORTANCE_HIGH);
                            chatNewChannel.setShowBadge(true);
                            notificationManager.createNotificationChannel(chatNewChannel);
                        }
                    }
                }
                smallIcon = R.drawable.ic_chat;
            }

            // collect the pending notifications of this conversation
            if (!pendingNotifications.containsKey(conversationId)) {
                pendingNotifications.put(conversationId, new ArrayList<NotificationData>());
            }
            ArrayList<NotificationData> notifications = pendingNotifications.get(conversationId);
            notifications.add(notification);
            // Counts feed setNumber: each pending entry counts as chat or announcement by its own
            // kind.
            int chatNotificationsCount = 0, announcementsNotificationsCount = 0;
            // The counts span every conversation. Suppose that after the add there are 3 chat
            // entries in conversation A and 1 announcement in conversation B: a chat notification
            // for A then shows the number 3.
            for (ArrayList<NotificationData> pending : pendingNotifications.values()) {
                for (NotificationData n : pending) {
                    if (n.isAnnouncement) {
                        announcementsNotificationsCount++;
                    } else {
                        chatNotificationsCount++;
                    }
                }
            }
            // create an inbox-style summary notification
            NotificationCompat.InboxStyle summaryNotification = new NotificationCompat.InboxStyle();
            summaryNotification.setBigContentTitle(title);
            int first;
            String simpleNotificationText;
            // At most the last five entries are listed. With 8 pending, first is 3, lines for
            // entries 3 to 7 are added and the summary reports 3 more. With 5 or fewer, all
            // entries are listed and there is no summary text.
            if (notifications.size() <= 5) {
                simpleNotificationText = null;
                summaryNotification.setSummaryText(simpleNotificationText);
                first = 0;
            } else {
                first = notifications.size() - 5;
                simpleNotificationText = context.getString(R.string.notifications_num_more, first);
                summaryNotification.setSummaryText(simpleNotificationText);
            }

            int cnt = first;
            for (; cnt<notifications.size(); cnt++) {
                NotificationData n = notifications.get(cnt);
                String txt = n.body;
                summaryNotification.addLine(txt);
            }
            // in case of a single line, we also use it as the simple notification body
            String simpleBody = notifications.size() == 1 ? notifications.get(0).body : context.getString(R.string.notifications_new_messages, notifications.size());

            NotificationCompat.Builder simpleNotification = new NotificationCompat.Builder(context, channelId);
            simpleNotification.setSmallIcon(smallIcon);
            simpleNotification.setContentTitle(title);
            simpleNotification.setContentText(simpleBody);
            simpleNotification.setAutoCancel(true);
            // The LED blinks in the primary colour, on for 100 ms and off for 1900 ms. Like the
            // priority and defaults below, this matters only below 8.0, where no channel settings
            // take over.
            simpleNotification.setLights(ContextCompat.getColor(context, R.color.primary1), 100, 1900);
            simpleNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
            simpleNotification.setStyle(summaryNotification);
            simpleNotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // set number of notifications of same type (chat or announcement)
            simpleNotification.setNumber(notification.isAnnouncement ? announcementsNotificationsCount : chatNotificationsCount);

            // expired notifications are shown without sound or vibration
            if (!NotificationData.isExpired(notification)) {
                // Without a downloaded sound, the system default sound and vibration are used.
                // With one, its local URI replaces the default sound and vibration stays at the
                // default.
                if (downloadedSound == null) {
                    simpleNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else {
                    simpleNotification.setDefaults(Notification.DEFAULT_VIBRATE);
                    simpleNotification.setSound(downloadedSound.getUri(context));
                }
            }
            Intent openConversationIntent = new Intent(context, LauncherActivity.class);
            // A local notification has no conversation: its tap opens the app at its first screen.
            if (!notification.isLocal) {
                openConversationIntent.putExtra("notif-conversation-id", conversationId);
            }
            if (notification.isAnnouncement) {
                openConversationIntent.putExtra("notif-announcement-id", true);
            }
            // FLAG_IMMUTABLE is added from API 31, where every PendingIntent must declare whether
            // it is mutable.
            simpleNotification.setContentIntent(PendingIntent.getActivity(context, random.nextInt(), openConversationIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
            // This delete intent is limited to this app's package and caught by onReceive. When
            // the user dismisses the notification, onReceive clears the conversation's pending
            // list, so the next message starts a fresh list.
            Intent cancelConversationIntent = new Intent("org.aaafoundation.fleet.CANCEL_NOTIFICATION");
            cancelConversationIntent.setPackage(context.getApplicationContext().getPackageName());
            cancelConversationIntent.putExtra("notif-conversation-id", conversationId);
            PendingIntent cancelation = PendingIntent.getBroadcast(context, random.nextInt(), cancelConversationIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            simpleNotification.setDeleteIntent(cancelation);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The pair of tag conversationId and id 0 must match the pair that cancelNotification
            // cancels.
            notificationManager.notify(conversationId,  notifId, simpleNotification.build());
        }
    }

    /**
     * Drops the conversation's pending entries and removes its posted notification, using the same
     * tag and id 0 as showNotification.
     */
    public static void cancelNotification(Context context, String conversationId) {
        synchronized (TwilioNotificationReceiver.class) {
            pendingNotifications.remove(conversationId);
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(conversationId, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !"org.aaafoundation.fleet.CANCEL_NOTIFICATION".equals(intent.getAction())) {
            return;
        }

        String conversationId = extras.getString("notif-conversation-id");
        synchronized (TwilioNotificationReceiver.class) {
            pendingNotifications.remove(conversationId);
        }
    }
}

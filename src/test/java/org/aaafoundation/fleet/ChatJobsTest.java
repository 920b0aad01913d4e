/*
 * Exercises chat, announcements, push notifications and alarm alerts end to end against a test
 * chat backend. The app's user is started through tabs(). A second chat account is created on the
 * backend and signed in with its own ChatClient, and conversations are made directly on
 * ChatBackend. Helpers wait by stepping or settling the screen driver, read the messaging database
 * with raw SQL, find fragments by type, feed simulated GPS fixes, and look up posted notifications
 * by tag. The bob field is set only by bobsApp(), so conversation() must be called after it. The
 * alarm tests switch monitoring to manual and start a trip before sending a fast fix.
 */
package org.aaafoundation.fleet;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.messages.AnnouncementsFragment;
import app.chat.messages.MessagesFragment;
import app.core.ThreadChecks;
import app.ui.TripsFragment;

import com.stfalcon.chatkit.messages.MessageInput;
import com.sun.net.httpserver.HttpServer;
import com.talvolia.activities.FleetsActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.activity.ConversationCreatorActivity;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatBackend;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import host.engine.EngineStore;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 53 to 59: chat session, conversations, messages, announcements, push and alarm alerts. */
public class ChatJobsTest extends HostTestBase {
    /** The chat identity of Bob. */
    private String bob;

    /** The chat identity of Ann, the app's user (a driver of the seeded fleet, chat on); tabs() starts her app, which starts the chat. */
    private String ann() {
        // The app user's chat identity is her backend account's consumer id, written as a string.
        return String.valueOf(backend().account("ann@example.com").consumerId);
    }

    /** Bob's own chat app: a chat contact on the backend, signed in to the chat service. */
    private ChatClient bobsApp() {
        // Adds the contact's account and keeps its consumer id in the bob field, which
        // conversation() later passes as the second member.
        bob = String.valueOf(backend().addAccount("bob@example.com", null, "pw-12345").consumerId);
        backend().account("bob@example.com").chatUser = true;
        // The token's middle part is a Base64url JSON payload that grants the contact's identity,
        // and ChatClient.create takes the whole string as its access token.
        String payload = "{\"grants\":{\"identity\":\"" + bob + "\"}}";
        ChatClient[] client = new ChatClient[1];
        ChatClient.create(app, "e30." + Base64.getUrlEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".x", null,
                new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(ChatClient result) {
                        client[0] = result;
                    }
                });
        // The client arrives through the callback, so the driver is stepped until it does. This
        // loop has no time limit.
        while (client[0] == null) {
            screens.step();
        }
        // Sets the display name that the later screen and notification checks look for.
        client[0].getUsers().getMyUser().setFriendlyName("Bob Stone", null);
        return client[0];
    }

    /** A conversation of Ann and Bob that the chat service holds; Bob's view of it. */
    private Channel conversation(ChatClient bobsApp) {
        // Creates the channel on the service with two empty leading arguments and both identities.
        // The bob field must already be set.
        String sid = ChatBackend.createChannel("", "", ann(), bob);
        // Gives the contact's client 300 ms to see the new subscription. findFirst().get() throws
        // if the channel is still missing.
        screens.settle(300);
        return bobsApp.getChannels().getSubscribedChannels().stream().filter(c -> c.getSid().equals(sid)).findFirst().get();
    }

    private List<Message> lastMessages(Channel channel) {
        Object[] got = new Object[1];
        // Asks for up to ten latest messages, which arrive through the callback.
        channel.getMessages().getLastMessages(10, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> result) {
                got[0] = result;
            }
        });
        // Returns whatever arrived within 100 ms, or null if the callback has not fired by then.
        screens.settle(100);
        return (List<Message>) got[0];
    }

    private String query(String sql) {
        StringBuilder out = new StringBuilder();
        // Each row becomes its columns joined by '|' and ended by ';'. For example, the columns
        // name and 1 give "name|1;", and an empty result gives "". try-with-resources closes the
        // cursor.
        try (Cursor c = MessagingDB.INSTANCE.query(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
                }
            }
        }
        return out.toString();
    }

    private <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first attached fragment of the type. get() throws if none is attached.
        return type.cast(((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().get());
    }

    private void drive(double speed) {
        // Builds a GPS fix at a fixed position with 5 m accuracy and the given speed in metres per
        // second. It is stamped now on both the wall clock and the elapsed-realtime clock, then
        // delivered through the shadow location manager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.61);
        fix.setLongitude(-122.33);
        fix.setSpeed((float) speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private Notification notification(String tag) {
        // Notifications are looked up by tag with id 0. The result is null when nothing is showing
        // under that tag.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 0);
    }

    @Test
    public void chatSessionStartsWithTheAppAndKeepsTheUser() {
        tabs().findViewById(R.id.layout_messages).performClick();
        until(ConversationsListActivity.class);
        // After a second of settling, the chat started by tabs() must have done three things:
        // flagged the user on the backend, stored her own user row as online, and registered a
        // push token.
        screens.settle(1000);
        assertTrue(backend().account("ann@example.com").chatUser);
        assertEquals("Ann Driver|1;", query("SELECT name, is_online FROM UserEntity WHERE is_me=1"));
        assertNotNull(ChatBackend.pushToken(ann()));
        // no conversation yet: the empty list links to the fleets, where an activation code goes
        TextView noTeam = screens.top().findViewById(R.id.text_view_no_team);
        ((Spanned) noTeam.getText()).getSpans(0, noTeam.length(), ClickableSpan.class)[0].onClick(noTeam);
        // Clicking the link span must open the fleets screen.
        until(FleetsActivity.class);
    }

    @Test
    public void conversationListShowsTheDialogAndOpensIt() {
        ChatClient bobsApp = bobsApp();
        Activity tabs = tabs();
        Channel bobs = conversation(bobsApp);
        bobs.getMessages().sendMessage(Message.options().withBody("Hi Ann"), null);
        tabs.findViewById(R.id.layout_messages).performClick();
        Activity list = until(ConversationsListActivity.class);
        screens.settle(1000);
        // A row shows the name and the last message on separate lines, hence the trailing
        // newlines.
        assertTrue(screens.text().contains("Bob Stone\n"));
        assertTrue(screens.text().contains("Hi Ann\n"));
        ((RecyclerView) list.findViewById(R.id.dialogsList)).getChildAt(0).performClick();
        // The clicked row must open the chat with the channel sid as its DIALOG_ID extra.
        assertEquals(bobs.getSid(), until(MessagesListActivity.class).getIntent().getStringExtra("DIALOG_ID"));
    }

    @Test
    public void newConversationWithAPickedDriver() {
        ChatClient bobsApp = bobsApp();
        tabs().findViewById(R.id.layout_messages).performClick();
        until(ConversationsListActivity.class);
        // The header's right button opens the conversation creator.
        screens.settle(1000).findViewById(R.id.header_right_button_frame).performClick();
        Activity creator = until(ConversationCreatorActivity.class);
        screens.settle(500);
        RecyclerView drivers = creator.findViewById(R.id.recycler_view);
        // Exactly one candidate row is listed. Picking it and pressing start must create a
        // two-member channel that the contact's client is subscribed to.
        assertEquals(1, drivers.getChildCount());
        drivers.getChildAt(0).performClick();
        creator.findViewById(R.id.button_start).performClick();
        String sid = until(MessagesListActivity.class).getIntent().getStringExtra("DIALOG_ID");
        screens.settle(300);
        // Index 0 is the new channel, because the contact had no other subscription.
        Channel created = bobsApp.getChannels().getSubscribedChannels().get(0);
        assertEquals(sid, created.getSid());
        assertEquals(2, created.getMembers().getMembersList().size());
    }

    @Test
    public void readSendTypeAndLeaveAConversation() {
        ChatClient bobsApp = bobsApp();
        tabs();
        Channel bobs = conversation(bobsApp);
        bobs.getMessages().sendMessage(Message.options().withBody("Hi Ann"), null);
        screens.settle(300);
        // Opens the conversation screen directly, with the sid as DIALOG_ID.
        Activity chat = screens.start(new Intent(app, MessagesListActivity.class).putExtra("DIALOG_ID", bobs.getSid()));
        screens.settle(1000);
        // The header shows the contact's name and online state above the message.
        assertTrue(screens.text().contains("Bob Stone\nonline\nHi Ann\n"));
        assertEquals(Long.valueOf(0), bobs.getMembers().getMembersList().get(0).getLastConsumedMessageIndex()); // Ann read it
        // Typing on the contact's side must show the typing line within 300 ms.
        bobs.typing();
        screens.settle(300);
        assertTrue(screens.text().contains("Bob Stone is typing"));
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("Hello Bob");
        input.getButton().performClick();
        screens.settle(500);
        assertTrue(screens.text().contains("Hello Bob\n"));
        // The reply is at index 1 because the contact's greeting holds index 0.
        assertEquals("Hello Bob", lastMessages(bobs).get(1).getMessageBody());
        // Ann did not create the conversation: deleting it leaves it
        chat.findViewById(R.id.header_right_button_frame).performClick();
        // Confirms the delete dialog.
        button(AlertDialog.BUTTON_POSITIVE);
        screens.settle(1000);
        assertTrue(chat.isFinishing());
        // The user leaves rather than destroys: the channel keeps one member, and the local
        // DialogEntity table ends up empty.
        assertEquals(1, bobs.getMembers().getMembersList().size());
        assertEquals("", query("SELECT id FROM DialogEntity"));
    }

    @Test
    public void deletingAConversationThatCannotBeFetchedShowsAnError() {
        ChatClient bobsApp = bobsApp();
        tabs();
        Channel bobs = conversation(bobsApp);
        Activity chat = screens.start(new Intent(app, MessagesListActivity.class).putExtra("DIALOG_ID", bobs.getSid()));
        screens.settle(1000);
        bobs.destroy(null); // gone from the server while Ann's screen shows it
        screens.settle(300);
        chat.findViewById(R.id.header_right_button_frame).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        screens.settle(1000);
        // On failure the screen stays open and a generic toast is shown.
        assertFalse(chat.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendLocationAndPicture() throws Exception {
        ChatClient bobsApp = bobsApp();
        tabs();
        Channel bobs = conversation(bobsApp);
        Activity chat = screens.start(new Intent(app, MessagesListActivity.class).putExtra("DIALOG_ID", bobs.getSid()));
        screens.settle(1000);
        MessagesFragment messages = fragment(chat, MessagesFragment.class);
        // A zero-speed fix gives the location button a current position to send.
        drive(0);
        chat.findViewById(R.id.attachmentButton).performClick();
        messages.attachmentHelper.locationButton.performClick();
        screens.settle(1000);
        // Writes a 64x48 PNG into the cache directory for the gallery result to point at.
        File picture = new File(app.getCacheDir(), "load.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grants storage read access so that picking from the gallery is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.attachmentButton).performClick();
        messages.attachmentHelper.galleryButton.performClick();
        screens.settle(100);
        // The gallery request is the last intent the driver recorded as leaving the app. Its
        // result, the picture's file uri, is fed back to the chat activity.
        Intent gallery = screens.outside.get(screens.outside.size() - 1);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        screens.settle(2000);
        List<Message> got = lastMessages(bobs);
        // The location goes out as JSON attributes with the fix's coordinates, and the picture
        // arrives as JPEG media even though a PNG was picked.
        assertEquals("{\"type\":\"location\",\"data\":{\"lat\":47.61,\"lng\":-122.33}}", got.get(0).getAttributes().toString());
        assertEquals("image/jpeg", got.get(1).getMedia().getType());
        // both show: the map snapshot and the picture
        RecyclerView rows = chat.findViewById(R.id.messagesList);
        assertTrue(((ImageView) rows.getChildAt(1).findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        ImageView shown = rows.getChildAt(0).findViewById(R.id.image);
        // Gives the picture up to 500 steps to load.
        for (int i = 0; i < 500 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            screens.step(); // the picture comes back from the chat service's media
        }
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void announcementsFromTheServer() {
        Activity tabs = tabs();
        // A channel named after the user's identity plus ":announcementChannel" is expected to
        // appear as the announcements header, titled News.
        String sid = ChatBackend.createChannel(ann() + ":announcementChannel", "News", ann());
        screens.settle(300);
        // Posted by "system" rather than by a member.
        ChatBackend.post(sid, "system", "Road closed on route 9");
        tabs.findViewById(R.id.layout_messages).performClick();
        Activity list = until(ConversationsListActivity.class);
        screens.settle(1000);
        View header = fragment(list, AnnouncementsFragment.class).getView();
        assertTrue(screens.text().contains("News and alerts\n"));
        // The header shows the latest announcement followed by an unread count of 1.
        assertTrue(screens.text().contains("Road closed on route 9\n1\n"));
        header.performClick();
        Activity news = until(AnnouncementsListActivity.class);
        screens.settle(1000);
        assertTrue(screens.text().contains("Road closed on route 9\n"));
        assertEquals(0, news.findViewById(R.id.input).getHeight()); // read only
        news.onBackPressed();
        screens.settle(1000);
        // Coming back after reading must hide the header's unread bubble.
        assertFalse(header.findViewById(R.id.dialogUnreadBubble).isShown());
    }

    @Test
    public void pushShowsANotificationThatOpensTheConversation() {
        ChatClient bobsApp = bobsApp();
        Activity tabs = tabs();
        String sid = conversation(bobsApp).getSid();
        // Push data as alternating keys and values: sender, channel sid and message body.
        String[] data = {"from", "chat-service", "channel_sid", sid, "twi_body", "Bob Stone: Are you near the depot?"};
        push(data);
        assertNull(notification(sid)); // the app shows: no notification
        tabs.finish(); // the app goes to the background
        screens.settle(100);
        push(data);
        Notification shown = notification(sid);
        // Chat pushes post on the chat notification channel, with the sender's name as the title
        // and the full body as the text.
        assertEquals("chat-channel-id", shown.getChannelId());
        assertEquals("Bob Stone", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob Stone: Are you near the depot?", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the conversation with its sid.
        screens.start(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(sid, until(MessagesListActivity.class).getIntent().getStringExtra("DIALOG_ID"));
    }

    @Test
    public void notificationsCountTheirKindAndNewsKeepsChatOnes() {
        ChatClient bobsApp = bobsApp();
        Activity tabs = tabs();
        String chat = conversation(bobsApp).getSid();
        String news = ChatBackend.createChannel(ann() + ":announcementChannel", "News", ann());
        screens.settle(300);
        tabs.finish();
        screens.settle(100);
        // Two chat pushes and one push marked by the "announcement" key. Notifications are tagged
        // by channel sid, and number counts the pushes per tag: 2 for the chat and 1 for the news.
        push("channel_sid", chat, "twi_body", "Bob Stone: third");
        push("channel_sid", chat, "twi_body", "Bob Stone: fourth");
        push("channel_sid", news, "announcement", "1", "title", "Road closed on route 9");
        assertEquals(2, notification(chat).number);
        Notification announcement = notification(news);
        assertEquals(1, announcement.number);
        screens.start(shadowOf(announcement.contentIntent).getSavedIntent());
        until(AnnouncementsListActivity.class);
        screens.settle(1000);
        assertNull(notification(news));
        assertEquals("Bob Stone: fourth", notification(chat).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
    }

    /** Ann starts a manual trip on the Trips tab, whose screen it returns. */
    private Activity manualTrip() {
        // Monitoring is set to manual before Trips is opened, so the start button begins the trip.
        ThreadChecks.setMonitoringState(ThreadChecks.MonitoringState.MANUAL);
        tabs().findViewById(R.id.layout_trips).performClick();
        TripsFragment trips = until(TripsActivity.class).tripsFragment;
        screens.settle(1000);
        trips.startButton.performClick();
        screens.settle(500);
        return trips.getActivity();
    }

    @Test
    public void speedingOnAManualTripRaisesAnAlarmNotification() {
        manualTrip().finish(); // the driver leaves the app and drives
        screens.settle(100);
        drive(35); // faster than the fleet's speeding rule, 31.3 m/s
        // Gives the alarm 1.1 s to be raised.
        screens.settle(1100);
        // The alarm notification is tagged AlarmChannelSid, not a conversation sid.
        Notification alarm = notification("AlarmChannelSid");
        assertEquals("Telematics alarm", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarm.extras.getString(Notification.EXTRA_TEXT).startsWith("Alarm Speeding was triggered by Speeding at "));
        Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
        // Unlike a chat notification, the tap carries no conversation id, so it leads to the tabs
        // and never to a conversation screen.
        assertFalse(tap.hasExtra("notif-conversation-id"));
        screens.start(tap);
        untilTabs();
        assertFalse(screens.settle(1000) instanceof MessagesListActivity);
    }

    @Test
    public void alarmWithASoundPlaysItFetchedWhileTheAppShows() throws Exception {
        byte[] siren = "RIFF siren".getBytes(StandardCharsets.UTF_8);
        // A local HTTP server on the loopback address and an ephemeral port serves the sound
        // bytes.
        HttpServer fleetFiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fleetFiles.createContext("/siren.wav", x -> {
            x.sendResponseHeaders(200, siren.length);
            x.getResponseBody().write(siren);
            x.close();
        });
        fleetFiles.start();
        // Points the engine's alarm audio at that server, so the alarm has to fetch the file
        // before playing it.
        EngineStore.alarmAudio = new JSONObject().put("url", "http://127.0.0.1:" + fleetFiles.getAddress().getPort() + "/siren.wav")
                .put("title", "siren.wav");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each media player as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try {
            manualTrip();
            drive(35);
            // Runs until the first player has a data source. The server is stopped afterwards even
            // if this fails.
            runUntil(() -> !players.isEmpty() && players.get(0).getDataSource() != null);
        } finally {
            fleetFiles.stop(0);
        }
        // The sound must be saved under files/sounds with its title as the file name, and played
        // through the FileProvider uri for that file.
        File fetched = new File(app.getFilesDir(), "sounds/siren.wav");
        assertArrayEquals(siren, Files.readAllBytes(fetched.toPath()));
        assertEquals(DataSource.toDataSource(app, FileProvider.getUriForFile(app, app.getPackageName() + ".file_provider", fetched)),
                players.get(0).getDataSource());
        // Either state passes, since a short clip may already have ended by the time of the check.
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(players.get(0).getState()));
        assertNull(notification("AlarmChannelSid")); // the app shows: no notification
    }
}

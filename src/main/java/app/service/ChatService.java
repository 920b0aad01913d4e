/*
 * Keeps a Twilio ChatClient connected for the signed-in user and mirrors its channels, members,
 * users and messages into the local Room database, which the observe methods expose as LiveData.
 * start and stop run their work on the main thread through mainHandler: start queues callers in
 * startListeners, and only the first queued caller requests a token and builds the client, while
 * stop answers every waiting caller with false. Client and channel listener callbacks turn SDK
 * objects into entities and hand them to tasks on the database executor. On a completed client
 * sync the service updates the user's friendly name and attributes, registers the user with the
 * backend and passes the subscribed channel sids to a dialog cleanup task. The token field caches
 * the last JWT, and requestToken reuses it until it is within five minutes of expiry.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomSQLiteQuery;

import app.cache.CacheEntry;
import app.cache.CacheItemState;
import app.cache.FileCache;
import app.callbacks.ContextCallbacks;
import app.chat.db.DialogByIdCallable;
import app.chat.db.ClearUnreadRunnable;
import app.chat.db.DatabaseCleanupRunnable;
import app.chat.db.DialogCleanupTask;
import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.DialogRefreshTask;
import app.chat.db.DialogSaveTask;
import app.chat.db.DialogUserDaoImpl;
import app.chat.db.DialogUserEntity;
import app.chat.db.DialogUserInsertTask;
import app.chat.db.DialogUserSaveTask;
import app.chat.db.LoadUsersTask;
import app.chat.db.IncrementUnreadRunnable;
import app.chat.db.InsertMessagesRunnable;
import app.chat.db.FirstMessageLoader;
import app.chat.db.Media;
import app.chat.db.MessageDaoImpl;
import app.chat.db.MessageEntity;
import app.chat.db.MessageItem;
import app.chat.db.UserDaoImpl;
import app.chat.db.UserEntity;
import app.chat.db.UserInsertIfAbsentTask;
import app.chat.db.UserListQuery;
import app.chat.db.UserUpsertTask;
import app.chat.db.UserDataAccess;
import app.core.UserSession;
import app.network.api.ApiClient;
import app.network.api.TwilioTokenCallAdapter;
import app.network.api.TwilioUserCallAdapter;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.util.AppUtils;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.Diag;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Members;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;
import com.twilio.chat.User;
import com.twilio.chat.UserDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatService implements AppService, ChatClientListener, ChannelListener, ContextCallbacks {

	/**
	 * Setup callback for a channel whose register forwards the sid to onSuccess and whose finish
	 * calls onError, so subclasses only implement those two methods.
	 */
	public abstract static class ChannelStateListener {
		public int pending = 0;
		public boolean failed = false;

		public abstract void onError();

		public abstract void onSuccess(String sid);

		/** Every member was added: the channel is ready. */
		public void register(String sid) {
			onSuccess(sid);
		}

		/** The channel could not be set up. */
		public void finish() {
			onError();
		}
	}

	public interface FriendlyNameCallback {
	}

	public interface AttributesCallback {
		void onError();
	}

	public interface MembersCallback {
	}

	public interface ResultCallback {
		void onError();

		void onSuccess();
	}

	private static final String TAG = "ChatService";

	/** Fields */
	public MessagingDB database;
	public Context context;
	/**
	 * Supplies the apiClient used both for token requests and for registering the chat user with
	 * the backend.
	 */
	public app.service.UserSession repository;
	/**
	 * Asked per context whether chat or announcements may be shown; start connects only if at
	 * least one is allowed.
	 */
	public SessionManager connectivity;
	/**
	 * Source of credentials, the consumer id used as chat identity, and the name fields, which are
	 * read while holding a lock on this object.
	 */
	public UserSession session;
	/**
	 * May be null, in which case getCachedFile returns null for every url.
	 */
	public FileCache fileCache;

	/** Runtime state */
	public String identity;
	/**
	 * Last JWT from the backend; cleared on token expiry events so that requestToken fetches a new
	 * one instead of reusing it.
	 */
	public String token;
	/**
	 * Non-null means connected: start answers true at once, and stop(false) shuts the client down
	 * and sets this back to null.
	 */
	public ChatClient chatClient;
	public final ChatClient.Properties clientProperties = new ChatClient.Properties.Builder().createProperties();

	/**
	 * Bound to the main looper, so start, stop and the network token results all run their bodies
	 * on the main thread.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Callers waiting for a connection in progress; may hold null entries when start is called
	 * without a listener, and stop skips those.
	 */
	public ArrayList<StartCallback> startListeners = new ArrayList<>();
	/**
	 * Per-dialog lists of friendly names currently typing, keyed by channel sid and filled lazily
	 * through observeTypingUsers.
	 */
	public HashMap<String, MutableLiveData<List<String>>> typingUsers;
	/**
	 * Per-sid state LiveData created by observeChannelState and removed by clearChannelState.
	 */
	public HashMap<String, MutableLiveData<CacheItemState>> channelStates;
	/**
	 * Per-sid state LiveData created by observeChannel and removed by clearUserState.
	 */
	public HashMap<String, MutableLiveData<CacheItemState>> userStates;
	/**
	 * The delayed StateResetTask scheduled by start(Context); each schedule first removes the
	 * previous one, so at most one is pending.
	 */
	public Runnable pendingRefresh;

	/** API */
	@Override
	public void start(Context context) {
		// Removing the earlier task first means repeated calls keep only the latest timer running.
		if (pendingRefresh != null) {
			mainHandler.removeCallbacks(pendingRefresh);
			pendingRefresh = null;
		}

		pendingRefresh = new StateResetTask(this);
		// 60000 ms, so the task fires one minute after the most recent start(Context) unless
		// stop(Context) removes it first.
		mainHandler.postDelayed(pendingRefresh, 60000);
	}

	@Override
	public void stop(Context context) {
		if (pendingRefresh != null) {
			mainHandler.removeCallbacks(pendingRefresh);
			pendingRefresh = null;
		}

		start(context, null);
	}

	public LiveData<DialogEntity> observeAnnouncement() {
		DialogDaoImpl dao = (DialogDaoImpl) database.getDialogDao();
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=1 LIMIT 1", 0);
		// Room's invalidation tracker re-runs the query whenever DialogEntity changes and pushes
		// the single announcement row, if any, to observers.
		return dao.database.getInvalidationTracker().createLiveData(new String[] { "DialogEntity" }, false, new DialogByIdCallable(dao, query));
	}

	/**
	 * Lists the members of one dialog by joining users to their membership rows; the result is
	 * re-queried when either table changes.
	 */
	public LiveData<List<UserEntity>> observeDialogUsers(String dialogSid) {
		DialogUserDaoImpl dao = (DialogUserDaoImpl) database.dialogUserDao();
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?", 1);
		if (dialogSid == null) {
			// A null sid binds SQL NULL, and a comparison with NULL through '=' matches no row, so
			// the list comes back empty.
			query.bindNull(1);
		} else {
			query.bindString(1, dialogSid);
		}
		return dao.__db.getInvalidationTracker().createLiveData(new String[] { "UserEntity", "DialogUserEntity" }, false, new LoadUsersTask(dao, query));
	}

	public LiveData<MessageItem> observeLatestMessage(String dialogSid) {
		MessageDaoImpl dao = (MessageDaoImpl) database.getMessageDao();
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC LIMIT 1", 1);
		if (dialogSid == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, dialogSid);
		}
		// The true argument runs the query inside a transaction, and UserEntity is watched
		// alongside MessageEntity so a user change also triggers a new load.
		return dao.database.getInvalidationTracker().createLiveData(new String[] { "UserEntity", "MessageEntity" }, true, new FirstMessageLoader((UserDataAccess) database.userDataAccess(), query));
	}

	/**
	 * Returns the cached file for a url, or null when there is no cache or no entry; the path is
	 * the cache directory path concatenated directly with the entry's file path.
	 */
	public File getCachedFile(String url) {
		if (fileCache != null) {
			CacheEntry entry = fileCache.getEntry(url);
			if (entry != null) {
				// Refresh the stored access time at most once a minute
				long currentTime = System.currentTimeMillis();
				// Example: an entry last touched 90,000 ms ago exceeds the 60,000 ms limit and
				// gets the current time, while one touched 30,000 ms ago is left unchanged.
				long fileAge = currentTime - entry.accessTime;
				if (fileAge > (60 * 1000)) {
					entry.accessTime = currentTime;
					// The updated entry is written back only if its key is still stored, so an
					// entry already removed from the preferences is not added again.
					if (fileCache.prefs.contains(entry.key)) {
						fileCache.prefs.edit().putString(entry.key, entry.toJson()).apply();
					}
				}

				return new File(fileCache.directory.getPath() + entry.getFilePath());
			}
		}

		return null;
	}

	/**
	 * Marks every message consumed on the server, zeroes the local unread count, cancels
	 * announcement notifications for the announcement channel, and cancels the channel's own
	 * notification even when the channel is not found.
	 */
	public void markChannelRead(String sid) {
		Channel channel = findChannel(sid);
		if (channel != null) {
			if (channel.getMessages() != null) {
				channel.getMessages().setAllMessagesConsumedWithResult(new CallbackListener<Long>() {

					@Override
					public void onSuccess(Long result) {
					}
				});

				// The unread reset runs on the database executor, apart from the server call whose
				// result is ignored.
				database.executor.execute(new ClearUnreadRunnable(database, sid));

				if (isAnnouncementChannel(channel.getUniqueName())) {
					// Cancel the shown announcements; a conversation's entries are all of one kind
					synchronized (TwilioNotificationReceiver.class) {
						for (String key : new ArrayList<>(TwilioNotificationReceiver.pendingNotifications.keySet())) {
							if (TwilioNotificationReceiver.pendingNotifications.get(key).get(0).isAnnouncement) {
								TwilioNotificationReceiver.cancelNotification(context, key);
							}
						}
					}
				}
			}
		}

		TwilioNotificationReceiver.cancelNotification(context, sid);
	}

	/**
	 * Connects at most once however many callers arrive; all of them are held in startListeners
	 * until the attempt ends.
	 */
	public void start(final Context context, final StartCallback listener) {
		Diag.d("ChatService", "start");

		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Already connected: the caller gets true at once and is not queued.
				if (chatClient != null) {
					if (listener != null) {
						listener.onResult(true);
					}
				} else {
					startListeners.add(listener);
					// Only the first waiting caller begins connecting. Example: three calls before
					// the client exists give list sizes 1, 2 and 3, and only the first requests a
					// token.
					if (startListeners.size() == 1) {
						Diag.d(TAG, "startInternal");

						boolean hasCredentials = session.hasCredentials();
						boolean showChat = connectivity.canShowChat(context);
						boolean showAnnouncements = connectivity.canShowAnnouncements(context);
						if (hasCredentials && (showChat || showAnnouncements)) {
							// The consumer id as a string becomes the chat identity, which member
							// checks and isAnnouncementChannel compare against.
							identity = String.valueOf(session.getConsumerId());
							requestToken(new ChatClientInit(ChatService.this, context));
						} else {
							// Without credentials or permission, stop(true) answers every queued
							// caller, this one included, with false.
							stop(true);
						}
					}
				}
			}
		});
	}

	/**
	 * Posted to the main thread like start, so it runs after any start work already posted.
	 */
	public void stop(final boolean deleteToken) {
		Diag.d("ChatService", "stop");

		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Cancel any outstanding start() requests
				for (StartCallback callback : startListeners) {
					if (callback != null) {
						callback.onResult(false);
					}
				}

				startListeners.clear();

				// With deleteToken only the push token lookup is started here; the shutdown
				// branch, which detaches and drops the client so the next start connects anew,
				// runs only when deleteToken is false.
				if (deleteToken) {
					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenUnregisterListener(ChatService.this));
				} else if (chatClient != null) {
					chatClient.shutdown();

					chatClient.removeListener();
					chatClient = null;
				}
			}
		});
	}

	/**
	 * stop is queued first, local data is wiped off the main thread, and identity and token are
	 * cleared so that the next start requests a fresh token.
	 */
	public void logout() {
		stop(true);

		database.executor.execute(new DatabaseCleanupRunnable(database));

		identity = null;
		token = null;
	}

	public LiveData<List<UserEntity>> observeUsers() {
		UserDaoImpl dao = (UserDaoImpl) database.getAttachmentDao();
		// Other people only: the current user and bots are left out, and the rows are sorted by
		// name.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE is_me=0 AND is_bot=0 ORDER BY name", 0);
		return dao.__db.getInvalidationTracker().createLiveData(new String[] { "UserEntity" }, false, new UserListQuery(dao, query));
	}

	public LiveData<List<String>> observeTypingUsers(String dialogSid) {
		// The first request creates the LiveData holding an empty list, so onTypingStarted has a
		// list to add to; later calls return the same instance.
		if (!typingUsers.containsKey(dialogSid)) {
			MutableLiveData<List<String>> state = new MutableLiveData<>();
			state.setValue(new ArrayList<>());
			typingUsers.put(dialogSid, state);
		}

		return typingUsers.get(dialogSid);
	}

	/**
	 * Marks the userStates entry as an error with zero bytes, posts it to observers still holding
	 * that LiveData, then drops it so the next observeChannel starts fresh. For an unknown sid the
	 * entry is created and removed at once.
	 */
	public void clearUserState(String sid) {
		MutableLiveData<CacheItemState> state = (MutableLiveData<CacheItemState>) observeChannel(sid);
		CacheItemState value = state.getValue();
		if (value != null) {
			value.bytesDone = 0L;
			value.bytesTotal = 0L;
			value.state = CacheItemState.State._error_;

			// postValue delivers the same mutated object asynchronously on the main thread.
			state.postValue(value);
		}

		userStates.remove(sid);
	}

	public LiveData<CacheItemState> observeChannel(String sid) {
		if (!userStates.containsKey(sid)) {
			MutableLiveData<CacheItemState> state = new MutableLiveData<>();
			state.setValue(new CacheItemState(sid));
			userStates.put(sid, state);
		}

		return userStates.get(sid);
	}

	public LiveData<CacheItemState> observeChannelState(String sid) {
		if (!channelStates.containsKey(sid)) {
			MutableLiveData<CacheItemState> state = new MutableLiveData<>();
			state.setValue(new CacheItemState(sid));
			channelStates.put(sid, state);
		}

		return channelStates.get(sid);
	}

	/**
	 * Same reset as clearUserState, applied to the channelStates map.
	 */
	public void clearChannelState(String sid) {
		MutableLiveData<CacheItemState> state = (MutableLiveData<CacheItemState>) observeChannelState(sid);
		CacheItemState value = state.getValue();
		if (value != null) {
			value.bytesDone = 0L;
			value.bytesTotal = 0L;
			value.state = CacheItemState.State._error_;

			state.postValue(value);
		}

		channelStates.remove(sid);
	}

	@Override
	public void onAddedToChannelNotification(String channel) {
	}

	@Override
	public void onChannelAdded(Channel channel) {
		channel.getSid();
		// Registers this service for the channel's message, member, typing and sync events.
		channel.addListener(this);
	}

	@Override
	public void onChannelDeleted(Channel channel) {
		channel.getSid();

		// Only the sid is handed to DialogRefreshTask; no channel data is read here.
		database.executor.execute(new DialogRefreshTask(database, channel.getSid()));
	}

	@Override
	public void onChannelInvited(Channel channel) {
		channel.getSid();
	}

	@Override
	public void onChannelJoined(Channel channel) {
		channel.getSid();
		// A joined channel gets the same listener as an added one.
		channel.addListener(this);
	}

	@Override
	public void onChannelSynchronizationChange(Channel channel) {
		channel.getSid();
	}

	@Override
	public void onChannelUpdated(Channel channel, Channel.UpdateReason reason) {
		switch (reason.ordinal()) {
		case 0:
			channel.getSid();
			break;
		case 1:
			channel.getSid();
			break;
		case 2:
			channel.getSid();
			break;
		case 3:
			channel.getSid();
			break;
		case 4:
			channel.getSid();
			break;
		case 5:
			channel.getSid();
			break;
		case 6:
			channel.getSid();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClientSynchronization(ChatClient.SynchronizationStatus status) {
		// Only COMPLETED starts the post-connect work; every other status is ignored.
		switch (status) {
		case COMPLETED:
			// Fetch the current push token...
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(this));

			// Make sure we have an updated user name and attributes...
			if (chatClient != null) {
				// Compared with the name built from the session below; the name and attribute
				// update is sent only when the two differ.
				String userFriendlyName = chatClient.getUsers().getMyUser().getFriendlyName();
				UserSession appSession = session;
				String sessionFriendlyName;
				// Both name fields are read while holding the session's lock, as the later reads
				// also do.
				synchronized (appSession) {
					String first = AppUtils.firstNonEmpty(appSession.firstName, "");
					String last = AppUtils.firstNonEmpty(appSession.lastName, "");
					// Friendly name rule: both names gives "first last", neither gives
					// the username, one gives just that one. Example: "Ann" and "" gives "Ann".
					if (!first.isEmpty() && !last.isEmpty()) {
						sessionFriendlyName = first + " " + last;
					} else if (first.isEmpty() && last.isEmpty()) {
						sessionFriendlyName = appSession.username;
					} else {
						sessionFriendlyName = first + last;
					}
				}
				if (!userFriendlyName.equals(sessionFriendlyName)) {
					chatClient.getUsers().getMyUser().setFriendlyName(sessionFriendlyName, new ChatStatusListener(this));

					String firstName;
					synchronized (session) {
						firstName = session.firstName;
					}
					String lastName;
					synchronized (session) {
						lastName = session.lastName;
					}
					String username = session.getUsername();

					JSONObject attributes = new JSONObject();

					// Null or empty values are left out. Example: first name "Ann", last name null
					// and username "ann1" give the keys firstname and username only.
					try {
						if (!AppUtils.isNullOrEmpty(firstName)) {
							attributes.put("firstname", firstName);
						}

						if (!AppUtils.isNullOrEmpty(lastName)) {
							attributes.put("lastname", lastName);
						}

						if (!AppUtils.isNullOrEmpty(username)) {
							attributes.put("username", username);
						}
					} catch (JSONException jex) {
						// Noop, no additional exception handling
					}

					chatClient.getUsers().getMyUser().setAttributes(attributes, new ChatNoOpListener(this));
				}
			}

			// Register the Twilio user with the backend...
			app.service.UserSession chatRepository = repository;
			// Backend registration runs on every completed sync, whether or not the name changed.
			TwilioUserCallback userCallback = new TwilioUserCallback(this);
			ApiClient apiClient = chatRepository.apiClient;
			apiClient.service.createTwilioUser(apiClient.authHeader()).enqueue(new TwilioUserCallAdapter(apiClient, userCallback));

			// Listen to all subscribed channels and clean up local dialogs against them...
			List<Channel> channels = chatClient.getChannels().getSubscribedChannels();

			// Sids of all subscribed channels, which DialogCleanupTask receives to reconcile the
			// local dialogs.
			HashSet<String> sidSet = new HashSet<String>();
			for (Channel channel : channels) {
				sidSet.add(channel.getSid());
				channel.addListener(this);
			}

			database.executor.execute(new DialogCleanupTask(database, sidSet));

			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionStateChange(ChatClient.ConnectionState state) {
		state.ordinal();
	}

	@Override
	public void onError(ErrorInfo errorInfo) {
		errorInfo.toString();
	}

	@Override
	public void onUserSubscribed(User user) {
		user.getFriendlyName();
		user.getIdentity();

		// A newly subscribed user is always stored, whatever its state.
		saveUser(user);
	}

	@Override
	public void onUserUnsubscribed(User user) {
		user.getFriendlyName();
		user.getIdentity();
	}

	@Override
	public void onUserUpdated(User user, User.UpdateReason reason) {
		switch (reason.ordinal()) {
		case 0:
			user.getFriendlyName();
			user.getIdentity();
			break;
		case 1:
			user.getFriendlyName();
			user.getIdentity();
			break;
		case 2:
			user.getFriendlyName();
			user.getIdentity();
			break;
		case 3:
			user.getFriendlyName();
			user.getIdentity();
			break;
		default:
			break;
		}

		// Only attribute, friendly name and online-status changes are stored; other reasons leave
		// the local row alone.
		if (reason == User.UpdateReason.ATTRIBUTES || reason == User.UpdateReason.FRIENDLY_NAME || reason == User.UpdateReason.REACHABILITY_ONLINE) {
			saveUser(user);
		}
	}

	@Override
	public void onMemberAdded(Member member) {
		// Records the membership locally, then subscribes to the member's user so its later
		// updates reach this listener.
		member.getIdentity();

		String sid = member.getChannel().getSid();

		DialogUserEntity dialogUser = new DialogUserEntity(sid, member.getIdentity());
		database.executor.execute(new DialogUserSaveTask(database, dialogUser));

		chatClient.getUsers().getAndSubscribeUser(member.getIdentity(), null);
	}

	@Override
	public void onMemberUpdated(Member member, Member.UpdateReason reason) {
	}

	@Override
	public void onMemberDeleted(Member member) {
		String sid = member.getChannel().getSid();
		// If the current user is the one removed, the whole dialog goes to DialogRefreshTask; for
		// anyone else that dialog and user pair is handed to DialogUserInsertTask.
		if (member.getIdentity().equals(identity)) {
			database.executor.execute(new DialogRefreshTask(database, sid));
		} else {
			DialogUserEntity dialogUser = new DialogUserEntity(sid, member.getIdentity());
			database.executor.execute(new DialogUserInsertTask(database, dialogUser));
		}
	}

	@Override
	public void onMessageAdded(Message message) {
		message.getChannel().getSid();

		// A message with no member outside the announcement channel yields an empty list, so
		// nothing is stored and the unread count stays as it is.
		List<MessageEntity> messageModels = toMessageModels(Collections.singletonList(message));
		if (!messageModels.isEmpty()) {
			database.executor.execute(new InsertMessagesRunnable(database, messageModels));
			// Queued after the insert on the same executor, so the count changes after the message
			// is written.
			database.executor.execute(new IncrementUnreadRunnable(database, message.getChannelSid()));
		}
	}

	@Override
	public void onMessageUpdated(Message message, Message.UpdateReason reason) {
	}

	@Override
	public void onMessageDeleted(Message message) {
	}

	@Override
	public void onSynchronizationChanged(Channel channel) {
		// Only a fully synchronized channel (ALL) is written locally: dialog row, member links,
		// placeholder users, notification level, unread count and the newest messages.
		switch (channel.getSynchronizationStatus()) {
		case ALL:
			// Ensure we have a full channel record in the local database...
			List<DialogUserEntity> dialogUserModels = new ArrayList<>();

			String sid = channel.getSid();
			// The announcement channel is stored with this flag set, and the dialog starts with a
			// count of 0.
			boolean archived = isAnnouncementChannel(channel.getUniqueName());
			// True when the current identity created the channel.
			boolean owner = channel.getCreatedBy().equals(identity);

			DialogEntity dialogEntity = new DialogEntity(sid, channel.getFriendlyName(), archived, 0, owner);

			Members members = channel.getMembers();
			// A missing members object is treated as an empty member list.
			List<Member> items = members != null ? members.getMembersList() : new ArrayList<>();

			Member self = null;
			for (Member item : items) {
				String userIdentity = item.getIdentity();
				if (userIdentity.equals(identity)) {
					self = item;
				}

				dialogUserModels.add(new DialogUserEntity(sid, userIdentity));

				// Make sure a local user record exists for each member...
				String entityIdentity = item.getIdentity();
				boolean me = entityIdentity.equals(identity);
				// A member counts as a bot when its attributes say so or when its identity is
				// "system".
				boolean bot = item.getAttributes().optBoolean("bot", false) || entityIdentity.equals("system");
				// Placeholder with an empty name and offline, passed to UserInsertIfAbsentTask;
				// saveUser later supplies the real name and online state.
				UserEntity userEntity = new UserEntity(entityIdentity, "", false, me, bot);
				database.executor.execute(new UserInsertIfAbsentTask(database, userEntity));

				// Ensure on-going reachability detection is enabled on each user...
				chatClient.getUsers().getAndSubscribeUser(userIdentity, null);
			}

			if (archived) {
				// The announcement channel is muted, and the "system" user is ensured, since
				// toMessageModels assigns that identity to announcement messages without a member.
				channel.setNotificationLevel(Channel.NotificationLevel.MUTED, null);

				UserEntity userEntity = new UserEntity("system", "", false, false, true);
				database.executor.execute(new UserInsertIfAbsentTask(database, userEntity));
			} else {
				channel.setNotificationLevel(Channel.NotificationLevel.DEFAULT, null);
			}

			database.executor.execute(new DialogSaveTask(database, dialogEntity, dialogUserModels));

			// Without a consumed index count all messages, otherwise only the unconsumed ones
			if (self != null && self.getLastConsumedMessageIndex() == null) {
				channel.getMessagesCount(new ChatCreateListener(this, sid));
			} else {
				channel.getUnconsumedMessagesCount(new ChatCountListener(this, sid));
			}

			Messages messages = channel.getMessages();
			if (messages != null) {
				// Loads the 20 newest messages, which ChatMessagesListener receives along with the
				// sid.
				messages.getLastMessages(20, new ChatMessagesListener(this, sid));
			}
			break;
		default:
			// Noop
			break;
		}
	}

	@Override
	public void onTypingEnded(Channel channel, Member member) {
		final String sid = channel.getSid();

		// The friendly name arrives asynchronously; unlike onTypingStarted this never creates a
		// list for a dialog nobody has observed.
		member.getUserDescriptor(new CallbackListener<UserDescriptor>() {

			@Override
			public void onSuccess(UserDescriptor result) {
				String typingName = result.getFriendlyName();
				if (!AppUtils.isNullOrEmpty(typingName) && typingUsers.containsKey(sid)) {
					MutableLiveData<List<String>> emitter = typingUsers.get(sid);
					if (emitter != null) {
						List<String> value = emitter.getValue();
						if (value != null) {
							if (value.contains(typingName)) {
								value.remove(typingName);
								// The same list instance is mutated and re-posted to observers.
								emitter.postValue(value);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onTypingStarted(Channel channel, Member member) {
		final String sid = channel.getSid();

		member.getUserDescriptor(new CallbackListener<UserDescriptor>() {

			@Override
			public void onSuccess(UserDescriptor result) {
				String typingName = result.getFriendlyName();
				if (!AppUtils.isNullOrEmpty(typingName)) {
					// observeTypingUsers creates the list when absent, so typing is recorded even
					// before any screen observes the dialog.
					MutableLiveData<List<String>> emitter = (MutableLiveData<List<String>>) observeTypingUsers(sid);
					if (emitter != null) {
						List<String> value = emitter.getValue();
						if (value != null) {
							// Duplicates are skipped, so a name appears at most once per dialog.
							if (!value.contains(typingName)) {
								value.add(typingName);
								emitter.postValue(value);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onNewMessageNotification(String channelSid, String sid, long messageIndex) {
	}

	@Override
	public void onNotificationFailed(ErrorInfo errorInfo) {
	}

	@Override
	public void onNotificationSubscribed() {
	}

	@Override
	public void onRemovedFromChannelNotification(String channel) {
	}

	@Override
	public void onInvitedToChannelNotification(String channel) {
	}

	@Override
	public void onTokenAboutToExpire() {
		// Clearing the token first makes requestToken skip its cache check and fetch a new one.
		token = null;
		requestToken(new TokenUpdateListener(this));
	}

	@Override
	public void onTokenExpired() {
		token = null;
		requestToken(new TokenUpdateListener(this));
	}

	public final void saveUser(User user) {
		String entityIdentity = user.getIdentity();
		boolean me = entityIdentity.equals(identity);
		// Unlike the member placeholders, bot comes here only from the "bot" attribute; the row is
		// upserted with name and online state.
		boolean bot = user.getAttributes().optBoolean("bot", false);
		UserEntity entity = new UserEntity(entityIdentity, user.getFriendlyName(), user.isOnline(), me, bot);
		database.executor.execute(new UserUpsertTask(database, entity));
	}

	/**
	 * Messages whose sender cannot be determined are dropped, and attributes that fail to parse
	 * become null instead of aborting the whole batch.
	 */
	public final List<MessageEntity> toMessageModels(List<Message> messages) {
		ArrayList<MessageEntity> messageModels = new ArrayList<>();

		for (final Message message : messages) {
			String username = null;
			Member member = message.getMember();
			if (member != null) {
				username = member.getIdentity();
			} else if (isAnnouncementChannel(message.getChannel().getUniqueName())) {
				username = "system"; // Automated system user...
			}

			if (!AppUtils.isNullOrEmpty(username)) {
				JSONObject attributes;
				try {
					attributes = message.getAttributes();
				} catch (JSONException jex) {
					attributes = null;
				}

				// The date is the creation time in epoch milliseconds, which observeLatestMessage
				// orders by.
				MessageEntity messageModel = new MessageEntity(message.getSid(), message.getChannelSid(), username, message.getDateCreatedAsDate().getTime(),
					message.getMessageIndex(), message.getMessageBody(), attributes);

				if (message.hasMedia()) {
					Message.Media info = message.getMedia();
					// Only messages with media get a Media record holding its sid, type, file name
					// and size.
					messageModel.media = new Media(info.getSid(), info.getType(), info.getFileName(), info.getSize());
				}

				messageModels.add(messageModel);
			}
		}

		return messageModels;
	}

	/**
	 * Linear scan of the subscribed channels; returns null when the client is not started or no
	 * sid matches.
	 */
	public final Channel findChannel(String sid) {
		if (chatClient == null) {
			return null;
		}

		List<Channel> channels = chatClient.getChannels().getSubscribedChannels();
		for (Channel channel : channels) {
			if (channel.getSid().equals(sid)) {
				return channel;
			}
		}

		return null;
	}

	public final boolean isAnnouncementChannel(String uniqueName) {
		// Example: identity "42" matches only the unique name "42:announcementChannel".
		return (identity + ":announcementChannel").equals(uniqueName);
	}

	/**
	 * Returns the cached token when it is still fresh enough, otherwise asks the backend and hands
	 * the answer to the callback.
	 */
	public final void requestToken(final TokenCallback callback) {
		if (token != null) {
			com.auth0.android.jwt.JWT jwtToken = new com.auth0.android.jwt.JWT(token);

			// Give ourselves five minutes to spare if we are about to not be valid anymore...
			if (jwtToken.getExpiresAt().getTime() > System.currentTimeMillis() + (5 * 60 * 1000)) {
				// The cached path answers synchronously on the calling thread, while the network
				// path answers on the main thread.
				callback.onResult(true, token);
				return;
			}
		}

		app.service.UserSession chatRepository = repository;
		ApiCallback apiCallback = new TokenRequest(this, callback) {

			@Override
			public void onFailure(ApiError apiError) {
				// Failure is reported on the main thread with a null token; a null callback is
				// tolerated here.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(false, null);
						}
					}
				});
			}

			@Override
			public void onSuccess(Object data) {
				TwilioToken twilioToken = (TwilioToken) data;
				// TokenRefreshTask receives this request object, which carries the service and the
				// caller's callback.
				mainHandler.post(new TokenRefreshTask(this, twilioToken));
			}
		};
		ApiClient apiClient = chatRepository.apiClient;
		TwilioTokenRequest request = new TwilioTokenRequest();
		apiClient.service.createTwilioToken(apiClient.authHeader(), request).enqueue(new TwilioTokenCallAdapter(apiClient, apiCallback));
	}

	/**
	 * The receiver currently registered by watchSettings, kept so the next call can unregister it.
	 */
	private BroadcastReceiver settingsReceiver;

	public interface SettingsCallback {
		void onChanged(boolean changed);
	}

	/**
	 * Reports every change of the device's location settings (a provider switched on or off).
	 */
	public void watchSettings(Context context, final SettingsCallback callback) {
		// A watch from an earlier engine start is replaced, so each change is reported once.
		if (settingsReceiver != null) {
			context.unregisterReceiver(settingsReceiver);
		}
		settingsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				// Every provider change reports true; the intent's contents are not inspected.
				callback.onChanged(true);
			}
		};
		context.registerReceiver(settingsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	public interface StartCallback {
		/**
		 * true once connected or already connected; false when stop answers before a connection
		 * exists.
		 */
		void onResult(boolean success);
	}

	public interface TokenCallback {
		/**
		 * On failure success is false and the token is null.
		 */
		void onResult(boolean success, String token);
	}

	/**
	 * The token request of requestToken: the service that stores the token and the caller's
	 * callback, both read by TokenRefreshTask.
	 */
	public abstract static class TokenRequest implements ApiCallback {
		public final ChatService chatService;
		public final TokenCallback callback;

		public TokenRequest(ChatService chatService, TokenCallback callback) {
			this.chatService = chatService;
			this.callback = callback;
		}
	}
}

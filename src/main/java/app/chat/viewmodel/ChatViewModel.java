/*
 * Presents one chat dialog to the screen as LiveData streams, all keyed by dialogId. Each new id
 * re-runs switchMaps that build Room queries over MessageEntity: the whole dialog, the messages
 * older than beforeDate and the messages newer than afterDate. Other switchMaps follow the
 * ChatService's typing users, dialog users and channel state. The older and newer queries wait,
 * through MediatorLiveData keys, until the id and the matching date are both set. submitMessage,
 * submitTyping and getOldMessages act on whatever dialogId holds when they are called.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.cache.CacheItemState;
import app.chat.db.DialogMessagesFetch;
import app.chat.db.DialogMessagesLoader;
import app.chat.db.DialogMessagesQuery;
import app.chat.db.LoadOlderMessagesRunnable;
import app.chat.db.MessageItem;
import app.chat.db.UserDataAccess;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.MessageCallback;
import app.service.MessageRoute;
import app.service.ServiceFactory;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.room.RoomSQLiteQuery;

import com.twilio.chat.Channel;
import com.twilio.chat.Message;

import java.util.Collections;
import java.util.List;

import org.aaafoundation.fleet.R;

public class ChatViewModel extends androidx.lifecycle.AndroidViewModel
{
	public LiveData<List<MessageItem>> latestMessages;
	public LiveData<List<MessageItem>> olderMessages;
	public LiveData<List<MessageItem>> newerMessages;
	public LiveData<String> typingText;
	public LiveData<String> onlineStatus;
	public ChatService repository;
	/**
	 * Driving input: when it changes, each observed derived stream switches to sources built for
	 * the new id.
	 */
	public MutableLiveData<String> dialogId = new MutableLiveData<>();
	public MutableLiveData<Long> beforeDate = new MutableLiveData<>();
	public MutableLiveData<Long> afterDate = new MutableLiveData<>();
	public LiveData<CacheItemState> dialogProfile;
	/** True while older messages are being fetched, so only one fetch runs at a time. */
	public boolean loading;


	public ChatViewModel (Application app)
	{
		super(app);

		// The cast assumes the factory returns a ChatService for this key; any other type throws
		// ClassCastException here.
		repository = (ChatService) ServiceFactory.getInstance(getApplication()).getService(26);

		// switchMap calls this for each new dialogId and follows only the LiveData it returned
		// last, so a dialog change drops the previous query.
		latestMessages = Transformations.switchMap(dialogId, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC", 1);
				// A null id binds SQL NULL, and dialog_id = NULL is never true, so the list comes
				// back empty rather than failing.
				if (dialogId == null) {
					query.bindNull(1);
				}
				else {
					query.bindString(1, dialogId);
				}
				// Room reruns DialogMessagesFetch whenever either named table is invalidated; the
				// true flag runs each computation inside a transaction.
				return dao.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesFetch(dao, query));
			}
		});

		// Pairs dialogId with beforeDate so one key changes when either does. Example: with
		// dialogId "d1" set and beforeDate still null, nothing is emitted; setting beforeDate to
		// 500 emits ("d1", 500), and olderMessages then queries date < 500.
		MediatorLiveData<MessageQuery> olderKey = new MediatorLiveData<>();
		olderKey.addSource(dialogId, new Observer()
		{
			@Override
			public void onChanged (Object value)
			{
				// Reads both current values instead of the observer argument, because either
				// source may fire first.
				String dialogId_ = dialogId.getValue();
				Long date = beforeDate.getValue();
				if (dialogId_ != null && date != null) {
					olderKey.setValue(new MessageQuery(dialogId_, date));
				}
			}
		});
		olderKey.addSource(beforeDate, new Observer()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_ = dialogId.getValue();
				Long date = beforeDate.getValue();
				if (dialogId_ != null && date != null) {
					olderKey.setValue(new MessageQuery(dialogId_, date));
				}
			}
		});
		olderMessages = Transformations.switchMap(olderKey, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				MessageQuery key = (MessageQuery) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				// Strict less-than leaves out a message dated exactly beforeDate; the page is
				// ordered newest first.
				RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date < ? ORDER BY date DESC", 2);
				if (key.dialogId == null) {
					query.bindNull(1);
				}
				else {
					query.bindString(1, key.dialogId);
				}
				query.bindLong(2, key.date);
				return dao.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesLoader(dao, query));
			}
		});

		MediatorLiveData<MessageQuery> newerKey = new MediatorLiveData<>();
		newerKey.addSource(dialogId, new Observer()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_1 = dialogId.getValue();
				Long date = afterDate.getValue();
				if (dialogId_1 != null && date != null) {
					newerKey.setValue(new MessageQuery(dialogId_1, date));
				}
			}
		});
		newerKey.addSource(afterDate, new Observer()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_ = dialogId.getValue();
				Long date = afterDate.getValue();
				if (dialogId_ != null && date != null) {
					newerKey.setValue(new MessageQuery(dialogId_, date));
				}
			}
		});
		newerMessages = Transformations.switchMap(newerKey, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				MessageQuery key = (MessageQuery) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date > ? ORDER BY date DESC", 2);
				if (key.dialogId == null) {
					query.bindNull(1);
				}
				else {
					query.bindString(1, key.dialogId);
				}
				query.bindLong(2, key.date);
				return dao.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesQuery(dao, query));
			}
		});

		// Follows the repository's typing-user list for the current dialog and turns it into a
		// single line of text.
		typingText = Transformations.map(Transformations.switchMap(dialogId, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeTypingUsers(dialogId);
			}
		}), new Function()
		{
			@Override
			public Object apply (Object value)
			{
				List<String> typingNames = (List<String>) value;
				String message = "";
				// A null or empty list gives the empty string; one name uses is_typing, two or
				// more use are_typing.
				if (typingNames != null && !typingNames.isEmpty()) {
					if (typingNames.size() == 1) {
						message = app.getString(R.string.is_typing, typingNames.get(0));
					}
					else {
						// Sorts the received list in place, in natural String order. Example:
						// [Sam, Ann, Lee] becomes "Ann, Lee, Sam".
						Collections.sort(typingNames);
						StringBuilder reduction = new StringBuilder();
						int N = typingNames.size();
						for (int i = 0; i < N; ++i) {
							reduction.append(typingNames.get(i));
							if (i != (N-1)) {
								reduction.append(", ");
							}
						}

						// The StringBuilder itself is the format argument, so formatting uses its
						// toString.
						message = app.getString(R.string.are_typing, reduction);
					}
				}

				return message;
			}
		});

		onlineStatus = Transformations.map(Transformations.switchMap(dialogId, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeDialogUsers(dialogId);
			}
		}), new Function()
		{
			@Override
			public Object apply (Object value)
			{
				List<UserEntity> users = (List<UserEntity>) value;
				String message = "";

				if (users != null && !users.isEmpty()) {

					// Starts at 1 to count this user, whose entry (me) the loop skips, then adds
					// each other user who is online.
					int onlineCount = 1;
					for (UserEntity user : users) {
						if (!user.me && user.online) {
							onlineCount++;
						}
					}

					if (users.size() == 1) {
						// a single participant gets no status text
					}
					else if (users.size() == 2) {
						// 1-1 dialog
						int msgId = onlineCount == 2 ? R.string.online : R.string.offline;
						// Two members: onlineCount 2 means the other person is online, and 1 means
						// offline.
						message = app.getString(msgId);
					}
					else if (onlineCount <= 1) {
						// A group with no other member online, e.g. 4 users all offline, leaves
						// onlineCount at 1.
						message = app.getString(R.string.all_offline);
					}
					else {
						// Shows how many other members are online: 4 users with 2 others online
						// give onlineCount 3 and the argument "2".
						message = app.getString(R.string.x_online, String.valueOf(onlineCount-1));
					}
				}

				return message;
			}
		});

		dialogProfile = Transformations.switchMap(dialogId, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeChannelState(dialogId);
			}
		});
	}

	/**
	 * Sends a text message to the current dialog. The callback hears the outcome; without a
	 * channel for the dialog it hears an error at once.
	 */
	public void submitMessage (String text, ResultCallback callback)
	{
		// Looks up the channel for dialogId at call time, so the text goes to whichever dialog is
		// set at that moment.
		Channel channel = repository.findChannel(dialogId.getValue());
		// Also bails out when the channel has no message list; nothing is sent in either case.
		if (channel == null || channel.getMessages() == null) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		// The send outcome comes back through MessageCallback, which is given a ResultForwarder
		// that skips a null callback.
		channel.getMessages().sendMessage(Message.options().withBody(text), new MessageCallback(repository, new ResultForwarder(this, callback)));
	}

	/**
	 * Tells the other members of the current dialog that this user is typing.
	 */
	public void submitTyping ()
	{
		Channel channel = repository.findChannel(dialogId.getValue());
		if (channel != null) {
			channel.typing();
		}
	}

	/**
	 * Fetches the page of messages older than the oldest one stored for the current dialog; they
	 * reach olderMessages through the database. The listener's view model is marked loading until
	 * the fetch ends.
	 */
	public void getOldMessages (Listener listener)
	{
		String id = dialogId.getValue();
		// Returns without telling the listener when a fetch is already running or no dialog is
		// set.
		if (loading || id == null) {
			return;
		}
		// Set before the work is queued, so a second call that arrives before the runnable starts
		// is ignored.
		loading = true;
		// The fetch runs on the database's executor; MessageRoute carries the dialog id and the
		// listener, wrapped in an EventForwarder.
		repository.database.executor.execute(new LoadOlderMessagesRunnable(repository.database, id, new MessageRoute(repository, id, new EventForwarder(this, listener))));
	}

	@Override
	public void onCleared ()
	{
		super.onCleared();
	}

	/**
	 * Query key for the older and newer streams: a dialog id and a date compared against
	 * MessageEntity.date.
	 */
	public static class MessageQuery
	{
		public String dialogId;
		public long date;

		public MessageQuery (String dialogId, long date)
		{
			this.dialogId = dialogId;
			this.date = date;
		}
	}

	public interface Listener
	{
	}

	/**
	 * Outcome of submitMessage: onError at once when there is no channel, otherwise whichever
	 * result the send reports.
	 */
	public interface ResultCallback
	{
		void onError ();

		void onSuccess ();
	}
}

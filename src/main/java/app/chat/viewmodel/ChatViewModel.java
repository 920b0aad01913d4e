package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.cache.CacheItemState;
import app.chat.db.DialogMessagesFetch;
import app.chat.db.DialogMessagesLoader;
import app.chat.db.DialogMessagesQuery;
import app.chat.db.MessageItem;
import app.chat.db.UserDataAccess;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.c.a.c.a_2;
import b.i.b.f_2;
import b.p.p;
import b.p.r;
import b.p.s;
import b.v.j;

import java.util.Collections;
import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Exposes message pages, typing text, online-status text and profile state for the dialog in
 * dialogId. Every stream is rebuilt from dialogId, so setting it again switches all of them.
 */
public class ChatViewModel extends b.p.a_2
{
	public LiveData<List<MessageItem>> latestMessages;
	public LiveData<List<MessageItem>> olderMessages;
	public LiveData<List<MessageItem>> newerMessages;
	public LiveData<String> typingText;
	public LiveData<String> onlineStatus;
	public ChatService repository;
	/**
	 * Inputs set by the screen. The older and newer pages stay empty until dialogId and the
	 * matching date both hold a value.
	 */
	public r<String> dialogId = new r<>();
	public r<Long> beforeDate = new r<>();
	public r<Long> afterDate = new r<>();
	public LiveData<CacheItemState> dialogProfile;


	public ChatViewModel (Application app)
	{
		super(app);

		// The cast expects id 26 to resolve to a ChatService. Any other type throws
		// ClassCastException here.
		repository = (ChatService) ServiceFactory.getInstance(this.a).getService(26);

		latestMessages = f_2.f0(dialogId, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				j query = j.z("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC", 1);
				// A null id is bound as SQL NULL. Since "= NULL" matches no row, the result is
				// then empty.
				if (dialogId == null) {
					query.K(1);
				}
				else {
					query.T(1, dialogId);
				}
				return dao.database.e.b(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesFetch(dao, query));
			}
		});

		// Combines dialogId and beforeDate into one key. A key is emitted only when both are
		// non-null, so no page is queried with a missing bound.
		p<MessageQuery> olderKey = new p<>();
		olderKey.l(dialogId, new s()
		{
			@Override
			public void onChanged (Object value)
			{
				// Reads both current values rather than the changed one. The key always pairs the
				// latest id with the latest date, whichever source changed last.
				String dialogId_ = dialogId.d();
				Long date = beforeDate.d();
				if (dialogId_ != null && date != null) {
					olderKey.k(new MessageQuery(dialogId_, date));
				}
			}
		});
		olderKey.l(beforeDate, new s()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_ = dialogId.d();
				Long date = beforeDate.d();
				if (dialogId_ != null && date != null) {
					olderKey.k(new MessageQuery(dialogId_, date));
				}
			}
		});
		olderMessages = f_2.f0(olderKey, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				MessageQuery key = (MessageQuery) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				// The strict "<" leaves out the message dated exactly beforeDate. Rows come newest
				// first.
				j query = j.z("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date < ? ORDER BY date DESC", 2);
				if (key.dialogId == null) {
					query.K(1);
				}
				else {
					query.T(1, key.dialogId);
				}
				// date is a primitive long. The null case was already filtered out when the key
				// was built.
				query.D(2, key.date);
				return dao.database.e.b(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesLoader(dao, query));
			}
		});

		// Same pairing as olderKey, but with afterDate.
		p<MessageQuery> newerKey = new p<>();
		newerKey.l(dialogId, new s()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_1 = dialogId.d();
				Long date = afterDate.d();
				if (dialogId_1 != null && date != null) {
					newerKey.k(new MessageQuery(dialogId_1, date));
				}
			}
		});
		newerKey.l(afterDate, new s()
		{
			@Override
			public void onChanged (Object value)
			{
				String dialogId_ = dialogId.d();
				Long date = afterDate.d();
				if (dialogId_ != null && date != null) {
					newerKey.k(new MessageQuery(dialogId_, date));
				}
			}
		});
		newerMessages = f_2.f0(newerKey, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				MessageQuery key = (MessageQuery) value;
				UserDataAccess dao = (UserDataAccess) repository.database.userDataAccess();
				// The strict ">" leaves out the message at afterDate. Rows here are also newest
				// first, not oldest first.
				j query = j.z("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date > ? ORDER BY date DESC", 2);
				if (key.dialogId == null) {
					query.K(1);
				}
				else {
					query.T(1, key.dialogId);
				}
				query.D(2, key.date);
				return dao.database.e.b(new String[]{"UserEntity", "MessageEntity"}, true, new DialogMessagesQuery(dao, query));
			}
		});

		typingText = f_2.J(f_2.f0(dialogId, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeTypingUsers(dialogId);
			}
		}), new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				List<String> typingNames = (List<String>) value;
				String message = "";
				// Null or empty lists give "", which hides the typing line.
				if (typingNames != null && !typingNames.isEmpty()) {
					if (typingNames.size() == 1) {
						message = app.getString(R.string.is_typing, typingNames.get(0));
					}
					else {
						// Sorts in place, so the list received from the repository is reordered.
						// Example: ["Zoe", "Ann"] gives "Ann, Zoe".
						Collections.sort(typingNames);
						StringBuilder reduction = new StringBuilder();
						int N = typingNames.size();
						for (int i = 0; i < N; ++i) {
							reduction.append(typingNames.get(i));
							if (i != (N-1)) {
								reduction.append(", ");
							}
						}

						message = app.getString(R.string.are_typing, reduction);
					}
				}

				return message;
			}
		});

		onlineStatus = f_2.J(f_2.f0(dialogId, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeDialogUsers(dialogId);
			}
		}), new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				List<UserEntity> users = (List<UserEntity>) value;
				String message = "";

				if (users != null && !users.isEmpty()) {

					// Starts at 1 to count the current user. Other users are counted only when
					// online and not "me".
					int onlineCount = 1;
					for (UserEntity user : users) {
						if (!user.me && user.online) {
							onlineCount++;
						}
					}

					// Example: me plus one online other gives 2, so the text is "online". If the
					// other is offline the count stays 1 and the text is "offline".
					if (users.size() == 1) {
						// a single participant gets no status text
					}
					else if (users.size() == 2) {
						// 1-1 dialog
						int msgId = onlineCount == 2 ? R.string.online : R.string.offline;
						message = app.getString(msgId);
					}
					else if (onlineCount <= 1) {
						message = app.getString(R.string.all_offline);
					}
					else {
						// Subtracts the current user. Example: four users with two others online
						// gives onlineCount 3, so "2" is shown.
						message = app.getString(R.string.x_online, String.valueOf(onlineCount-1));
					}
				}

				return message;
			}
		});

		dialogProfile = f_2.f0(dialogId, new a_2()
		{
			@Override
			public Object apply (Object value)
			{
				String dialogId = (String) value;
				return repository.observeChannelState(dialogId);
			}
		});
	}

	@Override
	public void onCleared ()
	{
		super.onCleared();
	}

	/**
	 * Key for one page request. date is primitive, so a key only exists once a date bound is set.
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
	 * Outcome of one service action, passed through ResultForwarder or ResultRelay.
	 */
	public interface ResultCallback
	{
		void onError ();

		void onSuccess ();
	}
}

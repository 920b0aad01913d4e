package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.DialogSnapshotCallable;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

/**
 * Dialog list for the inbox, ordered by most recent last message, plus a total unread count
 * derived from it.
 */
public class DialogUnreadCountViewModel extends androidx.lifecycle.AndroidViewModel
{
	public ChatService repository;
	public LiveData<List<DialogEntity>> dialogs;
	public LiveData<Integer> unreadCount;


	public DialogUnreadCountViewModel (Application application)
	{
		super(application);

		// The cast expects service id 26 to be a ChatService.
		repository = (ChatService) ServiceFactory.getInstance(getApplication()).getService(26);

		DialogDaoImpl dialogDao = (DialogDaoImpl) repository.database.getDialogDao();
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity ORDER BY last_message_date DESC", 0);
		dialogs = dialogDao.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new DialogSnapshotCallable(dialogDao, query));

		// Sums unreadCount over every dialog, and an empty list gives 0. Example: dialogs with 2,
		// 0 and 5 unread give 7.
		unreadCount = Transformations.map(dialogs, new Function()
		{
			@Override
			public Object apply (Object value)
			{
				int n = 0;
				for (DialogEntity dialog : (List<DialogEntity>) value) {
					n += dialog.unreadCount;
				}
				return n;
			}
		});
	}

	@Override
	public void onCleared ()
	{
		super.onCleared();
	}


}

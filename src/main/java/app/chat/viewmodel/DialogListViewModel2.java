package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.DialogSnapshotCallable;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.c.a.c.a_2;
import b.i.b.f_2;
import b.v.j;

import java.util.List;

/**
 * Dialog list for the inbox, ordered by most recent last message, plus a total unread count
 * derived from it.
 */
public class DialogListViewModel2 extends b.p.a_2
{
	public ChatService repository;
	public LiveData<List<DialogEntity>> dialogs;
	public LiveData<Integer> unreadCount;


	public DialogListViewModel2 (Application application)
	{
		super(application);

		// The cast expects service id 26 to be a ChatService.
		repository = (ChatService) ServiceFactory.getInstance(this.a).getService(26);

		DialogDaoImpl dialogDao = (DialogDaoImpl) repository.database.dialogDao();
		j query = j.z("SELECT * FROM DialogEntity ORDER BY last_message_date DESC", 0);
		dialogs = dialogDao.database.e.b(new String[]{"DialogEntity"}, false, new DialogSnapshotCallable(dialogDao, query));

		// Sums unreadCount over every dialog, and an empty list gives 0. Example: dialogs with 2,
		// 0 and 5 unread give 7.
		unreadCount = f_2.J(dialogs, new a_2()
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

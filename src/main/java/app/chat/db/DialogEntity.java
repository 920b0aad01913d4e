/*
 * Holds one dialog row (id, title, unread count, announcement and owner flags, latest message
 * time) and exposes it to the chat list through IDialog, whose name and unread count come straight
 * from title and unreadCount. joinNames builds a comma-separated participant string from a user
 * list.
 */
package app.chat.db;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Model, representing a user dialogue
 */
public class DialogEntity implements IDialog {
    public String id;
    public String title;
    public int unreadCount;
    public boolean announcement;
    public boolean owner;
    public long lastMessageDate;

    /**
     * Not a table column: the row mappers shown set only the other fields, leaving this list
     * empty.
     */
    public List<UserEntity> users;

    public DialogEntity(String id, String title, boolean announcement, int unreadCount, boolean owner) {
        this.id = id;
        this.title = title;
        this.announcement = announcement;
        this.unreadCount = unreadCount;
        this.owner = owner;
        this.users = new ArrayList<>();
        this.lastMessageDate = 0;
    }

    public static String joinNames(List<UserEntity> users) {
        if (users == null) {
            return "";
        }
        String result = "";
        // More than two users switches to shortName, so three users print short names while two
        // print display names; the current user contributes an empty name and no separator.
        boolean useShortName = users.size() > 2;
        for (UserEntity user : users) {
            String printedName = user.me ? "" : useShortName ? user.shortName : user.getDisplayName();
            if (!result.isEmpty()) {
                if (!printedName.isEmpty())
                    result += ", " + printedName;
            } else {
                result = printedName;
            }
        }
        return result;
    }

    @Override
    public List<UserEntity> getUsers() {
        return users;
    }

    /**
     * getLastMessage() and getDialogPhoto() always return null.
     */
    @Override
    public IMessage getLastMessage() {
        return null;
    }

    @Override
    public String getDialogPhoto() {
        return null;
    }

    @Override
    public String getDialogName() {
        return title;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}

/*
 * Holds one user's fields and exposes them as a chat-list user. The constructor derives initials
 * and a short name from the name, or from the id when the name is null or empty.
 */
package app.chat.db;

import java.util.Locale;

import com.stfalcon.chatkit.commons.models.IUser;
import app.util.AppUtils;

public class UserEntity implements IUser {

    public String id;
    public String name;
    public String avatarUrl;
    public String initials;
    public String shortName;
    public boolean online;
    public boolean me;
    public boolean bot;

    public UserEntity(String id, String name, boolean online, boolean me, boolean bot) {
        this.id = id;
        this.name = name;
        this.online = online;
        this.me = me;
        this.bot = bot;
        // Initials: first letter of the display name plus the first letter after its first space.
        String n = (AppUtils.isNullOrEmpty(name) ? id : name).trim();
        // Example: "blue fox" gives "b" plus "f", upper-cased with the default locale to "BF".
        // "blue" has no space and gives "B".
        String z = n.substring(0, 1);
        int i = n.indexOf(' ');
        // The range check requires a character after the space, and i > 0 skips a space at the
        // start.
        if (i > 0 && i < n.length() - 1)
            z += n.substring(i + 1, i + 2);
        initials = z.toUpperCase(Locale.getDefault());
        // Short name: the display name up to its first space.
        n = (AppUtils.isNullOrEmpty(name) ? id : name).trim();
        if (!AppUtils.isNullOrEmpty(n)) {
            i = n.indexOf(' ');
            // "blue fox" becomes "blue", while a name without a space is kept whole.
            if (i > 0 && i < n.length())
                n = n.substring(0, i);
        }
        shortName = n;
    }

    /**
     * Returns the id when the name is null or empty. The insert and update binders store this
     * value in the name column.
     */
    public String getDisplayName() {
        return AppUtils.isNullOrEmpty(name) ? id : name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAvatar() {
        return avatarUrl;
    }
}

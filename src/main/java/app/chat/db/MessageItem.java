package app.chat.db;

import java.util.Date;
import java.util.List;

import c.h.a.c.d.d_2;

/**
 * Adapts a message row and its users to the d_2 contract.
 */
public class MessageItem implements d_2, d_2.a_2 {

    public MessageEntity message;
    public List<UserEntity> users;

    public MessageItem() {
    }

    @Override
    public String b() {
        return message.text;
    }

    @Override
    public String d() {
        // Always null.
        return null;
    }

    @Override
    public Date c() {
        return new Date(message.date);
    }

    @Override
    public UserEntity a() {
        // Returns the first user, or null when the list is null or empty.
        if (users!=null && !users.isEmpty())
            return users.get(0);
        return null;
    }

    public boolean isImage() {
        Media media = message.media;
        // The prefix match is case-sensitive, so "IMAGE/png" is not an image.
        return media != null && media.mimeType.startsWith("image/");
    }
}

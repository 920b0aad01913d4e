package app.chat.db;

import java.util.Date;
import java.util.List;

import com.stfalcon.chatkit.commons.models.MessageContentType;

/**
 * Adapts a message row and its users to the chat list's message contract.
 */
public class MessageItem implements MessageContentType, MessageContentType.Image {

    /**
     * What a message shows, which picks its row holder: media that is an image, other media
     * (audio or any file), a location, a web link (MESSAGE_STREETVIEW), a list of files
     * (MESSAGE_CONTACT), or plain text. MESSAGE_VIDEO and MESSAGE_MAP are not given out.
     */
    public enum ItemType {
        MESSAGE_TEXT, MESSAGE_AUDIO, MESSAGE_FILE, MESSAGE_IMAGE, MESSAGE_VIDEO, MESSAGE_LOCATION, MESSAGE_MAP, MESSAGE_STREETVIEW, MESSAGE_CONTACT
    }

    public MessageEntity message;
    public List<UserEntity> users;

    public MessageItem() {
    }

    @Override
    public String getText() {
        return message.text;
    }

    @Override
    public String getImageUrl() {
        // Always null.
        return null;
    }

    @Override
    public Date getCreatedAt() {
        return new Date(message.date);
    }

    @Override
    public UserEntity getUser() {
        // Returns the first user, or null when the list is null or empty.
        if (users!=null && !users.isEmpty())
            return users.get(0);
        return null;
    }

    public boolean isImage() {
        Media media = message.media;
        // The prefix match is case-sensitive, so "IMAGE/png" is not an image.
        return media != null && media.mimeType != null && media.mimeType.startsWith("image/");
    }

    public ItemType getItemType() {
        if (message.media != null) {
            if (isImage()) {
                return ItemType.MESSAGE_IMAGE;
            }
            return message.media.mimeType != null && message.media.mimeType.startsWith("audio/") ? ItemType.MESSAGE_AUDIO : ItemType.MESSAGE_FILE;
        }
        if (message.location != null) {
            return ItemType.MESSAGE_LOCATION;
        }
        if (message.files != null) {
            return ItemType.MESSAGE_CONTACT;
        }
        if (message.link != null) {
            return ItemType.MESSAGE_STREETVIEW;
        }
        return ItemType.MESSAGE_TEXT;
    }
}

/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Which holder class and layout draw a message: text holders for incoming and outgoing text, and
 * registered content types, each chosen when its checker says the message has that content.
 * Holder classes have a (View, Object payload) constructor.
 */
public class MessageHolders {

    /** Says whether a message has the content of a registered type. */
    public interface ContentChecker<MESSAGE extends IMessage> {

        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static final class Config {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;

        Config(Class<? extends BaseMessageViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static final class ContentType {
        final byte type;
        final Config incoming;
        final Config outcoming;
        final ContentChecker checker;

        ContentType(byte type, Config incoming, Config outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    private Config incomingText;
    private Config outcomingText;
    private final List<ContentType> contentTypes = new ArrayList<>();
    /** view type to what it inflates */
    private final SparseArray<Config> viewTypes = new SparseArray<>();

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingText = new Config(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingText = new Config(holder, layout);
        return this;
    }

    public <MESSAGE extends IMessage> MessageHolders registerContentType(byte type,
            Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
            ContentChecker<MESSAGE> checker) {
        if (type == 0) {
            throw new IllegalArgumentException("content type 0 is text");
        }
        contentTypes.add(new ContentType(type, new Config(incomingHolder, incomingLayout),
                new Config(outcomingHolder, outcomingLayout), checker));
        return this;
    }

    /** Text is type 0; an outgoing message's view type is odd, an incoming one's even. */
    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        boolean outcoming = message.getUser() != null && message.getUser().getId() != null
                && message.getUser().getId().equals(senderId);
        // Unlike the library, there is no built-in image view type or date-header type: a message
        // with an image url is drawn as text unless a registered content type's checker claims it.
        Config config = outcoming ? outcomingText : incomingText;
        int type = 0;
        for (ContentType contentType : contentTypes) {
            if (contentType.checker.hasContentFor(message, contentType.type)) {
                type = contentType.type;
                config = outcoming ? contentType.outcoming : contentType.incoming;
                break;
            }
        }
        // The library marks outgoing view types by negating them; here they are odd instead, e.g.
        // content type 3 sent by the user gives 3 * 2 + 1 = 7.
        int viewType = type * 2 + (outcoming ? 1 : 0);
        viewTypes.put(viewType, config);
        return viewType;
    }

    BaseMessageViewHolder createViewHolder(ViewGroup parent, int viewType, Object payload) {
        Config config = viewTypes.get(viewType);
        if (config == null) {
            throw new IllegalStateException("No holder configured for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            // Only the (View, Object) constructor is tried; the library falls back to a (View)
            // constructor when that one is missing.
            Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view, payload);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + config.holder.getName(), e);
        }
    }

    /** The view of an id named in the app's resources, or null when the layout lacks it. */
    static <T extends View> T find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.<T>findViewById(id);
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }

    /** Text in a bubble (ids bubble, messageText), its time (messageTime). */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = find(itemView, "bubble");
            text = find(itemView, "messageText");
            time = find(itemView, "messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
        }
    }

    /** Text in a bubble, its time, and the sender's avatar (messageUserAvatar). */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends OutcomingTextMessageViewHolder<MESSAGE> {

        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            userAvatar = find(itemView, "messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            loadAvatar(imageLoader, userAvatar, message);
        }
    }

    /** An image (id image, with imageOverlay over it), its time, and the sender's avatar. */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected View imageOverlay;
        protected TextView time;
        protected ImageView userAvatar;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = find(itemView, "image");
            imageOverlay = find(itemView, "imageOverlay");
            time = find(itemView, "messageTime");
            userAvatar = find(itemView, "messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
            if (imageLoader != null && image != null && message.getImageUrl() != null) {
                // The holder's payload goes to the loader, where the library passes the result of
                // getPayloadForImageLoader, which is null by default.
                imageLoader.loadImage(image, message.getImageUrl(), payload);
            }
            loadAvatar(imageLoader, userAvatar, message);
        }
    }

    static void loadAvatar(ImageLoader imageLoader, ImageView userAvatar, IMessage message) {
        // When no avatar is loaded, the view keeps its visibility, whereas the library hides it.
        if (imageLoader != null && userAvatar != null && message.getUser() != null
                && message.getUser().getAvatar() != null && !message.getUser().getAvatar().isEmpty()) {
            imageLoader.loadImage(userAvatar, message.getUser().getAvatar(), null);
        }
    }
}

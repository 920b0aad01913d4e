/*
 * Outgoing variant of the media placeholder holder; construction and binding are delegated
 * unchanged to MessageMediaViewHolder.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.db.MessageItem;

public class MessageMediaOutcomingViewHolder extends MessageMediaViewHolder {

    public MessageMediaOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(final MessageItem messageItem) {
        super.onBind(messageItem);
    }

}

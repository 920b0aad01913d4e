/*
 * Outgoing image message row that keeps the base image binding unchanged and shows no sender
 * avatar.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.db.MessageItem;

public class MessageMediaImageOutcomingViewHolder extends MessageMediaImageViewHolder {

    public MessageMediaImageOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem messageItem) {
        super.onBind(messageItem);
    }
}

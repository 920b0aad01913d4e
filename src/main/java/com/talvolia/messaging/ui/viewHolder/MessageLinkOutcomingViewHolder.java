/*
 * Outgoing link message row that keeps the base link preview and its collapse rule as is, with no
 * avatar or texts.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.db.MessageItem;

public class MessageLinkOutcomingViewHolder extends MessageLinkViewHolder {

    public MessageLinkOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem messageItem) {
        super.onBind(messageItem);
    }
}

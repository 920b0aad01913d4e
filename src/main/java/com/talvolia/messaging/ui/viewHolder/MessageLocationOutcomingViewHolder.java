/*
 * Outgoing location message row that keeps the base map snapshot and corner shaping unchanged,
 * adding no avatar or texts.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.db.MessageItem;

public class MessageLocationOutcomingViewHolder extends MessageLocationViewHolder {

    public MessageLocationOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem messageItem) {
        super.onBind(messageItem);
    }
}

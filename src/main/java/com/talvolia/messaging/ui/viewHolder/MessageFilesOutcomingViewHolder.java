/*
 * Outgoing file message row that reuses the base attachment-strip binding as is, with no avatar,
 * title or description.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.db.MessageItem;

public class MessageFilesOutcomingViewHolder extends MessageFilesViewHolder {

    public MessageFilesOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}

/*
 * Message row that shows a message's files as a horizontal strip of attachments. The constructor
 * creates one adapter with an empty list and an open handler that opens the attachment's URL. Each
 * onBind parses the files JSON into attachments and swaps them into that same adapter.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AttachmentAdapter;
import app.chat.db.AttachmentListType;
import app.chat.db.FilesAttachment;
import app.chat.db.MessageItem;
import app.core.TypefaceCache;

import app.util.AppUtils;

import com.talvolia.datamodel.BWAttachment;
import com.google.gson.Gson;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.aaafoundation.fleet.R;

public class MessageFilesViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public RecyclerView filesRecyclerView;

    public MessageFilesViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        Typeface typeface = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");
        time.setTypeface(typeface);
        filesRecyclerView = (RecyclerView) itemView.findViewById(R.id.files_recycler_view);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The adapter starts empty and is only refilled by onBind, so the strip is blank until the
        // first bind.
        filesRecyclerView.setAdapter(new AttachmentAdapter(activity, new ArrayList<>(), false, 90, new AttachmentAdapter.AttachmentListener() {
            @Override
            public void onOpen(BWAttachment attachment) {
                AppUtils.openUrl(activity, attachment.getUrl());
            }

            @Override
            public void onDelete(BWAttachment attachment) {

            }
        }));
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        List<BWAttachment> attachmentItems;
        FilesAttachment filesAttachment = message.message.files;
        // A message without a files object stops here with NullPointerException before any
        // parsing.
        Objects.requireNonNull(filesAttachment);
        try {
            Gson gson = new Gson();
            // The list type comes from an AttachmentListType built on this files object, and any
            // exception while parsing leaves an empty strip instead of failing the bind.
            Type type = new AttachmentListType(filesAttachment).getType();
            attachmentItems = gson.fromJson(filesAttachment.filesJson, type);
        } catch (Exception e) {
            attachmentItems = new ArrayList<>();
        }

        AttachmentAdapter attachmentAdapter = (AttachmentAdapter) filesRecyclerView.getAdapter();
        // The whole list is replaced and notifyDataSetChanged redraws every item, since no diff is
        // computed.
        attachmentAdapter.attachments = attachmentItems;
        attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void finalize() {

    }
}

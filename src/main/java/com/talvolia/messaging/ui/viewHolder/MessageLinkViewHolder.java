/*
 * Message row that shows a link preview in a LinkView whose height depends on the link's report
 * flag. Both heights are computed once from screen density. Each onBind loads the URL and picks
 * one of them, and finalize cancels the view's loader.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.chat.db.LinkAttachment;
import app.chat.db.MessageItem;
import app.core.TypefaceCache;

import com.talvolia.view.LinkView;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.aaafoundation.fleet.R;

public class MessageLinkViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public LinkView linkView;
    public int expandedHeight;
    public int collapsedHeight;

    public MessageLinkViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Context context = itemView.getContext();
        Typeface typefaceRegular = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");
        time.setTypeface(typefaceRegular);
        linkView = (LinkView) itemView.findViewById(R.id.linkview);

        float density = context.getResources().getDisplayMetrics().density;
        // Converts 128 dp and 48 dp to pixels; at density 2 they are 256 and 96.
        expandedHeight = (int) (128.0F * density);
        collapsedHeight = (int) (density * 48.0F);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        LinkAttachment link = message.message.link;

        // The message must carry a link; a report link is loaded with the flag false and gets the
        // collapsed height.
        boolean collapse = link.report;
        linkView.load2(link.url, !collapse);

        int height = collapse ? collapsedHeight : expandedHeight;
        ViewGroup.LayoutParams layoutParams = linkView.getLayoutParams();
        layoutParams.height = height;
    }

    @Override
    public void finalize() {
        linkView.loader.cancel();
    }
}

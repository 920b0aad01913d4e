/*
 * Message row that shows a static map snapshot for a location message. The constructor sizes the
 * map from screen width and prepares a gray placeholder of that size. onBind shows the
 * placeholder, asks the hosting MapActivity to load a tile for the coordinates, and rounds the
 * image corners by whether the message is the current user's. When the context is not a
 * MapActivity, onBind does neither step.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.fleet.ui.MapActivity;
import app.chat.db.LocationAttachment;
import app.chat.db.MessageItem;
import app.messaging.dialog.holder.LocationBitmapTarget;
import app.map.request.SnapMapRequest;
import app.core.DelegatingDrawable;
import app.core.TypefaceCache;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import org.aaafoundation.fleet.R;

public class MessageLocationViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public DelegatingDrawable placeholderDrawable;
    public RoundedImageView imageView;
    public MapActivity mapHost;
    public int mapWidth;
    public int mapHeight;

    public MessageLocationViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        Typeface typefaceRegular = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(typefaceRegular);
        imageView = (RoundedImageView) itemView.findViewById(R.id.image_view);

        Context context = itemView.getContext();

        if (context instanceof MapActivity) {
            mapHost = (MapActivity) context;
        }

        double width = context.getResources().getDisplayMetrics().widthPixels;
        // The map takes 75% of the screen width with a 1.61 width-to-height ratio; at 1080 pixels
        // wide that is 810 by 503.
        mapWidth = (int) (width * 0.75);
        mapHeight = (int) (mapWidth / 1.61);
        placeholderDrawable = new DelegatingDrawable(ContextCompat.getDrawable(context, R.color.light_gray));
        placeholderDrawable.setBounds(0, 0, mapWidth, mapHeight);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        if (mapHost != null) {
            if (message != null) {
                LocationAttachment locationAttachment = message.message.location;
                double lat = locationAttachment.latitude;
                double lng = locationAttachment.longitude;
                imageView.setImageDrawable(placeholderDrawable);

                // a null request is passed on when the location or the size is unknown
                SnapMapRequest mapRequest = null;
                // A latitude or longitude of exactly zero is treated as unknown too, so no request
                // is built for points on the equator or prime meridian; loadTile is still called,
                // with null.
                if (lat != 0 && lng != 0 && mapHeight != 0 && mapWidth != 0) {
                    LocationBitmapTarget bitmapTarget = new LocationBitmapTarget(this);
                    mapRequest = new SnapMapRequest(lat, lng, mapWidth, mapHeight, bitmapTarget);
                }

                mapHost.loadTile(mapRequest);
            }
        }

        if (mapHost != null) {
            String userId = mapHost.getDataManager().identity;
            // A message counts as own when its user id equals the data manager's identity; own
            // messages get a square third corner, others a square fourth corner.
            boolean isOwn = message.getUser().id.equals(userId);
            imageView.setCorners(R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    isOwn ? 0 : R.dimen.message_bubble_corners_radius,
                    isOwn ? R.dimen.message_bubble_corners_radius : 0);
        }
    }

    @Override
    public void finalize() {

    }
}

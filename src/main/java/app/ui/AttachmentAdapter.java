/*
 * Shows a list of attachment records in a RecyclerView, one row each with a title and a preview
 * image. onCreateViewHolder inflates a row and forces its preview to a square of thumbSize pixels.
 * onBindViewHolder then fills the row from the list entry at that position: image URLs are loaded
 * through Picasso, and every other MIME type gets a fixed icon. Each view holder wires its preview
 * to an ItemSelectClickListener. Only when the adapter was built deletable does it also wire the
 * delete icon to an ItemActionClickListener. Both listeners receive the holder and this adapter.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolia.datamodel.BWAttachment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.aaafoundation.fleet.R;

public class AttachmentAdapter extends RecyclerView.Adapter
{
    public Context context;
    public Resources resources;
    /**
     * Radius in pixels of the rounded thumbnail corners, derived from 5 dp in the constructor.
     */
    public int cornerRadius;
    /**
     * Thumbnail edge in pixels, not dp: the constructor scales the dp value it is given.
     */
    public int thumbSize;
    public List<BWAttachment> attachments;
    /**
     * Read only when a view holder is built, so changing it later affects only rows created
     * afterwards.
     */
    public boolean deletable;
    public AttachmentListener listener;

    public AttachmentAdapter(Context context, List<BWAttachment> attachments, boolean deletable, int thumbSize, AttachmentListener listener)
    {
        this.context = context;
        this.resources = context.getResources();
        this.attachments = attachments;
        this.listener = listener;
        this.deletable = deletable;

        // Converts dp to px with the screen density, truncating: at density 2.75 a thumbSize of 60
        // becomes 165 px, and the 5 dp corner becomes 13 px (13.75 cut down).
        final float density = resources.getDisplayMetrics().density;
        this.thumbSize = (int)(((float)thumbSize) * density);
        this.cornerRadius = (int)(5.0f * density);
    }

    @Override
    public int getItemCount()
    {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;

        BWAttachment attachment = attachments.get(position);
        viewHolder.attachment = attachment;
        // Cancels any Picasso load still aimed at this recycled preview, so a slow earlier image
        // cannot land on a row that now shows a different attachment.
        Picasso.with(this.context).cancelRequest(viewHolder.previewView);

        String url = attachment.getUrl();
        // With no URL, the title is set and the preview is reset to the generic icon, so nothing from a previous
        // binding of this recycled view remains.
        if (url == null || url.isEmpty()) {
            viewHolder.titleView.setText(attachment.getTitle());
            viewHolder.previewView.setImageResource(R.drawable.ic_file_generic);
            return;
        }

        // MIME prefixes are tested in order and the first match picks the preview. Images are
        // fetched from the URL, resized and centre-cropped to a thumbSize square with rounded
        // corners, and show the image icon until loading ends. Every other type gets a static
        // icon. getMimeType must be non-null here, since startsWith is called on it.
        if (attachment.getMimeType().startsWith("image/")) {
            viewHolder.titleView.setText(attachment.getTitle());
            RequestCreator requestCreator = Picasso.with(this.context).load(url);
            requestCreator.resize(thumbSize, thumbSize).centerCrop()
                    .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(cornerRadius, 0))
                    .placeholder(R.drawable.ic_file_image)
                    .into(viewHolder.previewView);
        } else if (attachment.getMimeType().startsWith("audio/")) {
            viewHolder.titleView.setText(attachment.getTitle());
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_audio);
            viewHolder.previewView.setImageDrawable(drawable);
        } else if (attachment.getMimeType().startsWith("application/pdf")) {
            viewHolder.titleView.setText(attachment.getTitle());
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_pdf);
            viewHolder.previewView.setImageDrawable(drawable);
        } else if (attachment.getMimeType().startsWith("text/")) {
            viewHolder.titleView.setText(attachment.getTitle());
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_text);
            viewHolder.previewView.setImageDrawable(drawable);
        } else if (attachment.getMimeType().startsWith("application/zip")) {
            viewHolder.titleView.setText(attachment.getTitle());
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_zip);
            viewHolder.previewView.setImageDrawable(drawable);
        } else {
            viewHolder.titleView.setText(attachment.getTitle());
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
            viewHolder.previewView.setImageDrawable(drawable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_attachment, null);

        AttachmentViewHolder viewHolder = new AttachmentViewHolder(view);

        // scale preview view
        ViewGroup.LayoutParams lp = viewHolder.previewView.getLayoutParams();
        // The preview is made square at thumbSize pixels so its size matches the Picasso resize in
        // onBindViewHolder.
        lp.width = lp.height = thumbSize;
        viewHolder.previewView.setLayoutParams(lp);

        return viewHolder;
    }

    /**
     * Callback pair for opening or deleting a given attachment.
     */
    public interface AttachmentListener
    {
        void onOpen(BWAttachment result);
        void onDelete(BWAttachment result);
    }

    /**
     * Holds one row's views, the attachment set by the latest onBindViewHolder, and a reference
     * back to the adapter.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView previewView;
        public ImageView deleteView;
        public TextView titleView;
        public BWAttachment attachment;
        /**
         * Captures the enclosing adapter so code that holds only the view holder can reach it.
         */
        public final AttachmentAdapter adapter = AttachmentAdapter.this;

        private AttachmentViewHolder(View itemView)
        {
            super(itemView);

            // The title id comes from the com.mivaren resource class, while the other ids come
            // from the app's own R.
            titleView = itemView.findViewById(com.mivaren.R.id.title);

            previewView =  itemView.findViewById(R.id.preview_image_view);
            previewView.setOnClickListener(new ItemSelectClickListener(this, AttachmentAdapter.this));

            deleteView = itemView.findViewById(R.id.delete_image_view);
            // When not deletable, the delete icon is INVISIBLE rather than GONE, so it keeps its
            // space in the row, and it gets no click listener.
            deleteView.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
            if (deletable) {
                deleteView.setOnClickListener(new ItemActionClickListener(this, AttachmentAdapter.this));
            }
        }
    }
}

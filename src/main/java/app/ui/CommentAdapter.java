/*
 * Shows a list of comments in three row layouts (text, image and file), chosen by the ordinal of
 * each comment's type. getView inflates a layout only for a new row, keeps a ViewHolder subclass
 * as the view's tag, and rebinds that holder's comment on every call. bindCreator writes the
 * header and, when the creator name is empty, starts an OrganizationService lookup. Its callback,
 * CreatorLookupCallback, posts a CreatorNameUpdate that rewrites the header only if the tag still
 * holds the same comment. The image and file click listeners also read the comment from the tag,
 * so the tag must be refreshed on each bind.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.log.DiagLog;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import androidx.fragment.app.FragmentActivity;

import com.talvolia.datamodel.BWComment;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.aaafoundation.fleet.R;

public class CommentAdapter extends ArrayAdapter<BWComment> {
    /**
     * Resource id 0 is passed because getView inflates its own layouts and never relies on the
     * ArrayAdapter default view.
     */
    public CommentAdapter(FragmentActivity activity, List<BWComment> list) {
        super(activity.getApplicationContext(), 0, list);
    }

    /**
     * Requires the view's tag to be a ViewHolder whose header is already set. The header is built
     * with DiagLog.join on the creator name and ", ", followed by the created-date string, so an
     * unknown creator still shows a date right away.
     */
    public final void bindCreator(View view, BWComment comment) {
        final ViewHolder holder = (ViewHolder)view.getTag();
        String creatorName = comment.getCreatorName();
        holder.header.setText(DiagLog.join(creatorName, ", ").append(comment.getCreatedDateString(getContext().getApplicationContext())).toString());
        if (creatorName.isEmpty()) {
            // Creator name not known yet: look it up and fill in the header later
            OrganizationService m = (OrganizationService)ServiceFactory.getInstance(getContext()).getService(2);
            final CommentAdapter commentAdapter = this;
            // The callback keeps the view, comment and holder so that a later result can check
            // whether this row still shows this comment before it changes the header.
            m.fetchPersonalInfo(comment.getCreatorIdentityId(), comment.getCreatorPrivateKeys(), new CreatorLookupCallback(commentAdapter, view, comment, holder));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type ordinal doubles as the view type, so ListView only hands back recycled views
        // inflated for the same layout. Ordinals must stay below getViewTypeCount, which is 3.
        return getItem(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        final BWComment comment = getItem(position);
        // Ordinal 0 is the text layout, 1 the image layout and 2 the file layout. Any other
        // ordinal binds nothing and returns the view it was given.
        int i = comment.getType().ordinal();
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    // A null convert view means a fresh row. A recycled view already carries a
                    // FileViewHolder, because view types separate the layouts.
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_comment_file_item, parent, false);
                        // The holder constructors ignore their argument, so null is passed.
                        final FileViewHolder holder = new FileViewHolder(null);
                        view.setTag(holder);
                        Typeface typeface = TypefaceCache.loadTypeface(getContext(), "fonts/Lato-Regular.ttf");
                        holder.header = (TextView) view.findViewById(R.id.header_text_view);
                        holder.header.setTypeface(typeface);
                        holder.image = (ImageView) view.findViewById(R.id.file_image_view);
                        final CommentAdapter commentAdapter = this;
                        // The listener is tied to the row view, not to one comment, and reads the
                        // comment from the tag when clicked.
                        holder.image.setOnClickListener(new CommentFileClickListener(commentAdapter, view));
                    }
                    ((FileViewHolder)view.getTag()).comment = comment;
                    bindCreator(view, comment);
                }
            } else {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_comment_image_item, parent, false);
                    final ImageViewHolder holder = new ImageViewHolder(null);
                    view.setTag(holder);
                    Typeface typeface = TypefaceCache.loadTypeface(getContext(), "fonts/Lato-Regular.ttf");
                    holder.header = (TextView) view.findViewById(R.id.header_text_view);
                    holder.header.setTypeface(typeface);
                    holder.image = (ImageView) view.findViewById(R.id.image_image_view);
                    final CommentAdapter commentAdapter = this;
                    holder.image.setOnClickListener(new UrlClickListener(commentAdapter, view));
                }
                ImageViewHolder holder = (ImageViewHolder)view.getTag();
                holder.comment = comment;
                bindCreator(view, comment);
                float density = getContext().getResources().getDisplayMetrics().density;
                String url = comment.getUrl();
                if (url != null && !url.isEmpty()) {
                    // The thumbnail is 70 dp square converted to pixels. For example, a density of
                    // 2.0 gives round(140.0), which is 140 px, then center-cropped.
                    int sz70 = Math.round((70.0f * density));
                    Picasso.with(getContext()).load(url).resize(sz70, sz70).centerCrop().placeholder(R.drawable.ic_file_image).into(holder.image);
                } else {
                    // The pending request is cancelled so that an earlier load for a recycled row
                    // cannot replace the placeholder after the fact.
                    Picasso.with(getContext()).cancelRequest(holder.image);
                    holder.image.setImageResource(R.drawable.ic_file_image);
                }
            }
        } else {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_comment_text_item, parent, false);
                final TextViewHolder holder = new TextViewHolder(null);
                view.setTag(holder);
                Typeface typeface = TypefaceCache.loadTypeface(getContext(), "fonts/Lato-Regular.ttf");
                holder.header = (TextView) view.findViewById(R.id.header_text_view);
                holder.body = (TextView) view.findViewById(R.id.comment_text_view);
                holder.header.setTypeface(typeface);
                holder.body.setTypeface(typeface);
            }
            TextViewHolder holder = (TextViewHolder)view.getTag();
            holder.comment = comment;
            bindCreator(view, comment);
            holder.body.setText(comment.getBody());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each layout, matching ordinals 0 to 2 in getView.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item. Only the image views inside image and file rows
        // react to clicks.
        return false;
    }

    /**
     * Holder for image rows; image is the thumbnail that opens the comment's URL when clicked.
     */
    public class ImageViewHolder extends ViewHolder {
        public ImageView image;

        public ImageViewHolder(UrlClickListener urlClickListener) {
            super(null);
        }
    }

    /**
     * Holder for text rows; body shows the comment text.
     */
    public class TextViewHolder extends ViewHolder {
        public TextView body;

        public TextViewHolder(UrlClickListener urlClickListener) {
            super(null);
        }
    }

    /**
     * Holder for file rows; image is the file icon that opens the comment's URL when clicked.
     */
    public class FileViewHolder extends ViewHolder {
        public ImageView image;

        public FileViewHolder(UrlClickListener urlClickListener) {
            super(null);
        }
    }

    /**
     * Base holder kept as every row's tag. comment is the comment currently bound and header is
     * the creator and date line. The constructor ignores its argument.
     */
    public class ViewHolder {
        public BWComment comment;
        public TextView header;

        public ViewHolder(UrlClickListener urlClickListener) {
        }
    }
}

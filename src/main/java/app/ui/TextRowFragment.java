/*
 * Builds one configurable row with a main text, an optional supporting text, an icon and an
 * optional arrow. The icon sits on the left or right and comes from a URL or a drawable. The
 * factory methods pack every option into the arguments bundle, and initViews reads each one back
 * by the same string key. A key renamed on only one side silently falls back to the Bundle
 * default. Clicks reach the hosting context through the IntSelectionListener picked up in
 * onAttach, and only for a key click id of zero or more.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.aaafoundation.fleet.R;

import app.core.BackgroundExecutor;
import app.core.IntSelectionListener;
import app.core.ThreadChecks;
import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.image.ImageLoadCallback;
import app.image.ImageLoadTask;
import app.image.ScreenImageRequest;
import app.service.ServiceFactory;
import androidx.core.content.ContextCompat;

public class TextRowFragment extends BaseFragment {

    /**
     * Set in onAttach when the context implements IntSelectionListener, otherwise null. initViews
     * adds a click handler only if it is non-null at that moment.
     */
    public IntSelectionListener listener = null;


    /**
     * Plain row with regular black text, no icon and no supporting text. Because iconDrawableId is
     * 0 and no URL is used, the icon is hidden and the 15 dip sizes are never applied.
     */
    public static TextRowFragment newInstance(int keyClickId, String text, boolean hasArrow) {
        return newInstanceWithOptions(
                keyClickId, // key click
                text, // text main
                false,
                R.color.black, // text main color
                false, // no icon from url
                "", // no url
                0, // no icon drawable
                R.dimen.view_size_15_dip, // image height
                R.dimen.view_size_15_dip, // image width
                "", // text support
                0, // text support color
                hasArrow, // show arrow
                true); // image/icon left
    }

    /**
     * Values are stored unchanged; resource ids are resolved only in initViews. Any colour id
     * given for shown text must therefore be a real resource, and the dimen ids must be real
     * whenever an icon is shown.
     */
    public static TextRowFragment newInstanceWithOptions(
            int keyClickId,
            String textMain, boolean showInBold, int textMainColorId,
            boolean iconUseUrl, String iconUrl,  int iconDrawableId, int imageHeightId, int imageWidthId, // image options: url, drawable id, height and width dimension ids
            String textSupport, int textSupportColorId,
            boolean hasArrow,
            boolean iconDrawableLeft) {

        TextRowFragment fragment = new TextRowFragment();
        Bundle args = new Bundle();

        args.putInt("keyClickId", keyClickId);

        args.putString("textMain", textMain);
        args.putBoolean("showInBold", showInBold);
        args.putInt("textMainColorId", textMainColorId);

        args.putInt("iconDrawableId", iconDrawableId);
        args.putBoolean("iconDrawableLeft", iconDrawableLeft);
        args.putInt("imageHeightId", imageHeightId);
        args.putInt("imageWidthId", imageWidthId);

        args.putString("textSupport", textSupport);
        args.putInt("textSupportColorId", textSupportColorId);
        args.putBoolean("hasArrow", hasArrow);
        args.putBoolean("iconUseUrl", iconUseUrl);
        args.putString("iconUrl", iconUrl);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initViews(ServiceFactory _factory, View rootView) {

        // Both typefaces are loaded for every row, although only one is applied to the main text.
        Typeface regTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        // Arguments must have been set by a factory method, since getArguments() is dereferenced
        // directly for every option.
        String textMaintext =  getArguments().getString("textMain");
        int textMainColorId =  getArguments().getInt("textMainColorId");

        boolean iconUseUrl = getArguments().getBoolean("iconUseUrl");
        boolean showInBold = getArguments().getBoolean("showInBold");
        String iconUrl =  getArguments().getString("iconUrl");
        int iconDrawableId =  getArguments().getInt("iconDrawableId");
        int imageHeightId =  getArguments().getInt("imageHeightId");
        int imageWidthId =  getArguments().getInt("imageWidthId");
        boolean iconDrawableLeft =  getArguments().getBoolean("iconDrawableLeft");

        String textSupport =  getArguments().getString("textSupport");
        int textSupportColorId =  getArguments().getInt("textSupportColorId");

        boolean hasArrow =  getArguments().getBoolean("hasArrow");

        ImageView imageLeft = rootView.findViewById(R.id.text_row_image);
        ImageView imageRight = rootView.findViewById(R.id.text_row_image_right);

        final ImageView image;

        // The unused slot is hidden differently. A right icon leaves the left slot INVISIBLE, so
        // it still takes up space, while a left icon removes the right slot with GONE.
        if (iconDrawableLeft){
            imageLeft.setVisibility(View.VISIBLE);
            imageRight.setVisibility(View.GONE);
            image = imageLeft;
        }
        else {
            imageLeft.setVisibility(View.INVISIBLE);
            imageRight.setVisibility(View.VISIBLE);
            image = imageRight;
        }

        if (iconUseUrl) {

            // For a URL icon the size is applied only after the bitmap arrives. On error nothing
            // changes, so the slot keeps the visibility chosen above.
            ImageLoadCallback callback = new ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap map) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageBitmap(map);

                    // The view's resources, because the row may be detached when the image arrives.
                    image.getLayoutParams().height = (int) image.getResources().getDimension(imageHeightId);
                    image.getLayoutParams().width = (int) image.getResources().getDimension(imageWidthId);
                    image.requestLayout();
                }

                @Override
                public void onImageError(String error) {

                    // do nothing...

                }
            };

            // The host must be a BaseTtActivity for this cast to succeed. The request is built
            // either way, but it is executed only when an activity is present.
            BaseTtActivity a = (BaseTtActivity) getActivity();
            ScreenImageRequest imageLoader = new ScreenImageRequest (ThreadChecks.getLoaderOwner(getActivity()), callback, a);

            if (a != null) {
                // The image is loaded on BackgroundExecutor, and the callback above receives the
                // bitmap.
                BackgroundExecutor.execute(new ImageLoadTask(imageLoader, iconUrl));
            }

        }
        else if (iconDrawableId == 0) {

            // no icon: keep the spacing but hide the image
            image.setVisibility(View.INVISIBLE);

        } else {

            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), iconDrawableId));

            // getDimension returns a float that the int cast truncates, so 15.6 pixels becomes 15.
            image.getLayoutParams().height = (int) getResources().getDimension(imageHeightId);
            image.getLayoutParams().width = (int) getResources().getDimension(imageWidthId);
            image.requestLayout();

        }

        TextView textMain = rootView.findViewById(R.id.text_row_text_main);

        if (showInBold) {
            textMain.setTypeface(boldTypeface);
        }
        else {
            textMain.setTypeface(regTypeface);
        }

        textMain.setText(textMaintext);
        // newInstance passes R.color.black. Callers of newInstanceWithOptions must pass a valid
        // colour resource, because it is resolved here without checks.
        textMain.setTextColor(ContextCompat.getColor(requireContext(), textMainColorId));

        TextView textSupportView = rootView.findViewById(R.id.text_row_text_support);

        // Null or empty supporting text hides the view with INVISIBLE, keeping its space. In that
        // case the support colour id is never resolved, so the 0 that newInstance passes is
        // harmless.
        if (textSupport == null || textSupport.equals("")){
            textSupportView.setVisibility(View.INVISIBLE);
        } else {
            textSupportView.setTypeface(regTypeface);
            textSupportView.setText(textSupport);
            textSupportView.setTextColor(ContextCompat.getColor(requireContext(), textSupportColorId));
        }

        ImageView arrow = rootView.findViewById(R.id.text_row_arrow);

        // The arrow is only hidden here. With hasArrow true, its visibility is left as the layout
        // defines it.
        if (!hasArrow) {
            arrow.setVisibility(View.INVISIBLE);
        }

        // Declared final so the click handler below can capture it.
        final int keyClickId = getArguments().getInt("keyClickId");
        // A negative key click id gives a static row: a white background, a non-clickable layout
        // and no click handler.
        if (keyClickId < 0) {
            RelativeLayout relLayout = rootView.findViewById(R.id.text_row);
            relLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
            relLayout.setClickable(false);
        } else {
            if (listener != null) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read again at click time, so a listener cleared after the
                        // row was built turns clicks into no-ops.
                        IntSelectionListener l = listener ;
                        if (l != null)
                            l.onSelected(keyClickId);
                    }
                });
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // is caught and leaves the listener null.
            listener = (IntSelectionListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_row;
    }

}

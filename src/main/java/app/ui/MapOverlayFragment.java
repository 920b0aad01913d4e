/*
 * Map fragment that lays a transparent, full-size layer over the map view. On finger down the
 * layer tells the owner's list view not to intercept touches, and on finger up it lets the list
 * intercept again, so the list does not take over a drag on the map. Each event then goes through
 * normal FrameLayout dispatch.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class MapOverlayFragment extends SupportMapFragment {
    public interface TouchInterceptListener {
    }

    /**
     * Must hold a MapImageListener before the first touch, because the layer casts it and reads
     * owner.listView; a null or any other type fails on ACTION_DOWN.
     */
    public TouchInterceptListener touchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle extra) {
        // get the view from the super-class version of the function
        View view = super.onCreateView(inflater, group, extra);
        ViewGroup viewGroup = (ViewGroup)view;

        // overlay a transparent layout to catch touch events
        final TouchInterceptLayout touchLayout = new TouchInterceptLayout(getActivity());

        final ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // The layer is added last and fills the parent, so it sits above the map in both drawing
        // and touch order.
        viewGroup.addView(touchLayout, layoutParams);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((MapImageListener) touchListener).owner.listView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow ListView to intercept touch events.
                    ((MapImageListener) touchListener).owner.listView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}

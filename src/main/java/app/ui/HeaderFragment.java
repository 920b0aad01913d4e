/*
 * Builds a themed header bar with a title and optional left and right icon buttons. The factory
 * methods store the title, back-button flag and icon resource ids in the arguments. initViews
 * reads them back, paints every part in the theme's primary color and picks the left button: a
 * back arrow, a given icon, or nothing. When the left slot ends up empty and the
 * bluetooth.tile.enable metadata flag is on, the slot becomes a Bluetooth status button fed by
 * local broadcasts; its receiver is kept in btReceiver and removed in onDestroy. Tapping the right
 * icon asks a BaseTtActivity to reload its data.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.aaafoundation.fleet.R;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.service.ThemeManager;

public class HeaderFragment extends BaseFragment {
    public RelativeLayout headerLayout = null;
    public RelativeLayout leftButtonFrame = null;
    public ImageButton leftImageButton = null;
    public RelativeLayout rightButtonFrame = null;
    public ImageButton rightImageButton = null;
    public TextView headerText = null;
    public FrameLayout headerTextLayout = null;
    /**
     * Held so that a later initViews run can unregister the previous receiver before registering a
     * new one, and so that onDestroy can unregister it; it stays null while the Bluetooth tile is
     * unused.
     */
    public BroadcastReceiver btReceiver;

    /**
     * Title only, with no back button and no icons, so the left slot stays hidden unless the
     * Bluetooth tile takes it.
     */
    public static HeaderFragment newInstance(String headerString) {
        return createWithArguments(headerString, false, 0, 0);
    }

    /*
     *   headerString:Title to use for the header.
     *   hasBackButton:TRUE or FALSE.  If set to TRUE, a back button will be displayed.
     */
    public static HeaderFragment newInstanceWithBackButton(String headerString, boolean hasBackButton) {
        return createWithArguments(headerString, hasBackButton, 0, 0);
    }
    
    /*
     *   headerString:Title to use for the header.
     *   hasBackButton:TRUE or FALSE.  If set to TRUE, a back button will be displayed.
     *   rightImageResourceId: Resource Id for an icon to display on the right side.
     */
    public static HeaderFragment newInstanceWithIcon(String headerString, boolean hasBackButton, int rightImageResourceId) {
        return createWithArguments(headerString, hasBackButton, 0, rightImageResourceId);
    }

    /**
     * A zero resource id means no icon on that side; a null title is stored as an empty string, so
     * setHeaderText never receives null from the arguments.
     */
    public static HeaderFragment createWithArguments(String headerString, boolean hasBackButton, int leftImageResourceId, int rightImageResourceId) {
        HeaderFragment headerFragment = new HeaderFragment();
        Bundle arguments = new Bundle();
            if (headerString==null) { headerString = ""; }
            arguments.putString("keyStringHeaderText", headerString);
            arguments.putBoolean("keyHasBackButton", hasBackButton);
            arguments.putInt("keyDrawableLeftImageButton", leftImageResourceId);
            arguments.putInt("keyDrawableRightImageButton", rightImageResourceId);
            headerFragment.setArguments(arguments);
        return headerFragment;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {
        ThemeManager themeManager = getThemeManager();
        headerText = (TextView) rootView.findViewById(R.id.header_text);
        headerTextLayout = (FrameLayout)rootView.findViewById(R.id.header_text_layout);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header);
        leftButtonFrame = (RelativeLayout) rootView.findViewById(R.id.header_left_button_frame);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.header_left_image_button);
        rightButtonFrame = (RelativeLayout) rootView.findViewById(R.id.header_right_button_frame);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.header_right_image_button);
        // Posting defers these helpers until the views have been attached and laid out.
        headerTextLayout.post(new TextTouchAreaExpander(this,
                headerTextLayout, headerText));
        leftButtonFrame.post(new TouchAreaExpander(this,
                leftButtonFrame,leftImageButton));
        rightButtonFrame.post(new TouchAreaExpander(this,
                rightButtonFrame, rightImageButton));
        
        // The factory methods must have set the arguments; missing keys give a null title, false
        // and 0.
        String headerString = getArguments().getString("keyStringHeaderText");
        boolean hasBackButton = getArguments().getBoolean("keyHasBackButton");
        int leftImageResourceId = getArguments().getInt("keyDrawableLeftImageButton");
        int rightImageResourceId = getArguments().getInt("keyDrawableRightImageButton");
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Light.ttf");
        headerText.setTypeface(typeface);
        setHeaderText(headerString);

        // The buttons and their frames get the same color as the bar, so they show no separate
        // background.
        int themeColor = themeManager.primaryColor;
        headerLayout.setBackgroundColor(themeColor);
        leftButtonFrame.setBackgroundColor(themeColor);
        leftImageButton.setBackgroundColor(themeColor);
        rightButtonFrame.setBackgroundColor(themeColor);
        rightImageButton.setBackgroundColor(themeColor);

        Context c = getContext();
        // Without a context the icons cannot be loaded, so both buttons keep whatever the layout
        // declares.
        if(c == null) return;

        // The slot is made visible first and set back to INVISIBLE only when neither a back arrow
        // nor a left icon applies; INVISIBLE keeps the slot's space.
        leftButtonFrame.setVisibility(View.VISIBLE);

        // The back flag outranks leftImageResourceId: for example, hasBackButton true together
        // with a left icon id still shows the arrow.
        if (hasBackButton) {         
            ThemeManager tm = getThemeManager();
            Drawable backArrowDrawable = ContextCompat.getDrawable(c, R.drawable.ic_arrow_back_black);
            // State order matters, because the first matching row wins and the empty state set
            // matches everything, so pressed must come first; a pressed button shows the theme
            // gray, and otherwise white.
            ColorStateList colorStates = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            tm.grayColor,
                            tm.whiteColor
                    }
            );
            Drawable whiteArrowDrawable = app.util.AppUtils.tintDrawableList(backArrowDrawable, colorStates);
            leftImageButton.setImageDrawable(whiteArrowDrawable);
        } else {
            if (leftImageResourceId != 0) {
				ThemeManager tm = getThemeManager();
                Drawable infoDrawable = ContextCompat.getDrawable(c, leftImageResourceId);
                ColorStateList colorStates = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                        },
                        new int[]{
                                tm.grayColor,
                                tm.whiteColor
                        }
                );
                Drawable infoDrawableDrawable = app.util.AppUtils.tintDrawableList(infoDrawable, colorStates);
                leftImageButton.setImageDrawable(infoDrawableDrawable);
            } else {
                leftButtonFrame.setVisibility(View.INVISIBLE);
            }
        }

        // The back arrow and a custom left icon both get InfoClickListener; a hidden slot gets no
        // listener here.
        if (leftButtonFrame.getVisibility()==View.VISIBLE) {
        app.util.AppUtils.setClickListenerOnAll(leftButtonFrame, new InfoClickListener(this));
        }

        // Reached only while the slot is still INVISIBLE, meaning no back button and no left icon,
        // so the Bluetooth listener never replaces InfoClickListener.
        if ((leftButtonFrame.getVisibility()!=View.VISIBLE) &&
                app.util.AppUtils.getMetaBoolean(getContext(), "bluetooth.tile.enable", false)) {
            FragmentActivity a = getActivity();
            if(a != null) {
                // Starts in the off state until the receiver reports a connection change.
                Drawable btleOffDrawable = ContextCompat.getDrawable(c, R.drawable.btle_off);
                leftImageButton.setImageDrawable(btleOffDrawable);
                leftButtonFrame.setVisibility(View.VISIBLE);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED");
                filter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED");
                // initViews runs on every onCreateView, so the old receiver is dropped first;
                // otherwise two receivers would update the same button.
                if (btReceiver != null) {
                    LocalBroadcastManager.getInstance(a).unregisterReceiver(btReceiver);
                }
                btReceiver = new BluetoothStateReceiver(this);
                LocalBroadcastManager bcastMgr =
                    LocalBroadcastManager.getInstance(a);
                bcastMgr.registerReceiver(btReceiver, filter);
                // Sent after registering, so a reply to this state request can reach the new
                // receiver.
                bcastMgr.sendBroadcast
                    (new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_REQUEST"));
                app.util.AppUtils.setClickListenerOnAll(leftButtonFrame,
                        new BluetoothScanClickListener(this, bcastMgr));
            }
        }

        setRightButtonIcon(rightImageResourceId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager needs the activity here, so unregistering happens only while one
        // is attached.
        if(getActivity() != null && btReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
            manager.unregisterReceiver(btReceiver);
        }
        super.onDestroy();
    }

    /**
     * Ignored until initViews has bound the title view.
     */
    public void setHeaderText(String text) {     
        if (headerText != null ) { headerText.setText(text); }
    }

    /**
     * Public so the right icon can be swapped after creation; an id of 0 hides the button with
     * INVISIBLE, and nothing changes while the fragment has no context.
     */
    public void setRightButtonIcon(int rightImageResourceId) {
        Context c = getContext();
        if (c == null) return;

        if (rightImageResourceId != 0) {
            ThemeManager tm = getThemeManager();
            rightButtonFrame.setVisibility(View.VISIBLE);
            Drawable infoDrawable = ContextCompat.getDrawable(c, rightImageResourceId);
            ColorStateList colorStates = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            tm.grayColor,
                            tm.whiteColor
                    }
            );
            Drawable infoDrawableDrawable = app.util.AppUtils.tintDrawableList(infoDrawable, colorStates);
            rightImageButton.setImageDrawable(infoDrawableDrawable);
            app.util.AppUtils.setClickListenerOnAll(rightButtonFrame,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a BaseTtActivity can reload; in any other activity the tap does
                        // nothing.
                        FragmentActivity a = getActivity();
                        if(a instanceof BaseTtActivity) {
                            ((BaseTtActivity)a).loadData();
                        }
                    }});
        } else {
            rightButtonFrame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public
    int getLayoutId() {
        return R.layout.tt_fragment_header;
    }
}

/*
 * Lets the user tag a trip with one of five travel modes. initViews reads the trip uuid and saved
 * tag from the arguments, sets the selected tag and attaches a click listener to each of the five
 * buttons. A click restyles the buttons at once, shows a progress dialog and asks the trip service
 * to save the tag, and TagSaveCallback then commits or reverts the choice. The selected button is
 * disabled and tinted in the accent color while the others stay enabled in the secondary color,
 * and onResume reapplies this from selectedTag.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.util.AppUtils;

import androidx.core.content.ContextCompat;

import org.aaafoundation.fleet.R;

public class TagFragment extends BaseFragment {
    public Button driverButton;
    public Button passengerButton;
    public Button publicTransportButton;
    public Button waterButton;
    public Button otherButton;

    /**
     * Drawable resource ids tinted onto each button by updateTagButtons. They are assigned in
     * initViews only after a trip uuid is found, and stay 0 before that.
     */
    public int driverIcon;
    public int passengerIcon;
    public int publicTransportIcon;
    public int waterIcon;
    public int otherIcon;

    /**
     * The constants are declared in a different order from the buttons. The string keys read from
     * the arguments and sent to the service are mapped to them by the switch in initViews and by
     * the click listeners.
     */
    public enum TripTag {
        TAG_DRIVER,
        TAG_OTHER,
        TAG_PASSENGER,
        TAG_PUBLIC_TRANSPORTATION,
        TAG_WATER
    }

    /**
     * Set from the arguments in initViews and changed afterwards only by TagSaveCallback on
     * success. The buttons are restored from it after a failed save.
     */
    public TagFragment.TripTag selectedTag = TagFragment.TripTag.TAG_DRIVER;

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {

        //get button references
        driverButton = view.findViewById(R.id.button_11);
        passengerButton = view.findViewById(R.id.button_12);
        publicTransportButton = view.findViewById(R.id.button_21);
        waterButton = view.findViewById(R.id.button_22);
        otherButton = view.findViewById(R.id.button_31);

        //set font
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        driverButton.setTypeface(typeface);
        passengerButton.setTypeface(typeface);
        publicTransportButton.setTypeface(typeface);
        waterButton.setTypeface(typeface);
        otherButton.setTypeface(typeface);

        //load arguments - trip uuid and current tag
        Bundle args = getArguments();
        final String tripUuid;
        String savedTag;

        if (args != null) {
            tripUuid = args.getString("KeyTripUuid");
            savedTag = args.getString("KeyTripTag");
        } else {
            // Without arguments or a trip uuid the method stops before any text, icon or listener
            // is set.
            return;
        }

        if (tripUuid == null) {
            return;
        }

        // A missing tag is treated as DRIVER.
        if (savedTag == null) {
            savedTag = "DRIVER";
        }

        // Unknown tag strings also fall to the default branch and select the driver tag.
        switch (savedTag) {
            case "DRIVER":
            default:
                selectedTag = TagFragment.TripTag.TAG_DRIVER;
                break;
            case "PASSENGER":
                selectedTag = TagFragment.TripTag.TAG_PASSENGER;
                break;
            case "PUBLIC_TRANSPORT":
                selectedTag = TagFragment.TripTag.TAG_PUBLIC_TRANSPORTATION;
                break;
            case "WATER":
                selectedTag = TagFragment.TripTag.TAG_WATER;
                break;
            case "OTHER":
                selectedTag = TagFragment.TripTag.TAG_OTHER;
                break;
        }

        driverButton.setText(getResources().getString(R.string.tagDriver));
        driverIcon = R.drawable.trip_tag_driver;
        // Each listener passes the captured trip uuid, the enum value and its matching string key;
        // the key is what the trip service receives.
        driverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectTag(TagFragment.this, tripUuid, TagFragment.TripTag.TAG_DRIVER, "DRIVER");
            }
        });

        passengerButton.setText(getResources().getString(R.string.tagPassenger));
        passengerIcon = R.drawable.trip_tag_passenger;
        passengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectTag(TagFragment.this, tripUuid, TagFragment.TripTag.TAG_PASSENGER, "PASSENGER");
            }
        });

        publicTransportButton.setText(getResources().getString(R.string.tagPublicTransportation));
        publicTransportIcon = R.drawable.trip_tag_public_transportation;
        publicTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectTag(TagFragment.this, tripUuid, TagFragment.TripTag.TAG_PUBLIC_TRANSPORTATION, "PUBLIC_TRANSPORT");
            }
        });

        waterButton.setText(getResources().getString(R.string.tagWater));
        waterIcon = R.drawable.trip_tag_water;
        waterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectTag(TagFragment.this, tripUuid, TagFragment.TripTag.TAG_WATER, "WATER");
            }
        });

        otherButton.setText(getResources().getString(R.string.tagOther));
        otherIcon = R.drawable.trip_tag_other;

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectTag(TagFragment.this, tripUuid, TagFragment.TripTag.TAG_OTHER, "OTHER");
            }
        });

    }

    /**
     * Restyles the buttons for the new tag before the request so the choice shows at once.
     * selectedTag is left untouched here, so TagSaveCallback can restore the previous state on
     * failure.
     */
    public static void selectTag(TagFragment fragment, String tripUuid, TagFragment.TripTag newTag, String tripTag) {
            fragment.updateTagButtons(newTag);
            fragment.showProgressDialog();
            fragment.getTripsManager().tagTrip(tripUuid, tripTag, new TagSaveCallback(fragment, newTag));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the buttons back in line with selectedTag each time the fragment resumes.
        updateTagButtons(selectedTag);
    }

    /**
     * Disabling the selected button keeps the current tag from being saved again, and the icon is
     * tinted in the same accent color as the text. Does nothing while the fragment has no context.
     */
    public final void styleSelectedButton(Button button, int id) {

        Context context = getContext();
        if(context == null) {
            return;
        }

        int selectedColor = getThemeManager().accent1Color;

        button.setEnabled(false);
        button.setTextColor(selectedColor);
        button.setCompoundDrawablesWithIntrinsicBounds(null, AppUtils.tintDrawable(ContextCompat.getDrawable(context, id), selectedColor), null, null);
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
    }

    /**
     * Same shape as styleSelectedButton but enabled, using secondaryColor instead of
     * onColorSecondary.
     */
    public final void styleEnabledButton(Button button, int id) {
        Context context = getContext();
        if(context == null) {
            return;
        }

        int textColor = getThemeManager().secondaryColor;

        // Enabled buttons can be clicked to save their tag.
        button.setEnabled(true);
        button.setTextColor(textColor);
        button.setCompoundDrawablesWithIntrinsicBounds(null, AppUtils.tintDrawable(ContextCompat.getDrawable(context, id), textColor), null, null);
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
    }

    /**
     * For each tag exactly one button gets the selected style and the other four get the enabled
     * style.
     */
    public final void updateTagButtons(TagFragment.TripTag tag) {
        switch (tag) {
            case TAG_DRIVER:
                styleSelectedButton(driverButton, driverIcon);
                styleEnabledButton(passengerButton, passengerIcon);
                styleEnabledButton(publicTransportButton, publicTransportIcon);
                styleEnabledButton(waterButton, waterIcon);
                styleEnabledButton(otherButton, otherIcon);
                break;
            case TAG_OTHER:
                styleEnabledButton(driverButton, driverIcon);
                styleEnabledButton(passengerButton, passengerIcon);
                styleEnabledButton(publicTransportButton, publicTransportIcon);
                styleEnabledButton(waterButton, waterIcon);
                styleSelectedButton(otherButton, otherIcon);
                break;
            case TAG_PASSENGER:
                styleEnabledButton(driverButton, driverIcon);
                styleSelectedButton(passengerButton, passengerIcon);
                styleEnabledButton(publicTransportButton, publicTransportIcon);
                styleEnabledButton(waterButton, waterIcon);
                styleEnabledButton(otherButton, otherIcon);
                break;
            case TAG_PUBLIC_TRANSPORTATION:
                styleEnabledButton(driverButton, driverIcon);
                styleEnabledButton(passengerButton, passengerIcon);
                styleSelectedButton(publicTransportButton, publicTransportIcon);
                styleEnabledButton(waterButton, waterIcon);
                styleEnabledButton(otherButton, otherIcon);
                break;
            case TAG_WATER:
                styleEnabledButton(driverButton, driverIcon);
                styleEnabledButton(passengerButton, passengerIcon);
                styleEnabledButton(publicTransportButton, publicTransportIcon);
                styleSelectedButton(waterButton, waterIcon);
                styleEnabledButton(otherButton, otherIcon);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tag;
    }
}

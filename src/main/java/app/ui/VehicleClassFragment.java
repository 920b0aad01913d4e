/*
 * Shows one selectable vehicle-class card: a class title, a subtitle and three example vehicle
 * names with icons. It is built from the fragment arguments KeyType, KeySubtitle and KeySelected.
 * The host activity must implement OnVehicleClassListener, and tapping the card reports the card's
 * type unless the session's client config forbids class editing. setSelectedState and
 * clearSelectedState switch the three items' selected state, which drives the text and icon
 * colours. They also show or hide the check mark and write the flag back into the arguments, so a
 * recreated view restores it.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.SessionManager;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWVehicleClass;

import org.aaafoundation.fleet.R;

@SuppressWarnings("WeakerAccess")
public class VehicleClassFragment extends Fragment {

    /**
     * The host activity, set in onAttach and called when the card is tapped.
     */
    public OnVehicleClassListener listener;
    /**
     * Decoded in onCreateView from the KeyType ordinal; it stays null when the fragment has no
     * arguments.
     */
    public BWVehicleClass.Type vehicleType;

    public TextView firstItemView;
    public TextView secondItemView;
    public TextView thirdItemView;
    public ImageView checkIcon;

    /**
     * Callable only after onCreateView has assigned the item views. Storing KeySelected in the
     * arguments lets the next onCreateView rebuild the same state.
     */
    public void setSelectedState() {
        firstItemView.setSelected(true);
        secondItemView.setSelected(true);
        thirdItemView.setSelected(true);
        checkIcon.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("KeySelected", true);
        }
    }

    /**
     * The reverse of setSelectedState. The check icon becomes INVISIBLE rather than GONE, so it
     * keeps its layout space.
     */
    public void clearSelectedState() {
        firstItemView.setSelected(false);
        secondItemView.setSelected(false);
        thirdItemView.setSelected(false);
        checkIcon.setVisibility(View.INVISIBLE);
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("KeySelected", false);
        }
    }

    public interface OnVehicleClassListener {
        void onVehicleClassChosen(BWVehicleClass.Type type);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Unlike AddVehicleToJobFragment, a host without the listener is rejected; the
            // rethrown exception carries the context's toString as its message.
            listener = (OnVehicleClassListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String subtitle = null;
        boolean isSelected = false;

        Bundle args = getArguments();
        if (args != null) {
            // KeyType holds the enum ordinal; a missing key falls back to the ordinal of Type.any.
            // An ordinal beyond the enum's size throws ArrayIndexOutOfBoundsException.
            vehicleType = BWVehicleClass.Type.values()[args.getInt("KeyType", BWVehicleClass.Type.any.ordinal())];
            subtitle = args.getString("KeySubtitle");
            // getBoolean returns false when KeySelected is absent, so cards start unselected by
            // default.
            isSelected = args.getBoolean("KeySelected");
        }
        View view = inflater.inflate(R.layout.fragment_vehicle_class, container, false);

        // 23 selects the session manager service
        SessionManager sm = (SessionManager) ServiceFactory.getInstance(getContext()).getService(23);
        BWClientConfig config = sm.getClientConfig();
        // A missing config allows editing; only a config that disallows class editing leaves the
        // card without a click listener.
        boolean changeable = true;
        if (config != null && !config.allowVehicleClassEditing()) {
            changeable = false;
        }
        if (changeable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVehicleClassChosen(vehicleType);
                }
            });
        }

        Typeface font = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        Typeface fontB = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Bold.ttf");

        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setTypeface(fontB);
        TextView subtitleView = view.findViewById(R.id.tv_subtitle);
        subtitleView.setTypeface(font);

        // Order matters: ColorStateList uses the first state set that matches, and the empty set
        // matches every state, so it must come last.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {}                                // normal
        };

        // Colours pair with the state sets by index: accent1 when selected, middle_gray otherwise.
        int[] colors = new int[] {
                ContextCompat.getColor(requireContext(), R.color.accent1), // selected
                ContextCompat.getColor(requireContext(), R.color.middle_gray)  // unselected
        };

        ColorStateList selectedColors = new ColorStateList(states, colors);
        firstItemView = view.findViewById(R.id.tv_item_1);
        firstItemView.setTypeface(font);
        firstItemView.setTextColor(selectedColors);
        secondItemView = view.findViewById(R.id.tv_item_2);
        secondItemView.setTypeface(font);
        secondItemView.setTextColor(selectedColors);
        thirdItemView = view.findViewById(R.id.tv_item_3);
        thirdItemView.setTypeface(font);
        thirdItemView.setTextColor(selectedColors);

        checkIcon = view.findViewById(R.id.iv_check);
        // Hidden by default; the set or clear call at the end of onCreateView decides its final
        // visibility.
        checkIcon.setVisibility(View.INVISIBLE);

        // Compound-drawable tint lists need API 23 (M). Below that the icons keep their own
        // colours, while the text colour still follows selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            firstItemView.setCompoundDrawableTintList(selectedColors);
            secondItemView.setCompoundDrawableTintList(selectedColors);
            thirdItemView.setCompoundDrawableTintList(selectedColors);
        }

        String title = "";
        // The title is chosen by ordinal rather than by constant, so the order of
        // BWVehicleClass.Type fixes each label. Ordinal 0 maps to class_any, 1 to class_m, and 2
        // through 10 to class_0 through class_8. Any other ordinal leaves the title empty.
        switch (vehicleType.ordinal()) {
            case 0:
                title = getString(R.string.class_any);
                break;
            case 2:
                title = getString(R.string.class_0);
                break;
            case 3:
                title = getString(R.string.class_1);
                break;
            case 4:
                title = getString(R.string.class_2);
                break;
            case 5:
                title = getString(R.string.class_3);
                break;
            case 6:
                title = getString(R.string.class_4);
                break;
            case 7:
                title = getString(R.string.class_5);
                break;
            case 8:
                title = getString(R.string.class_6);
                break;
            case 9:
                title = getString(R.string.class_7);
                break;
            case 1:
                title = getString(R.string.class_m);
                break;
            case 10:
                title = getString(R.string.class_8);
                break;
        }
        titleView.setText(title);

        // A missing KeySubtitle leaves subtitle null, which TextView shows as empty text.
        subtitleView.setText(subtitle);

        // Each slot takes its name and top icon from the same (type, slot) pair, so getClassName
        // and getClassIcon must stay case-for-case in step.
        firstItemView.setText(getClassName(vehicleType, 0));
        firstItemView.setCompoundDrawablesWithIntrinsicBounds(null, getClassIcon(vehicleType, 0), null, null);
        secondItemView.setText(getClassName(vehicleType, 1));
        secondItemView.setCompoundDrawablesWithIntrinsicBounds(null, getClassIcon(vehicleType, 1), null, null);
        thirdItemView.setText(getClassName(vehicleType, 2));
        thirdItemView.setCompoundDrawablesWithIntrinsicBounds(null, getClassIcon(vehicleType, 2), null, null);

        // Runs last, so the flag from the arguments overrides the INVISIBLE check icon set above.
        if (isSelected) {
            setSelectedState();
        } else {
            clearSelectedState();
        }
        return view;
    }

    /**
     * Maps a type ordinal and slot 0-2 to an example vehicle name. Example: ordinal 4 gives
     * FullSizePickup, StepVan and CargoVan for slots 0, 1 and 2. Names can repeat across types,
     * such as CargoVan at slot 2 for ordinals 3 and 4. Any other slot or ordinal returns an empty
     * string.
     */
    private String getClassName(BWVehicleClass.Type type, int position) {
        String className = "";
        switch (position) {
            case 0:
                switch (type.ordinal()) {
                    // Ordinal 0, the KeyType default, shares Sedan at slot 0 with ordinal 2.
                    case 0:
                        className = getString(R.string.Sedan);
                        break;
                    case 2:
                        className = getString(R.string.Sedan);
                        break;
                    case 3:
                        className = getString(R.string.SUV);
                        break;
                    case 4:
                        className = getString(R.string.FullSizePickup);
                        break;
                    case 5:
                        className = getString(R.string.HeavyDutyPickup);
                        break;
                    case 6:
                        className = getString(R.string.BoxTruck);
                        break;
                    case 7:
                        className = getString(R.string.CityDelivery);
                        break;
                    case 8:
                        className = getString(R.string.SingleAxle);
                        break;
                    case 9:
                        className = getString(R.string.Furniture);
                        break;
                    // Ordinal 1 lists Scooter, Motorcycle and Tricycle across its slots, matching
                    // the class_m title.
                    case 1:
                        className = getString(R.string.Scooter);
                        break;
                    case 10:
                        className = getString(R.string.DumpTruck);
                        break;
                }
                break;
            // Slot 1: ordinals 0, 6 and 7 all show LargeWalkIn, and ordinal 5 repeats BoxTruck,
            // which ordinal 6 uses at slot 0.
            case 1:
                switch (type.ordinal()) {
                    case 0:
                        className = getString(R.string.LargeWalkIn);
                        break;
                    case 2:
                        className = getString(R.string.SmallPickup);
                        break;
                    case 3:
                        className = getString(R.string.PickupTruck);
                        break;
                    case 4:
                        className = getString(R.string.StepVan);
                        break;
                    case 5:
                        className = getString(R.string.BoxTruck);
                        break;
                    case 6:
                        className = getString(R.string.LargeWalkIn);
                        break;
                    case 7:
                        className = getString(R.string.LargeWalkIn);
                        break;
                    case 8:
                        className = getString(R.string.RackTruck);
                        break;
                    case 9:
                        className = getString(R.string.Refuse);
                        break;
                    case 1:
                        className = getString(R.string.Motorcycle);
                        break;
                    case 10:
                        className = getString(R.string.ConcreteTruck);
                        break;
                }
                break;
            // Slot 2: ordinals 0 and 10 both end with SleeperCab, and ordinal 6 repeats
            // CityDelivery from ordinal 7's slot 0.
            case 2:
                switch (type.ordinal()) {
                    case 0:
                        className = getString(R.string.SleeperCab);
                        break;
                    case 2:
                        className = getString(R.string.Minivan);
                        break;
                    case 3:
                        className = getString(R.string.CargoVan);
                        break;
                    case 4:
                        className = getString(R.string.CargoVan);
                        break;
                    case 5:
                        className = getString(R.string.WalkIn);
                        break;
                    case 6:
                        className = getString(R.string.CityDelivery);
                        break;
                    case 7:
                        className = getString(R.string.BucketTruck);
                        break;
                    case 8:
                        className = getString(R.string.BeverageTruck);
                        break;
                    case 9:
                        className = getString(R.string.TruckTractor);
                        break;
                    case 1:
                        className = getString(R.string.Tricycle);
                        break;
                    case 10:
                        className = getString(R.string.SleeperCab);
                        break;
                }
                break;
        }
        return className;
    }

    /**
     * Mirrors getClassName case for case, returning the drawable for the same ordinal and slot.
     * Unmatched pairs return null, which setCompoundDrawablesWithIntrinsicBounds treats as no
     * icon.
     */
    private Drawable getClassIcon(BWVehicleClass.Type type, int position) {
        Drawable icon = null;
        switch (position) {
            case 0:
                switch (type.ordinal()) {
                    case 0:
                        // requireContext throws IllegalStateException when the fragment is
                        // detached; this method is called only from onCreateView, while a context
                        // is present.
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_sedan);
                        break;
                    case 2:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_sedan);
                        break;
                    case 3:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_suv);
                        break;
                    case 4:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_full_size_pickup);
                        break;
                    case 5:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_heavy_duty_pickup);
                        break;
                    case 6:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_box_truck);
                        break;
                    case 7:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_city_delivery);
                        break;
                    case 8:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_single_axle);
                        break;
                    case 9:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_furniture);
                        break;
                    // Ordinal 1 slot 0 uses the scooter icon, pairing with the Scooter name.
                    case 1:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_scooter);
                        break;
                    case 10:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_dump_truck);
                        break;
                }
                break;
            case 1:
                switch (type.ordinal()) {
                    case 0:
                        // Slot 1: the large walk-in icon serves ordinals 0, 6 and 7, matching
                        // their shared LargeWalkIn name.
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_large_walk_in);
                        break;
                    case 2:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_small_pickup);
                        break;
                    case 3:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_pickup_truck);
                        break;
                    case 4:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_step_van);
                        break;
                    case 5:
                        // Ordinal 5 reuses the box-truck icon that ordinal 6 shows at slot 0.
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_box_truck);
                        break;
                    case 6:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_large_walk_in);
                        break;
                    case 7:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_large_walk_in);
                        break;
                    case 8:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_rack_truck);
                        break;
                    case 9:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_refuse);
                        break;
                    case 1:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_motorcycle);
                        break;
                    case 10:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_concrete_truck);
                        break;
                }
                break;
            case 2:
                switch (type.ordinal()) {
                    case 0:
                        // Slot 2: ordinals 0 and 10 share the sleeper-cab icon, and ordinals 3 and
                        // 4 share the cargo-van icon.
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_sleeper_cab);
                        break;
                    case 2:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_minivan);
                        break;
                    case 3:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_cargo_van);
                        break;
                    case 4:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_cargo_van);
                        break;
                    case 5:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_walk_in);
                        break;
                    case 6:
                        // Ordinal 6 reuses the city-delivery icon that ordinal 7 shows at slot 0,
                        // in step with the names.
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_city_delivery);
                        break;
                    case 7:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_bucket_truck);
                        break;
                    case 8:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_beverage_truck);
                        break;
                    case 9:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_truck_tractor);
                        break;
                    case 1:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_tricycle);
                        break;
                    case 10:
                        icon = ContextCompat.getDrawable(requireContext(),R.drawable.vehicle_class_sleeper_cab);
                        break;
                }
                break;
        }
        return icon;
    }

}

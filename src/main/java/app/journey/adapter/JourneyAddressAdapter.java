/*
 * Lists the addresses of a journey being planned: first the origin, then numbered stops, and last
 * the destination. Each holder wires its end button, its text and its drag handle to
 * AddressButtonClickListener, AddressTextClickListener and AddressDragTouchListener. Those
 * listeners reach the planner through the shared listener field, and the button and text listeners
 * also check the shared locked flag. refresh chooses a row's label, colors, icon and button from
 * its position and the current item count. Rows must therefore be rebound whenever the count
 * changes or rows before them move.
 */
package app.journey.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;

import com.talvolia.datamodel.JourneyAddress;

import org.aaafoundation.fleet.R;

@SuppressWarnings("WeakerAccess")
public class JourneyAddressAdapter extends ListAdapter<JourneyAddress, RecyclerView.ViewHolder> {

    /**
     * Rows are matched by id and rebound only when the full text differs; a change in type or
     * coordinates alone does not count as a content change.
     */
    public static final DiffUtil.ItemCallback<JourneyAddress> diffCallback = new DiffUtil.ItemCallback<JourneyAddress>() {
        @Override
        public boolean areItemsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull JourneyAddress oldItem, @NonNull JourneyAddress newItem) {
            return oldItem.getFullText().equals(newItem.getFullText());
        }
    };

    /**
     * Set by the planner. The row listeners cast it to the fragment's address callback and do
     * nothing while it is null.
     */
    public AddressActionListener listener;
    /**
     * While this is true, refresh hides every icon and end button, and the button and text
     * listeners ignore taps.
     */
    public boolean locked = false;

    public JourneyAddressAdapter() {
        super(diffCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JourneyAddressViewHolder addressHolder = (JourneyAddressViewHolder) holder;
        // The item is stored before refresh, which reads it together with the holder's adapter
        // position.
        addressHolder.address = getItem(position);
        addressHolder.refresh();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_address, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new JourneyAddressViewHolder(view);
    }

    /**
     * Declared as an inner class so its listeners and refresh can read this adapter's listener,
     * locked flag and item count.
     */
    public class JourneyAddressViewHolder extends RecyclerView.ViewHolder {
        public TextView addressView;
        public TextView iconView;
        public ImageButton endButton;
        public JourneyAddress address;

        public JourneyAddressViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.text_view_icon);
            addressView = view.findViewById(R.id.text_view_address);
            endButton = view.findViewById(R.id.image_button_end);
            endButton.setOnClickListener(new AddressButtonClickListener(this, JourneyAddressAdapter.this));
            Typeface tf = TypefaceCache.loadTypeface(view.getContext(), "fonts/Lato-Regular.ttf");
            addressView.setTypeface(tf);
            addressView.setOnClickListener(new AddressTextClickListener(this, JourneyAddressAdapter.this));
            addressView.setOnTouchListener(new AddressDragTouchListener(this, JourneyAddressAdapter.this));
            iconView.setTypeface(tf);
        }

        /**
         * Relies on getAdapterPosition and getItemCount, so it must run after the holder is bound.
         * For example, with 4 rows, position 0 is the origin with no end button, position 3 is the
         * destination with an add button, and positions 1 and 2 show their number with a remove
         * button.
         */
        public void refresh() {
            Context context = itemView.getContext();
            int position = getAdapterPosition();
            int lastPosition = getItemCount() - 1;
            String text = address.getFullText();
            switch (address.getType()) {
                // The current location shows a fixed label instead of its stored text.
                case __currentLocation__: {
                    addressView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                    text = context.getString(R.string.Your_Location);
                    break;
                }

                default: {
                    // An empty row shows a gray placeholder: origin at position 0, destination at
                    // any other position.
                    if (app.util.AppUtils.isNullOrEmpty(text)) {
                        addressView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                        if (position == 0) {
                            text = context.getString(R.string.Choose_Origin);
                        } else {
                            text = context.getString(R.string.Choose_Destination);
                        }
                    } else {
                        addressView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                    }
                    break;
                }
            }
            addressView.setText(text);

            if (position == 0) {
                // The origin cannot be removed, so its button is hidden. INVISIBLE keeps the
                // button's space, so the address text keeps the same width as in other rows.
                endButton.setVisibility(View.INVISIBLE);
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
                iconView.setText(context.getText(R.string.origin_symbol));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
                iconView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            } else if (position == lastPosition) {
                // No more stops can be added once the list holds ten addresses
                endButton.setVisibility(locked || lastPosition >= 9 ? View.INVISIBLE : View.VISIBLE);
                // Only the last row shows the add icon. When a new row is appended, the
                // notifyItemChanged call in AddressButtonClickListener makes the previous last row
                // switch to the clear icon.
                endButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp));
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
                iconView.setText(context.getText(R.string.destination_symbol));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.red_2));
                iconView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            } else {
                endButton.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
                endButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_clear_black_18dp));
                iconView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
                // Middle rows are numbered by position, so the first stop shows 1.
                iconView.setText(String.valueOf(position));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.black));
                iconView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * What the planner does with the rows: open the search for one, and move rows by dragging.
     */
    public interface AddressActionListener {
        void onSearchSelection(int index);

        void onStartDragging();

        void onCommitDrag();

        void onMoveItem(int from, int to, boolean isLast);
    }
}

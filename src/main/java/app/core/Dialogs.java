package app.core;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.mivaren.context.Diag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.util.AppUtils;
import androidx.fragment.app.FragmentActivity;

import org.aaafoundation.fleet.R;

/**
 * User dialogs
 */
public class Dialogs  {

    // posts an activity refresh to the main thread after a short delay
    public static void runDelayed(FragmentActivity activity) {
        Handler handler = new Handler((Looper.getMainLooper()));
        // The refresh always runs on the main thread 100 ms later, never during this call.
        handler.postDelayed(new ActivityRefreshRunnable(activity), 100L);
    }

    public static TimeZone getTimeZone(String timeZoneId) {
        TimeZone timeZone;
        try {
            // Unknown ids do not throw: TimeZone.getTimeZone returns GMT for them. The catch
            // covers failures such as a null id, falling back to the device default.
            timeZone = TimeZone.getTimeZone(timeZoneId);
        } catch (Exception exception) {
            timeZone = TimeZone.getDefault();
            String text = "TimeZone could not be constructed from string" + timeZoneId;
            Diag.ThrowableString(text, exception);
        }
        return timeZone;
    }

    public static void focusAndShowKeyboard(final FragmentActivity activity, final EditText editText) {
        // The keyboard is posted only if focus was taken, 100 ms later on the main thread, after
        // the dialog has been shown.
        if (editText.requestFocus()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ShowKeyboardRunnable(activity, editText), 100L);
        }
    }

    /*
     * Yes/No popup
     */
    public static void showYesNoPopup(final FragmentActivity activity, final View fromView, final boolean currentValue, final BoolCallback callback) {
        final String TITLE_YES = activity.getString(R.string.yes);
        final String TITLE_NO = activity.getString(R.string.no);

        // titles for all items
        ArrayList<String> items = new ArrayList<>();
        items.add(TITLE_YES);
        items.add(TITLE_NO);

        // create popup menu
        PopupMenu menu = new PopupMenu(activity, fromView);
        // response when user selects an item
        menu.setOnMenuItemClickListener(new CheckableMenuItemListener(TITLE_YES, currentValue, callback));
        // pre-populate the items in the list
        for (String item : items) {
            menu.getMenu().add(item);
        }
        // now everything is in place show the menu
        menu.show();
    }

    /*
     * Date picker dialog
     */
    public static void showDatePicker(final FragmentActivity activity, final String title, final long value, final TimeZone timeZone, final TimeCallback callback) {
        final Calendar calendar = Calendar.getInstance();
        // A null zone falls back to the device default. A value of 0 keeps the current time, so
        // the picker opens on today's date in that zone.
        final TimeZone defaultTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        calendar.setTimeZone(defaultTimeZone);
        if (value != 0L) {
            calendar.setTimeInMillis(value);
        }

        // The listener holds the activity only weakly.
        WeakReference<FragmentActivity> wa = new WeakReference<>(activity);
        // Picker listener
        DatePickerDialog.OnDateSetListener listener = new DateTimePickerListener(wa, defaultTimeZone, callback, calendar, title);

        DatePickerDialog datePicker = new DatePickerDialog(activity, listener,
                              calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setMessage(title);
        datePicker.setOnCancelListener(new CancelListener(callback));
        datePicker.show();
    }

    /*
     * Integer number entry
     */
    public static void showIntInputDialog(final FragmentActivity activity, final String title, final int value, final IntValueCallback callback) {
        // edit box to display initial value
        final EditText editText = new EditText(activity);
        // The current value fills the field; input allows digits and a leading minus sign.
        editText.setText(String.valueOf(value));
        // make it a signed numeric input
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // dialog listener where response is passed the callback
        DialogInterface.OnClickListener saveHandler = new IntInputDialogListener(value, editText, callback, activity);
        DialogInterface.OnClickListener cancelHandler = new ActivityRefreshListener(activity);
        AppUtils.showConfirmDialog(activity, editText, title, saveHandler, cancelHandler);

        // all ready to edit. Show keyboard.
        focusAndShowKeyboard(activity, editText);
    }

    /*
     * Text entry
     */
    public static void showTextInputDialog(final FragmentActivity activity, final String title, final String initialValue, final DialogStringCallback callback) {
        // edit box to display initial value
        final EditText editText = new EditText(activity);
        editText.setText(initialValue);
        // dialog listener where response is passed the callback
        DialogInterface.OnClickListener saveHandler = new SaveTextDialogListener(editText, initialValue, callback, activity);
        DialogInterface.OnClickListener cancelHandler = new ActivityUpdateClickListener(activity);
        AppUtils.showConfirmDialog(activity, editText, title, saveHandler, cancelHandler);

        // all ready to edit. Show keyboard.
        focusAndShowKeyboard(activity, editText);
    }

    /*
     * Selection from the list
     */
    public static void showListPopup(FragmentActivity activity, View fromView, String category, List<String> items, DialogStringCallback callback) {
        // create popup menu
        PopupMenu menu = new PopupMenu(activity, fromView);
        // response when user selects an item
        menu.setOnMenuItemClickListener(new StringMenuItemClickListener(category, callback));
        // pre-populate the items in the list
        for (String item : items) {
            menu.getMenu().add(item);
        }
        // now everything is in place show the menu
        menu.show();
    }

    /**
     * Uses the raw offset, so daylight saving is ignored. Example: -12,600,000 ms gives h 3 and m
     * 30, so "GMT-0330"; an offset of 0 gives "GMT+0000".
     */
    public static String formatGmtOffset(TimeZone timezone) {
        int offset = timezone.getRawOffset();
        String sign =  offset >= 0 ? "+" : "-";
        int h = Math.abs(offset) / (60 * 60 * 1000);
        int m =  Math.abs(offset) / (60 * 1000) % 60;
        return String.format("GMT%s%02d%02d", sign, h, m);
    }
}

/*
 * Acts on field clicks broadcast to AddPhoneActivity, picking the action by the integer click id
 * in the intent extras. Every click is ignored while the activity is busy. Ids 0 to 3 open an
 * editor for the number, label, type or primary flag, and each callback changes only editablePhone
 * and the matching field text. Id 4 validates the phone and starts saving it, id 5 asks for delete
 * confirmation, and other ids do nothing.
 */
package app.fleet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWPhone;
import app.core.BoolCallback;
import app.core.Dialogs;
import app.core.DismissDialogListener;
import app.core.PhoneEditDialogListener;
import app.core.MarkerCallback;
import app.core.DialogStringCallback;
import app.ui.InfoTextColorUpdater;
import app.service.OrganizationService;
import app.service.PhoneIdentityCallback;

import org.aaafoundation.fleet.R;

public class PhoneItemClickReceiver extends BroadcastReceiver {

	public final AddPhoneActivity activity;
	public final Resources resources;
	/**
	 * Kept apart from the context passed to onReceive; the type text is read and written with this
	 * one.
	 */
	public final Context context;

	public PhoneItemClickReceiver(AddPhoneActivity activity, Resources resources, Context context) {
		this.activity = activity;
		this.resources = resources;
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		// isBusy is set while a save or delete runs and is cleared by the result listeners, so
		// clicks during that time are dropped.
		if (activity.isBusy) {
			return;
		}
		int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");

		switch (clickId) {
			case 1: {
				String oldLabel = activity.editablePhone.getLabel();

				DialogStringCallback callback =
						new DialogStringCallback() {
							@Override
							public void onString(String inputText) {
								activity.editablePhone.setLabel(inputText);
								activity.labelField.updateText(inputText);
							}
						};
				Dialogs.showTextInputDialog(activity, resources.getString(R.string.Label), oldLabel, callback);
			}
			break;
			case 0: {
				String phoneNumber = activity.editablePhone.getPhone();
				String title = resources.getString(R.string.PhoneNumber);
				MarkerCallback callback = new MarkerCallback() {
					@Override
					public void onString(String inputText) {
						// As with the label, only the edited copy changes until the save action.
						activity.editablePhone.setPhone(inputText);
						activity.phoneField.updateText(inputText);
					}
				};

				// The input box is built here so that PhoneEditDialogListener gets both the box
				// and the original number. A null number shows as an empty field.
				EditText input = new EditText(activity);
				input.setText(phoneNumber != null ? phoneNumber : "");
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				app.util.AppUtils.showConfirmDialog(activity, input, title,
						new PhoneEditDialogListener(input, phoneNumber, callback, activity),
						new DismissDialogListener(activity));
				Dialogs.focusAndShowKeyboard(activity, input);
			}
			break;

			case 2: {
				// The type is shown and picked by its displayable text. The picked string goes
				// back through setTypeDisplayable, and the field then shows what
				// getTypeDisplayable returns rather than the raw pick.
				String oldType = activity.editablePhone.getTypeDisplayable(this.context);
				DialogStringCallback showType =
						new DialogStringCallback() {
							@Override
							public void onString(String str) {
								activity.editablePhone.setTypeDisplayable(PhoneItemClickReceiver.this.context, str);
								activity.typeField.updateText(
										activity.editablePhone.getTypeDisplayable(PhoneItemClickReceiver.this.context));
							}
						};

				Dialogs.showListPopup(activity,
						activity.typeField.getTargetView(),
						oldType,
						BWPhone.getAllTypesDisplayable(this.context), showType);
			}
			break;
			case 3: {
				boolean primary = activity.editablePhone.isPrimary();
				Dialogs.showYesNoPopup(activity, activity.primaryField.getTargetView(), primary, new BoolCallback() {
					@Override
					public void onResult(boolean value) {
						activity.editablePhone.setPrimary(value);
						// The field shows the localized yes or no text for the chosen value.
						activity.primaryField.updateText(resources.getString(value ? R.string.yes : R.string.no));
					}
				});
			}
			break;
			case 4: {
				if (activity.getApplicationContext() == null) {
					return;
				}

				// An empty number blocks the save: the number field is turned red on the main
				// looper, nothing is sent, and isBusy stays false.
				if (activity.editablePhone.getPhoneOrEmpty(activity.getApplicationContext()).isEmpty()) {
					//highlight the empty phone number field
					new Handler(Looper.getMainLooper()).post(new InfoTextColorUpdater(activity.phoneField, R.color.red));
				} else {
					OrganizationService service = activity.getScheduleService();
					if (service == null) {
						return;
					}

					activity.isBusy = true;
					activity.actionButtonField.showLoading();
					// The save begins by deleting the stored phone. The PhoneIdentityCallback
					// carries the service, the edited copy and an AddPhoneListener, which clears
					// isBusy and the spinner when it is called.
					service.deleteIdentityPhone(activity.phone, new PhoneIdentityCallback(service, activity.editablePhone, new AddPhoneListener(activity)));
				}
			}
			break;
			case 5: {
				// Deletion waits for the yes/no dialog; ConfirmDeleteListener does the work and
				// CancelDeleteListener handles a no.
				app.util.AppUtils.showYesNoDialog(activity,
						activity.getResources().getString(R.string.DeletePhone),
						activity.getResources().getString(R.string.delete_confirmation),
						new ConfirmDeleteListener(activity), new CancelDeleteListener(activity));
			}
			break;
			default:
				break;
		}
	}
}

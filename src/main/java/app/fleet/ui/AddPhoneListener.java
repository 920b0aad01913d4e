/*
 * Reacts to the result of saving a phone on AddPhoneActivity, with each reaction passed to
 * activity.runIfAlive. Both outcomes hide the action button spinner and clear isBusy, which
 * PhoneItemClickReceiver checks before acting on any click. A failure shows the send-error alert.
 * A success sets RESULT_OK with an intent that holds the edited copy, plus the original phone when
 * there was one, and then refreshes the views.
 */
package app.fleet.ui;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;
import app.datamodel.parcel.PhoneParcel;
import app.service.OrganizationService;

/**
 * Finishes the screen after the edited phone was saved.
 */
public class AddPhoneListener implements OrganizationService.VoidCallback {
	public final AddPhoneActivity activity;

	public AddPhoneListener(AddPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(String details) {
		activity.runIfAlive(new Runnable() {
			@Override
			public void run() {
				activity.actionButtonField.hideLoading();
				activity.isBusy = false;
				app.util.AppUtils.showAlertSentError(activity.getApplicationContext());
			}
		});
	}

	@Override
	public void onSuccess() {
		activity.runIfAlive(new Runnable() {
			@Override
			public void run() {
				activity.actionButtonField.hideLoading();
				activity.isBusy = false;
				Intent intent = new Intent();
				if (activity.phone != null) {
					PhoneParcel sp = new PhoneParcel(activity.phone);
					intent.putExtra("KEY_PHONE_DELETED", sp);
				}
				PhoneParcel sp = new PhoneParcel(activity.editablePhone);
				intent.putExtra("KEY_PHONE_ADDED", sp);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.refreshViews();
			}
		});
	}
}

/*
 * Shows a form for filing a report about a trip, with a title, start and end times and a
 * description, stacked below a header in the scroll area. On each resume it rebuilds the header.
 * If the app config holds no GitHub token, it shows an error dialog that closes the screen.
 * Otherwise it builds the form once: straight away with the current time in both time fields, or,
 * when the intent names a trip UUID, after loading that trip on a background thread. loadData
 * checks the title and time fields and parses both times.
 */
package com.talvolia.debug.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;

import app.fleet.ui.BaseTtActivity;
import app.core.AppConfig;
import app.core.BackgroundExecutor;
import app.service.DatabaseService;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.TextInputFragment;

import app.util.AppUtils;

import com.talvolia.datamodel.BWTrip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.aaafoundation.fleet.R;

public class ReportActivity extends BaseTtActivity
{
	/**
	 * A non-null, added titleInput is also how onResumeFragments and the background load tell that
	 * the form already exists.
	 */
	public TextInputFragment titleInput;
	public TextInputFragment descriptionInput;
	public TextInputFragment startTimeInput;
	public TextInputFragment endTimeInput;
	/**
	 * Written on the background thread in onResumeFragments and read by buildForm on the UI
	 * thread; it stays null when the intent has no trip UUID, so both time fields default to the
	 * current time.
	 */
	public BWTrip trip;

	@Override
	public void refreshViews()
	{
		// Leaves the screen with the same slide-in-from-left, slide-out-to-right transition that
		// the missing-token dialog uses.
		this.onBackPressed();
		this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void loadData()
	{
		// These fields exist only after buildForm has run, so calling this before the form is
		// built does nothing.
		if(titleInput==null || descriptionInput==null)
		{
			return;
		}

		//validate input fields
		if(!titleInput.validateInput("Title is empty", InputType.TYPE_CLASS_TEXT))
			return;

		// Here the time fields are only checked for emptiness; parseTripTime below decides whether
		// the text matches the expected pattern.
		if(!startTimeInput.validateInput("User start time is empty", InputType.TYPE_CLASS_TEXT))
			return;
		if(!endTimeInput.validateInput("User end time is empty", InputType.TYPE_CLASS_TEXT))
			return;

		String title=titleInput.getInputText();
		String description=descriptionInput.getInputText();

		Bundle bndlReportIntent = getIntent().getExtras();
		String pathImageUri = bndlReportIntent.getString("keyImagePath");

		String startTimeStr = startTimeInput.getInputText();
		long startTime = parseTripTime(startTimeStr);
		String endTimeStr = endTimeInput.getInputText();
		long endTime = parseTripTime(endTimeStr);

		// parseTripTime returns 0 for text it cannot parse, so a zero for either time means a bad
		// format. The error dialog's button only dismisses it, which keeps the user on the form.
		if(startTime == 0 || endTime == 0)
		{
			AppUtils.showOkDialog(this, getResources().getString(R.string.error),
					getResources().getString(R.string.invalid_date_format), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return;
		}
	}

	/**
	 * Renders a millisecond timestamp in the given zone as a two-digit month and day, a four-digit
	 * year, then a 24-hour hour and minute. A new formatter is made on each call, so no formatter
	 * state is shared.
	 */
	public final String formatTripTime(long x, TimeZone tz)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
		sdf.setTimeZone(tz);
		return sdf.format(x);
	}

	public final void buildForm()
	{
		//get the title fragment
		SubHeaderFragment title= SubHeaderFragment.newTextInstanceWithCase("Title", true);
		// Fragments are appended in call order, so the order of the commitFragment and addToScroll
		// calls below is the order of the form on screen.
		commitFragment(scrollLayout.getId(), title, null);
		//add space beyond divider
		DividerFragment divider1=new DividerFragment();
		commitFragment(scrollLayout.getId(), divider1, null);

		//build the title text field
		titleInput = TextInputFragment.newInstance("Ex. Missing/Partial/False drive detected",
				getIntent().getExtras().getString("keyReportTitle"),
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE |
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		addToScroll(titleInput);

		//add space beyond divider
		DividerFragment divider2=new DividerFragment();
		commitFragment(scrollLayout.getId(), divider2, null);

		//get the section title for start time text field
		SubHeaderFragment startTitle= SubHeaderFragment.newTextInstanceWithCase("Trip Start Time", true);
		commitFragment(scrollLayout.getId(), startTitle, null);

		//build text field with start time
		String startTimeText = this.trip == null ? this.formatTripTime(System.currentTimeMillis(), TimeZone.getDefault())
				: this.formatTripTime(this.trip.getStartTime(), this.trip.getStartTimeZone());
		startTimeInput = TextInputFragment.newInstance("", startTimeText, InputType.TYPE_CLASS_DATETIME);
		addToScroll(startTimeInput);

		//add space beyond divider
		DividerFragment divider3=new DividerFragment();
		commitFragment(scrollLayout.getId(), divider3, null);

		//get the section title for end time text field
		SubHeaderFragment endTitle= SubHeaderFragment.newTextInstanceWithCase("Trip End Time", true);
		commitFragment(scrollLayout.getId(), endTitle, null);

		//build text field with end time
		String endTimeText = this.trip == null ? this.formatTripTime(System.currentTimeMillis(), TimeZone.getDefault())
				: this.formatTripTime(this.trip.getEndTime(), this.trip.getEndTimeZone());
		endTimeInput = TextInputFragment.newInstance("", endTimeText, InputType.TYPE_CLASS_DATETIME);
		addToScroll(endTimeInput);

		//add space beyond divider
		DividerFragment divider4=new DividerFragment();
		commitFragment(scrollLayout.getId(), divider4, null);

		//get the section title for description
		SubHeaderFragment desc= SubHeaderFragment.newTextInstanceWithCase("Description", true);
		commitFragment(scrollLayout.getId(), desc, null);
		//get the input field for description
		descriptionInput=new TextInputFragment();
		// The capacity of 3 matches the three entries put into the bundle below.
		Bundle bndDescriptionHint=new Bundle(3);
		bndDescriptionHint.putString("keyHintText", "More details");
		bndDescriptionHint.putInt("keyRawInputType",
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE |
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		bndDescriptionHint.putBoolean("keyIsRawInputType", true);
		descriptionInput.setArguments(bndDescriptionHint);
		addToScroll(descriptionInput);
	}

	/**
	 * Reads text in the pattern formatTripTime writes, but always in the device's default zone
	 * rather than a trip's zone. A ParseException leaves the result at 0, the failure value that
	 * loadData checks. SimpleDateFormat is lenient by default, so an out-of-range part such as
	 * month 13 rolls over into the next year instead of failing.
	 */
	public final long parseTripTime(String timeString)
	{
		long recordTime = 0;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			Date d = sdf.parse(timeString);
			recordTime = d.getTime();
		}
		catch (ParseException ignored)
		{
		}
		return recordTime;
	}

	@Override
	public void onResumeFragments()
	{
		super.onResumeFragments();
		// The header area is cleared before the header fragment is added again, so repeated
		// resumes do not stack headers.
		this.topLayout.removeAllViews();

		HeaderFragment titleFragment= HeaderFragment.newInstanceWithIcon("Report", true,
				R.drawable.debug_report);
		addToHeader(titleFragment);

		// When no token is configured, the dialog's button closes the screen, and returning here
		// skips building the form.
		if(AppConfig.getGitHubToken(this.getApplicationContext())==null
				|| AppConfig.getGitHubToken(this.getApplicationContext()).isEmpty())
		{
			AppUtils.showOkDialog(this, getResources().getString(R.string.error),
					getResources().getString(R.string.report_issue_error_token), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
							overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
						}
					});
			return;
		}

		// The form stays in the scroll area across resumes, so it is built only once.
		if(this.titleInput != null && this.titleInput.isAdded())
		{
			return;
		}

		final String tripUuid = this.getIntent().getExtras().getString("keyTripUuid");
		// Without a trip UUID there is nothing to load, so the form is built at once on the UI
		// thread.
		if(tripUuid == null)
		{
			this.buildForm();
			return;
		}

		// The progress indicator stays up until the trip load finishes and the posted runnable
		// dismisses it.
		this.showProgress();
		BackgroundExecutor.execute(new BackgroundExecutor.BackgroundTask()
		{
			@Override
			public void run()
			{
				// 15 selects the database service
				DatabaseService dbs = (DatabaseService) getServiceLocator().getService(15);
				// UUID.fromString throws IllegalArgumentException for text that is not in UUID
				// form.
				ReportActivity.this.trip = dbs.getTrip(UUID.fromString(tripUuid));
				// View work goes back through runIfAlive. The form check is repeated there so that
				// a second finished load does not add a second form.
				ReportActivity.this.runIfAlive(new Runnable()
				{
					@Override
					public void run()
					{
						ReportActivity.this.dismissProgress();
						if(ReportActivity.this.titleInput == null || !ReportActivity.this.titleInput.isAdded())
						{
							ReportActivity.this.buildForm();
						}
					}
				});
			}
		});
	}

	@Override
	public void initWithServices(ServiceFactory sl)
	{
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

/*
 * Renders a list of jobs as fixed-height rows and handles the actions each row offers. getView
 * inflates a row only for a fresh view, caches its widgets in a ViewHolder stored as the view tag,
 * then rebinds every section to the current job and hides sections the job has no data for.
 * computeRowHeight must count those same sections so the fixed height fits. changeProgress
 * validates a progress change, updates the model and labels at once, then sends the change to the
 * fleet store. The activity is held weakly, and most methods return early once it is gone.
 */
package app.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolia.activities.JobDetailActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWTag;
import com.talvolia.view.LinkView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.Job;

import app.core.TypefaceCache;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aaafoundation.fleet.R;

public class JobListAdapter extends ArrayAdapter<BWJob> {

	/**
	 * Collects the constructor options. allowSwipe and forceType only take effect when compactMode
	 * is false.
	 */
	public static class Builder {
		public BaseTtActivity activity;
		public ArrayList<BWJob> jobs;
		public boolean allowSwipe = false;
		public boolean forceType = false;
		public boolean compactMode = false;

		public Builder(BaseTtActivity activity, ArrayList<BWJob> jobs) {
			this.activity = activity;
			this.jobs = jobs;
		}

	}

	/**
	 * Holds the widgets of one inflated row plus the job it currently shows. job is reassigned on
	 * every bind, and the delayed work in updateProgressLabels compares against it to detect a
	 * recycled row.
	 */
	public class ViewHolder {
		public BWJob job;
		public LinkView linkView;
		public RecyclerView attachmentsView;
		public TextView typeText;
		public LinearLayout typeLayout;
		public TextView titleText;
		public HorizontalScrollView tagScroll;
		public ChipGroup tagChips;
		public LinearLayout assigneeLayout;
		public TextView assigneeLabel;
		public ChipGroup assigneeChips;
		public TextView customerText;
		public TextView vehicleText;
		public TextView addressText;
		public TextView dateText;
		public TextView dateEstimateText;
		public TextView triggeredText;
		public TextView jobIdText;
		public TextView priorityText;
		public TextView progressText;
		public LinearLayout parentsLayout;
		public HorizontalScrollView parentsScroll;
		public ChipGroup parentsChips;
		public LinearLayout childrenLayout;
		public HorizontalScrollView childrenScroll;
		public ChipGroup childrenChips;
		public SwipeRevealListener swipeController;
		public RelativeLayout maskLayout;
		public TextView startOptionText;
		public TextView endOptionText;
		public LinearLayout jobFrontLayout;
	}

	/**
	 * Held weakly so the adapter does not keep a finished activity alive. Once the reference is
	 * cleared, most methods return without doing anything.
	 */
	public WeakReference<BaseTtActivity> activityRef;
	public boolean swipeEnabled;
	public boolean forceJobType;
	public boolean compact;
	/**
	 * Captured once at construction and used to turn the dp height from computeRowHeight into
	 * pixels.
	 */
	public float density;

	// constructors
	public JobListAdapter(Builder builder) {
		super(builder.activity, 0, builder.jobs);
		activityRef = new WeakReference<>(builder.activity);
		Resources resources = builder.activity.getResources();
		density = resources.getDisplayMetrics().density;
		compact = builder.compactMode;

		// Compact rows never get swipe handling or per-type extras, whatever the builder asked
		// for.
		swipeEnabled = builder.allowSwipe && !compact;
		forceJobType = builder.forceType && !compact;
	}

	/**
	 * Returns the row height in dp. It starts at 40, or 64 when there are assignees, adds 24 for
	 * each optional line getView makes visible and 24 for the job id line, raises the total to at
	 * least 136 (112 when compact), then adds a block for ordinals 7 and 8 after that minimum.
	 * Example: assignees plus tags gives 64+24+24 = 112, lifted to 136; the same job forced to
	 * ordinal 7 gets 242.
	 */
	public static int computeRowHeight(BWJob job, boolean forceType, boolean compact) {
		int height = job.getAssignees().isEmpty() ? 40 : 64;
		if (!job.getTags().isEmpty()) {
			height += 24;
		}
		if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0) {
			height += 24;
		}
		if (job.hasEntity() && job.getEntityIdentity().getId() > 0) {
			height += 24;
		}
		if (job.isOffsite() && !job.getAddresses().isEmpty()) {
			height += 24;
		}
		if (job.hasDate()) {
			height += 24;
		}
		if (job.hasDateEstimate()) {
			height += 24;
		}
		if (job.hasTelematicsEvent()) {
			height += 24;
		}
		if (!job.getLinksOfType(BWJobLink.Type.parent).isEmpty()) {
			height += 24;
		}
		if (!job.getLinksOfType(BWJobLink.Type.child).isEmpty()) {
			height += 24;
		}
		height += 24; // for jobids
		height = compact ? Math.max(112, height) : Math.max(136, height);

		// Must follow the same rule as displayType in getView, or the extra block would not match
		// the view actually shown.
		Job.Type type = forceType ? job.getType() : Job.Type.job;
		switch (type.ordinal()) {
			case 7: // shown with a link preview
				height += 106;
				break;
			case 8: // shown with attachments
				height += 126;
				break;
			default:
				break;
		}

		return height;
	}

	/**
	 * Opens the detail screen for the row's job and passes the job id as an extra. A row with no
	 * job, or with a job the user cannot read, does nothing.
	 */
	public static void openJobDetail(JobListAdapter adapter, ViewHolder holder) {
		JobListAdapter self = adapter;

		BaseTtActivity activity = self.activityRef.get();
		if (activity == null) {
			return;
		}

		BWJob job = holder.job;
		if (job == null || !job.isReadable(adapter.getContext())) {
			return;
		}
		Intent myIntent = new Intent(activity, JobDetailActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("KeyOrgId", job.getId());
		myIntent.putExtras(bundle);
		activity.startActivity(myIntent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	public final void showLockedMessage(BWJob job) {
		BaseTtActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}

		AppUtils.showOkDialog(activity, job.getTitle(), activity.getString(R.string.job_error_update_on_done), null);
	}

	/**
	 * Checks run in a fixed order. An unchanged progress is ignored silently. A job locked for the
	 * assignee, or one the user may not edit, gets a dialog. Moving to done also requires a
	 * vehicle and every task valid. Only when all checks pass is the model changed and the change
	 * sent to the store together with the old value.
	 */
	public static void changeProgress(JobListAdapter adapter, ViewHolder holder, BWJob job, Job.Progress progress) {
		JobListAdapter self = adapter;

		BaseTtActivity activity = self.activityRef.get();
		if (activity == null) {
			return;
		}
		Job.Progress oldProgress = job.getProgress();
		if (oldProgress == progress) {
			return;
		}
		if (job.isLockedForAssignee(activity)) {
			adapter.showLockedMessage(job);
			return;
		}

		if (!job.canEditProgress(activity)) {
			adapter.showPermissionDenied(job);
			return;
		}

		if (progress == Job.Progress.done) {
			// check if all todo items are checked and vehicle is filled
			StringBuilder errorMessageBuilder = new StringBuilder();
			// Each problem becomes its own "- " line appended to the task_error_on_done text. A
			// missing vehicle plus one invalid task yields two lines; an empty result means
			// nothing blocks completion.
			if (job.isVehicleMissing()) {
				errorMessageBuilder.append("\n- ").append(activity.getResources().getString(R.string.Add_vehicle));
			}
			for (BWJobTask task : job.getTasks()) {
				if (!task.isValid()) {
					errorMessageBuilder.append("\n- ").append(task.getTitle());
				}
			}
			String errorMessage = errorMessageBuilder.toString();
			if (!errorMessage.isEmpty()) {
				AppUtils.showOkDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.task_error_on_done) + errorMessage, new DialogDismissListener(adapter));
				return;
			}
		}
		// The local job and the labels change before the store call, so the row shows the new
		// progress immediately.
		job.setProgress(progress);
		adapter.updateProgressLabels(holder, job);
		activity.getFleetStore().updateJobProgress(job.getId(), oldProgress, progress, new ProgressErrorCallback(adapter));

	}

	public final void showPermissionDenied(BWJob job) {
		BaseTtActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}

		AppUtils.showOkDialog(activity, job.getTitle(), activity.getString(R.string.Permission_denied), null);
	}





	/**
	 * Rebuilds the chips for one link type from scratch, because the group may still hold chips
	 * from a recycled row. An empty link list hides the whole section instead.
	 */
	public final void populateLinkChips(BaseTtActivity activity, BWJob job, BWJobLink.Type type, LinearLayout linksLayout, ChipGroup linkChipGroup, HorizontalScrollView linkScrollView) {
		List<BWJobLink> links = job.getLinksOfType(type);
		if (links.isEmpty()) {
			linksLayout.setVisibility(View.GONE);
		} else {
			linksLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = activity.getLayoutInflater();
			linkChipGroup.removeAllViews();
			for (BWJobLink link: links) {
				Chip chip = (Chip) inflater.inflate(R.layout.chip_job_link,null,false);
				BWJob linkedJob = link.getLinkedJob();
				// A link whose job is not loaded adds no chip.
				if (linkedJob == null) {
					continue;
				}
				chip.setText(linkedJob.getShortTitle());
				boolean isDone = linkedJob.getProgress() == Job.Progress.done;
				boolean accessible = linkedJob.isReadable(getContext());
				// The colour separates done from open linked jobs. The alpha variant, together
				// with a disabled click, marks linked jobs the user cannot read.
				int backgroundColor;
				if (isDone) {
					if (accessible) {
						backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_done);
						chip.setClickable(true);
					} else {
						backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_done_with_alpha);
						chip.setClickable(false);
					}
				} else {
					if (accessible) {
						backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_undone);
						chip.setClickable(true);
					} else {
						backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_undone_with_alpha);
						chip.setClickable(false);
					}
				}
				chip.setChipBackgroundColor(ColorStateList.valueOf(backgroundColor));
				linkChipGroup.addView(chip);
				chip.setTag(linkedJob.getId());
			}
			// Scrolls back to the start so a reused row does not keep the previous job's scroll
			// offset.
			linkScrollView.scrollTo(0,0);
		}
	}

	/**
	 * Sets the progress label immediately, but the swipe option labels only after 500 ms on the
	 * main thread. The delayed part re-reads the activity because it may be gone by then.
	 */
	public final void updateProgressLabels(ViewHolder holder, BWJob job) {
		BaseTtActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		(new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseTtActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				if (job.getId() == holder.job.getId()) {
					// the holder may show another job by now -> leave text as is
					holder.startOptionText.setText(job.getNextProgressString(activity));
					holder.endOptionText.setText(job.getPreviousProgressString(activity));
				}

			}
		}, 500);
		holder.progressText.setText(job.getProgressString(activity));
	}
	
	/**
	 * Inflates and wires up a row only when convertView is null; a reused view already carries its
	 * ViewHolder tag and listeners. The binding half sets the visibility of every optional section
	 * on each call, because the row may have shown a different job before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		BWJob job = getItem(position);
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_job, parent, false);

			BaseTtActivity activity = activityRef.get();
			if (activity == null) {
				// activity got released in the meantime
				return v;
			}

			Resources resources = activity.getResources();
			ViewHolder holder = new ViewHolder();
			// The holder is attached to the view at inflation, so the binding half below can read
			// it back from the tag on every later call.
			v.setTag(holder);
			Typeface typefaceRegular = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");
			Typeface typefaceLight = TypefaceCache.loadTypeface(activity, "fonts/Lato-Bold.ttf");

			holder.maskLayout = (RelativeLayout) v.findViewById(R.id.mask_layout);
			holder.maskLayout.setOnClickListener(new ItemClickHandler(this, holder));

			holder.startOptionText = (TextView) v.findViewById(R.id.start_option_text_view);
			holder.startOptionText.setTypeface(typefaceLight);
			holder.endOptionText = (TextView) v.findViewById(R.id.end_option_text_view);
			holder.endOptionText.setTypeface(typefaceLight);
			holder.jobFrontLayout = (LinearLayout) v.findViewById(R.id.job_front_layout);
			// Created even when swipe is off, because binding always reads
			// swipeController.targetView.
			holder.swipeController = new SwipeColorListener(this, activity, false, false, holder);
			if (swipeEnabled) {
				// Swipe gestures are tracked on the front layout only when swipe is enabled.
				// Otherwise the controller is never attached as a touch listener.
				holder.jobFrontLayout.setOnTouchListener((SwipeColorListener)holder.swipeController);
			}


			// job content
			holder.typeText = (TextView) v.findViewById(R.id.type_text_view);
			holder.typeText.setTypeface(typefaceLight);
			holder.typeLayout = (LinearLayout) v.findViewById(R.id.type_layout);

			holder.titleText = (TextView) v.findViewById(R.id.title_text_view);
			holder.titleText.setTypeface(typefaceLight);

			holder.tagScroll = (HorizontalScrollView) v.findViewById(R.id.tag_scrollview);
			holder.tagChips = (ChipGroup) v.findViewById(R.id.tag_chip_group);

			holder.assigneeLayout = (LinearLayout) v.findViewById(R.id.assignee_layout);
			holder.assigneeLabel = (TextView) v.findViewById(R.id.assignee_text_view);
			holder.assigneeLabel.setTypeface(typefaceRegular);
			holder.assigneeLabel.setText(resources.getString(R.string.assignees) + ": ");

			HorizontalScrollView assigneeScrollView = (HorizontalScrollView) v.findViewById(R.id.assignee_scrollview);
			holder.assigneeChips = (ChipGroup) v.findViewById(R.id.assignee_chip_group);
			holder.assigneeChips.setSingleSelection(true);
			holder.assigneeChips.setOnCheckedChangeListener(new ChipClickListener(this, holder, resources));


			holder.customerText = (TextView) v.findViewById(R.id.customer_text_view);
			holder.customerText.setTypeface(typefaceRegular);
			holder.customerText.setOnClickListener(new JobInfoClickListener(this, holder, resources));


			holder.vehicleText = (TextView) v.findViewById(R.id.vehicle_id_text_view);
			holder.vehicleText.setTypeface(typefaceRegular);
			holder.vehicleText.setOnClickListener(new JobIdentityClickListener(this, holder));

			holder.addressText = (TextView) v.findViewById(R.id.address_text_view);
			holder.addressText.setTypeface(typefaceRegular);
			holder.addressText.setOnClickListener(new JobMapClickListener(this, holder));

			holder.dateText = (TextView) v.findViewById(R.id.date_text_view);
			holder.dateText.setTypeface(typefaceRegular);

			holder.dateEstimateText = (TextView) v.findViewById(R.id.date_estimated_text_view);
			holder.dateEstimateText.setTypeface(typefaceRegular);

			holder.triggeredText = (TextView) v.findViewById(R.id.triggered_text_view);
			holder.triggeredText.setTypeface(typefaceRegular);
			holder.triggeredText.setOnClickListener(new TripOpenClickListener(this, holder));


			// One listener instance serves both the parent and the child link groups.
			ChipCheckListener linksCheckListener = new ChipCheckListener(this);

			TextView parentsTitle = (TextView) v.findViewById(R.id.parents_text_view);
			parentsTitle.setTypeface(typefaceRegular);

			holder.parentsLayout = (LinearLayout) v.findViewById(R.id.parents_layout);

			holder.parentsScroll = (HorizontalScrollView) v.findViewById(R.id.parents_scrollview);
			holder.parentsChips = (ChipGroup) v.findViewById(R.id.parents_chip_group);
			holder.parentsChips.setSingleSelection(true);
			holder.parentsChips.setOnCheckedChangeListener(linksCheckListener);

			TextView childrenTitle = (TextView) v.findViewById(R.id.children_text_view);
			childrenTitle.setTypeface(typefaceRegular);

			holder.childrenLayout = (LinearLayout) v.findViewById(R.id.children_layout);

			holder.childrenScroll = (HorizontalScrollView) v.findViewById(R.id.children_scrollview);
			holder.childrenChips = (ChipGroup) v.findViewById(R.id.children_chip_group);
			holder.childrenChips.setSingleSelection(true);
			holder.childrenChips.setOnCheckedChangeListener(linksCheckListener);

			holder.jobIdText = (TextView) v.findViewById(R.id.jobid_text_view);
			holder.jobIdText.setTypeface(typefaceRegular);

			holder.priorityText = (TextView) v.findViewById(R.id.priority_text_view);
			holder.priorityText.setTypeface(typefaceLight);

			holder.progressText = (TextView) v.findViewById(R.id.progress_text_view);
			holder.progressText.setOnClickListener(new JobMenuListener(this, holder));

			holder.linkView = (LinkView) v.findViewById(R.id.link_view);
			holder.linkView.setOnClickListener(new AttachmentLinkClickListener(this, holder));
			holder.attachmentsView = (RecyclerView) v.findViewById(R.id.attachments_recycler_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
			holder.attachmentsView.setLayoutManager(layoutManager);
			// Starts with an empty list. Rows whose display type has ordinal 8 get their job's
			// attachments assigned at bind time.
			holder.attachmentsView.setAdapter(new AttachmentAdapter(activity, new ArrayList<>(),false,90, new AttachmentClickHandler(this)));
		}
		if (job != null) {
			BaseTtActivity activity = activityRef.get();
			if (activity == null) {
				// activity got released in the meantime
				return v;
			}
			Resources resources = activity.getResources();

			ViewHolder holder = (ViewHolder) v.getTag();
			// Stored first so callbacks and delayed work started during this bind refer to the
			// current job.
			holder.job = job;

			// reset a swiped row before it is reused
			SwipeRevealListener swipeController = holder.swipeController;
			WeakReference<View> swipedViewRef = swipeController.targetView;
			if (swipedViewRef != null) {
				View swipedView = swipedViewRef.get();
				if (swipedView != null) {
					swipedView.setTranslationX(0);
					swipeController.state = SwipeRevealListener.SwipeState.none;
				}
			}

			int rowHeightDp = computeRowHeight(job, forceJobType, compact);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// The layout params exist here because the row was inflated against parent. For
			// example, 136 dp at density 2.0 becomes 272 px.
			params.height = (int)(rowHeightDp * density);

			// unless forced, every job is displayed as a plain job
			Job.Type displayType = forceJobType ? job.getType(): Job.Type.job;

			holder.typeText.setText(job.getJobTypeString(activity));
			holder.typeText.setTextColor(job.getJobFontColor(activity));
			Drawable originalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_job_type);
			Drawable coloredDrawable = AppUtils.tintDrawable(originalDrawable, job.getJobBackgroundColor(activity));
			holder.typeLayout.setBackground(coloredDrawable);

			// These ordinal cases must match the 106 dp and 126 dp extras added in
			// computeRowHeight.
			switch (displayType.ordinal()) {
				case 7: {
					// shown with a link preview
					holder.linkView.setVisibility(View.VISIBLE);
					holder.linkView.load2(job.getUrl(),true);
					holder.attachmentsView.setVisibility(View.GONE);
				}
				break;
				case 8: {
					// shown with attachments
					holder.linkView.setVisibility(View.GONE);
					holder.attachmentsView.setVisibility(View.VISIBLE);
					AttachmentAdapter adapter = (AttachmentAdapter) holder.attachmentsView.getAdapter();
					// Points the adapter created at inflation at this job's attachments, then
					// redraws it.
					adapter.attachments = job.getAttachments();
					adapter.notifyDataSetChanged();
				}
				break;
				default: {
					holder.linkView.setVisibility(View.GONE);
					holder.attachmentsView.setVisibility(View.GONE);
				}
			}

			holder.titleText.setText(job.getTitle());

			List<BWTag> tags = job.getTags();
			if (tags.isEmpty()) {
				holder.tagScroll.setVisibility(View.GONE);
			} else {
				holder.tagScroll.setVisibility(View.VISIBLE);
				LayoutInflater inflater = activity.getLayoutInflater();
				// Chips are rebuilt on every bind, because the group may still hold a recycled
				// row's tags.
				holder.tagChips.removeAllViews();
				for (BWTag tag: tags) {
					Chip chip = (Chip) inflater.inflate(R.layout.job_tag_chip,null,false);
					chip.setText(tag.getValue());
					int tagColor = tag.getColor();
					ColorStateList colorStateList = ColorStateList.valueOf(tagColor);
					chip.setChipBackgroundColor(colorStateList);
					holder.tagChips.addView(chip);
				}
				holder.tagScroll.scrollTo(0,0);
			}

			List<BWHumanIdentity> assignees = job.getAssignees();

			if (assignees.isEmpty()) {
				holder.assigneeLayout.setVisibility(View.GONE);
			} else {
				holder.assigneeLayout.setVisibility(View.VISIBLE);
				// Old chips are cleared at once. The assignees' personal infos are fetched
				// asynchronously, and the result goes to IdentityChipsLoader together with this
				// job and holder.
				holder.assigneeChips.removeAllViews();

				List<BWHumanIdentity> infosToFetch = job.getAssignees();
				final Map<Long, List<String>> nameks = job.getAssigneesSecureIds();

				activity.getScheduleService().fetchPersonalInfos(nameks, new IdentityChipsLoader(this, job, holder, nameks, infosToFetch));
			}

			if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0) {
				holder.customerText.setVisibility(View.VISIBLE);
				String customerString = resources.getString(R.string.job_info_client);
				// Only the label is set here, which also overwrites a previous customer's text.
				// The fetched info is passed to ClientInfoCallback along with this job and holder.
				holder.customerText.setText(customerString + ": ");
				OrganizationService service = (OrganizationService) ServiceFactory.getInstance(getContext()).getService(2);
				service.fetchPersonalInfo(job.getCustomerIdentity().getId(),job.getCustomerIdentity().getPrivateKeys(), new ClientInfoCallback(this, job, holder));
			} else {
				holder.customerText.setVisibility(View.GONE);
			}

			if (job.hasEntity() && job.getEntityIdentity().getId() > 0) {
				holder.vehicleText.setVisibility(View.VISIBLE);
				String vehicleString = resources.getString(R.string.job_info_vehicle);
				holder.vehicleText.setText(vehicleString + ": " + job.getEntityNameString(activity));
			} else {
				holder.vehicleText.setVisibility(View.GONE);
			}

			List<BWAddress> addresses = job.getAddresses();
			if (job.isOffsite() && !addresses.isEmpty()) {
				holder.addressText.setVisibility(View.VISIBLE);
				// Only the first address is shown. A null or empty label falls back to the generic
				// address string.
				BWAddress address = job.getAddresses().get(0);
				String addressLabel = address.getLabel();
				if (addressLabel == null || addressLabel.isEmpty()) {
					addressLabel = resources.getString(R.string.Address);
				}
				holder.addressText.setText(addressLabel + ": " + address.getAddressString(activity));
			} else {
				holder.addressText.setVisibility(View.GONE);
			}

			holder.dateText.setVisibility(job.hasDate() ? View.VISIBLE : View.GONE);
			// Schedulable jobs show their schedule range. Other jobs combine an optional due date
			// with an optional minute estimate: both set gives "<due label>: <date> (<minutes
			// text>)", and neither set gives an empty string.
			if (job.isSchedulable()) {
				holder.dateText.setText(job.getScheduleDatesString(activity));
			} else {
				String dueString = "";
				if (job.getDueTimeStamp() != 0) {
					dueString += resources.getString(R.string.job_info_due_date) + ": " + job.getDueDateString(activity) + " ";
				}
				String timeString = "";
				if (job.getTimeEstimateMinutes() != 0) {
					timeString += "(" + resources.getString(R.string.job_info_x_min,job.getTimeEstimateMinutes()) + ")";
				}
				holder.dateText.setText(dueString + timeString);
			}

			holder.dateEstimateText.setVisibility(job.hasDateEstimate() ? View.VISIBLE : View.GONE);
			// The text is set even when the line is hidden, so it is current whenever
			// hasDateEstimate turns it visible.
			holder.dateEstimateText.setText(job.getScheduleDatesEstimateString(activity));

			if (job.hasTelematicsEvent()) {
				holder.triggeredText.setVisibility(View.VISIBLE);
				String triggeredString = resources.getString(R.string.job_info_trigger_event);
				holder.triggeredText.setText(triggeredString + ": " + job.getTelematicsEventTypeString(activity));
			} else {
				holder.triggeredText.setVisibility(View.GONE);
			}

			populateLinkChips(activity, job, BWJobLink.Type.parent, holder.parentsLayout, holder.parentsChips, holder.parentsScroll);
			populateLinkChips(activity, job, BWJobLink.Type.child, holder.childrenLayout, holder.childrenChips, holder.childrenScroll);


			holder.jobIdText.setText(job.getJobIdString(activity));


			Job.Priority priority = job.getPriority();
			BaseTtActivity activityStrong = activityRef.get();
			if (null != activityStrong) {
				Resources resourcesStrong = activityStrong.getResources();
				TextView priorityText = holder.priorityText;
				switch (priority) {
					case low: {
						priorityText.setText(resourcesStrong.getString(R.string.priority_low));
						priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_low));
					}
					break;
					case medium: {
						priorityText.setText(resourcesStrong.getString(R.string.priority_medium));
						priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_medium));
					}
					break;
					case high: {
						priorityText.setText(resourcesStrong.getString(R.string.priority_high));
						priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_high));
					}
					break;
				}
			}

			// Also schedules the delayed update of the option labels for this holder.
			updateProgressLabels(holder, job);


			// Readable jobs get no mask in normal mode and the transparent_100 mask in compact
			// mode. Unreadable jobs always get the visible transparent_60 mask.
			if (job.isReadable(getContext())) {
				if (compact) {
					holder.maskLayout.setVisibility(View.VISIBLE);
					Drawable maskDrawable = ContextCompat.getDrawable(getContext(), R.drawable.rounded_background_no_stroke_transparent_100);
					holder.maskLayout.setBackground(maskDrawable);
				} else {
					holder.maskLayout.setVisibility(View.GONE);
				}
			} else {
				holder.maskLayout.setVisibility(View.VISIBLE);
				Drawable maskDrawable = ContextCompat.getDrawable(getContext(), R.drawable.rounded_background_no_stroke_transparent_60);
				holder.maskLayout.setBackground(maskDrawable);

			}
		}
		return v;
	}








}

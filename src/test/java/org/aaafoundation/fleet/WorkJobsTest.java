/*
 * End-to-end Robolectric tests of the work-job screens, run through the Jobs and Feed tabs against
 * the server the app talks to. Each test drives the UI through clicks, synthetic touches and
 * dialog buttons, then checks the result by reading the job back through FleetManager. The helpers
 * newJob and server make asynchronous FleetManager calls, pump the main looper with
 * screens.settle, and return whatever the handler wrote into a one-element array. card and pick
 * lay out lists by hand, because a list that is never laid out has no child rows to click. The
 * tabs, until, button, find, record and runUntil helpers come from HostTestBase.
 */
package org.aaafoundation.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.UserSession;
import app.fleet.ui.JobFragment;
import app.ui.AddVehicleToJobFragment;
import app.ui.FilterFragment;
import app.ui.TaskTextFragment;

import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Engine;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.QueryHandler;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.JobsActivity;
import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobLinksFragment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 26-34: work jobs, from the Jobs and Feed tabs. */
public class WorkJobsTest extends HostTestBase {
    /**
     * Template ids passed to CreateJob; in the tests below a DELIVERY job carries the title
     * "Delivery", and INSPECTION jobs are used for the vehicle and child-job cases.
     */
    private static final int DELIVERY = 401, INSPECTION = 402;

    /**
     * Settling after the tab opens gives the jobs list time to load before callers read its rows.
     */
    private JobsActivity jobsTab(Activity tabs) {
        tabs.findViewById(R.id.layout_jobs).performClick();
        JobsActivity jobs = until(JobsActivity.class);
        screens.settle(1000);
        return jobs;
    }

    /** A job made on the server from a template, as a dispatcher makes one for the user. */
    private int newJob(int template) {
        // The anonymous handler cannot assign a local, so it writes into this array; because
        // OnFail is empty, a failed or unanswered call leaves the id at 0.
        int[] id = new int[1];
        FleetManager.CreateJob((int) UserSession.getInstance(app).getConsumerId(), template, 0, new QueryHandler<Integer>() {
            public void Result(Integer r) { id[0] = r; }
            public void OnFail(int e, String m) { }
        });
        screens.settle(300);
        return id[0];
    }

    /** The job as the server now has it, or null. */
    private BWJob server(int id) {
        BWJob[] out = new BWJob[1];
        // Asks for just this one job id; an empty answer yields null, which is how deleted jobs
        // are detected, and a failure also leaves null.
        FleetManager.GetJobs(new ArrayList<>(Collections.singletonList((long) id)), 1, 1, new PaginatedQueryHandler<ArrayList<Job>>() {
            public void Result(int a, int b, int c, ArrayList<Job> r) { out[0] = r.isEmpty() ? null : new BWJob(r.get(0)); }
            public void OnFail(int e, String m) { }
        });
        screens.settle(300);
        return out[0];
    }

    /**
     * Measures the ListView at exactly 1000 by 3000 and lays it out so the adapter creates row
     * views; getChildAt(0) is the top card, which the delete test shows to be the most recently
     * created job, and it is null when the list is empty.
     */
    private View card(JobsActivity jobs) {
        ListView list = jobs.jobsFragment.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        screens.settle(500);
        return list.getChildAt(0);
    }

    /**
     * Sends one event per x value at y 50, spaced 10 ms apart: the first is DOWN, the last is UP
     * and any between are MOVE. So (500, 500) is a tap, and (900, 400, 0) on a 1000-wide view is a
     * leftward swipe; a single value sends only a DOWN.
     */
    private static void touch(View v, int... xs) {
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 50, 0));
        }
    }

    /** The user taps the card of a job of this template in the Jobs tab. */
    private JobDetailActivity detail(int template) {
        // The tabs are opened before the job is created so that the Jobs tab loads a list that
        // already holds the new job as its top card.
        Activity tabs = tabs();
        newJob(template);
        touch(card(jobsTab(tabs)).findViewById(R.id.job_front_layout), 500, 500);
        JobDetailActivity detail = until(JobDetailActivity.class);
        screens.settle(1000);
        return detail;
    }

    /**
     * measure(0, 0) is an unspecified size; the 1000 by 2000 layout then creates the rows, and a
     * row index beyond those created makes getChildAt return null and the click throw.
     */
    private void pick(RecyclerView templates, int row) {
        templates.measure(0, 0);
        templates.layout(0, 0, 1000, 2000);
        templates.getChildAt(row).performClick();
        screens.settle(1000);
    }

    /**
     * Unchecked cast to whatever type the caller assigns to; it returns null when no child
     * fragment has that id.
     */
    private static <T> T child(Fragment parent, int id) {
        return (T) parent.getChildFragmentManager().findFragmentById(id);
    }

    /**
     * The info and add cells take their taps on the cell_linear_layout inside their view.
     */
    private static void click(Fragment item) {
        item.getView().findViewById(R.id.cell_linear_layout).performClick();
    }

    @Test
    public void jobsListCardChangesProgressFiltersAndOpens() {
        Activity tabs = tabs();
        int id = newJob(DELIVERY);
        JobsActivity jobs = jobsTab(tabs);
        assertTrue(screens.text().contains("Delivery"));
        // Tapping the progress label opens a popup menu, and its listener is invoked directly with
        // the "ready" item.
        card(jobs).findViewById(R.id.progress_text_view).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_ready));
        screens.settle(500);
        assertEquals(Job.Progress.ready, server(id).getProgress());
        View front = card(jobs).findViewById(R.id.job_front_layout);
        // A swipe from 90% through 40% to 0 of the card width, which the assertion shows moves the
        // job back to backlog.
        touch(front, front.getWidth() * 9 / 10, front.getWidth() * 4 / 10, 0);
        screens.settle(500);
        assertEquals(Job.Progress.backlog, server(id).getProgress());
        ChipGroup assignees = card(jobs).findViewById(R.id.assignee_chip_group);
        // The first assignee chip opens that person's identity screen, which is finished so that
        // the Jobs tab is on top again.
        assignees.getChildAt(0).performClick();
        assertTrue(screens.settle(1000) instanceof IdentityHumanActivity);
        screens.top().finish();
        screens.settle(500);
        // FilterFragment is found by type among the activity's fragments; get() throws if it is
        // not attached.
        FilterFragment filter = (FilterFragment) jobs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FilterFragment).findFirst().get();
        filter.filterTitle.performClick();
        filter.filterListView.performItemClick(null, 5, 0); // Progress: Backlog off
        filter.applyButton.performClick();
        screens.settle(500);
        // With backlog hidden and the test job in backlog, the list is empty and the no-job view
        // shows.
        assertTrue(jobs.findViewById(R.id.linear_layout_no_job).isShown());
    }

    @Test
    public void jobWithoutColoursOrShortTitleIsListed() throws Exception {
        JobsActivity jobs = jobsTab(tabs());
        // A job the server gives no colours, linked to one with a double-spaced title and no short title.
        Job job = new Job(new JSONObject("{'id': 7, 'title': 'Delivery', 'jobLinks': [{'jobLinkTypeId': 'ParentOf',"
                + " 'subjectJob': {'id': 8, 'title': 'Load  check'}, 'objectJob': {'id': 7}}]}"));
        // updateJobs is fed the parsed job directly, bypassing the server.
        jobs.jobsFragment.updateJobs(new ArrayList<>(Collections.singletonList(new BWJob(job))));
        // With no colours from the server, the type label falls back to white text.
        assertEquals(app.getColor(R.color.white), ((TextView) card(jobs).findViewById(R.id.type_text_view)).getCurrentTextColor());
        // "Lc" is the short form the card shows for the linked job, built from its title's
        // initials, with the double space adding no extra word.
        assertTrue(screens.text().contains("Lc"));
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheJobs() {
        Activity tabs = tabs();
        newJob(DELIVERY);
        JobsActivity jobs = jobsTab(tabs);
        // Destroying the engine makes the next refresh fail; record's callback adds an entry to
        // results, so waiting for one entry means the destroy has finished.
        Engine.Destroy(app, record("destroy"));
        runUntil(() -> results.size() == 1);
        SwipeRefreshLayout pull = jobs.jobsFragment.refreshLayout;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        screens.settle(500);
        assertFalse(pull.isRefreshing());
        assertTrue(screens.text().contains("Delivery"));
    }

    @Test
    public void plusCreatesJobFromTemplateAndOpensIt() {
        JobsActivity jobs = jobsTab(tabs());
        // The header's right button opens the template dialog; row 0 is the template that produces
        // "Delivery".
        jobs.findViewById(R.id.header_right_button_frame).performClick();
        screens.settle(1000);
        pick(jobs.jobTemplateDialog.findViewById(R.id.recyclerView), 0);
        JobDetailActivity detail = until(JobDetailActivity.class);
        screens.settle(1000);
        assertTrue(screens.text().contains("Delivery"));
        // The job created from the plus button must list the signed-in user as an assignee.
        assertTrue(server(detail.jobId).isAssignee(app));
    }

    @Test
    public void jobDetailDeletesSetsDueDateAndOffersDone() {
        Activity tabs = tabs();
        // other is created last, so its card is on top and is the one tapped.
        int id = newJob(DELIVERY), other = newJob(DELIVERY);
        JobsActivity jobs = jobsTab(tabs);
        touch(card(jobs).findViewById(R.id.job_front_layout), 500, 500);
        JobDetailActivity detail = until(JobDetailActivity.class);
        screens.settle(1000);
        assertEquals(other, detail.jobId);
        // The header's right button asks to delete; the positive button confirms and returns to
        // the Jobs tab.
        detail.findViewById(R.id.header_right_button_frame).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        until(JobsActivity.class);
        screens.settle(500);
        assertNull(server(other));

        touch(card(jobs).findViewById(R.id.job_front_layout), 500, 500);
        detail = until(JobDetailActivity.class);
        screens.settle(1000);
        // The "details_10" cell is the due-date item, which opens a date picker.
        click(detail.taskFragment.getChildFragmentManager().findFragmentByTag("details_10"));
        screens.settle(300);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle(300);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle(500);
        assertTrue(server(id).getDueDateString(app).contains("2030"));
        // The header's left button, once confirmed, marks the job done and returns to the list.
        detail.findViewById(R.id.header_left_button_frame).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        until(JobsActivity.class);
        screens.settle(500);
        assertEquals(Job.Progress.done, server(id).getProgress());
    }

    /**
     * Finds the on-screen task cell by its title; get() throws NoSuchElementException when no cell
     * matches.
     */
    private static TaskTextFragment task(JobFragment job, String title) {
        return (TaskTextFragment) job.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TaskTextFragment && ((TaskTextFragment) f).title.equals(title)).findFirst().get();
    }

    /**
     * The same lookup over the tasks the server returned, used to check the values the UI saved.
     */
    private static BWJobTask task(BWJob job, String title) {
        return job.getTasks().stream().filter(t -> t.getTitle().equals(title)).findFirst().get();
    }

    @Test
    public void tasksAreFilledOnTheJob() {
        JobDetailActivity detail = detail(DELIVERY);
        JobFragment job = detail.taskFragment;
        // Toggling the switch sets the boolean task to true.
        task(job, "Load checked").switchButton.performClick();
        task(job, "Received by").mainLayout.performClick();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("Bob");
        button(DialogInterface.BUTTON_POSITIVE);
        task(job, "Packages").mainLayout.performClick();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("3");
        button(DialogInterface.BUTTON_POSITIVE);
        task(job, "Condition").mainLayout.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 2 is the option the assertion below reads back as "Damaged".
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        // Both dialogs are accepted with their preset values, so a non-zero date is stored.
        task(job, "Delivered at").mainLayout.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle(300);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle(1000);
        BWJob kept = server(detail.jobId);
        assertTrue(((BWJobTaskBoolean) task(kept, "Load checked")).getCurrentValue());
        assertEquals("Bob", ((BWJobTaskText) task(kept, "Received by")).getCurrentValue());
        assertEquals(3.0, ((BWJobTaskNumber) task(kept, "Packages")).getCurrentValue(), 0);
        assertEquals("Damaged", ((BWJobTaskTextEnum) task(kept, "Condition")).getCurrentValue());
        assertTrue(((BWJobTaskDate) task(kept, "Delivered at")).getCurrentValue() > 0);
        // Filling tasks moves the job from backlog to progressing.
        assertEquals(Job.Progress.progressing, kept.getProgress());
    }

    @Test
    public void scannedVehicleIsAssignedToTheJob() throws Exception {
        JobDetailActivity detail = detail(INSPECTION);
        // On an inspection job, the "details_4" cell is the vehicle item whose bottom button opens
        // the add-vehicle screen.
        InfoItemTextFragment vehicle = (InfoItemTextFragment) detail.taskFragment.getChildFragmentManager().findFragmentByTag("details_4");
        vehicle.getView().findViewById(R.id.bottom_button).performClick();
        FragmentActivity add = (FragmentActivity) screens.settle(1000);
        // Camera permission is granted first so that the scan button goes straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.scan_button).performClick();
        VINScannerActivity scanner = until(VINScannerActivity.class);
        // The camera cannot run here: the host hands the decoded code back as the scanner returns it.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "VIN: 1FTFW1ET5DFC10312"));
        scanner.finish();
        screens.settle(1000);
        AddVehicleToJobFragment fragment = (AddVehicleToJobFragment) add.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddVehicleToJobFragment).findFirst().get();
        // The scanned value alone enables the add button before any search result arrives.
        assertTrue(fragment.addButton.isEnabled());
        // Steps the looper until the fragment clears searchRunnable, which ends its pending
        // search.
        while (fragment.searchRunnable != null) { // the search for the scanned VIN shows its vehicles
            screens.step();
        }
        fragment.addButton.performClick();
        until(JobDetailActivity.class);
        screens.settle(500);
        // The saved VIN is the code without the "VIN: " prefix the scanner returned.
        assertEquals("1FTFW1ET5DFC10312", server(detail.jobId).getEntityIdentity().getVin());
        assertTrue(screens.text().contains("1FTFW1ET5DFC10312"));
    }

    @Test
    public void childJobIsCreatedLinkedAndOpened() {
        JobDetailActivity detail = detail(INSPECTION);
        JobLinksFragment links = child(detail.taskFragment, R.id.links_fragment);
        // The add-child cell of the links section opens a template dialog, and row 0 creates a
        // Delivery child job.
        click((Fragment) child(links, R.id.add_job_child_fragment));
        screens.settle(500);
        pick(links.loadingDialog.findViewById(R.id.recyclerView), 0);
        // The new link is read from the server; it must be of child type and point at the Delivery
        // job.
        BWJobLink link = server(detail.jobId).getLinks().get(0);
        assertEquals(BWJobLink.Type.child, link.getType());
        assertEquals("Delivery", link.getLinkedJob().getTitle());
        // Row 1 of linksLayout is the new link, and tapping its mask opens the linked job.
        links.linksLayout.getChildAt(1).findViewById(R.id.mask_layout).performClick();
        screens.settle(1000);
        assertEquals(link.getLinkedJob().getId(), ((JobDetailActivity) screens.top()).jobId);
    }

    @Test
    public void cameraPhotoIsAttachedOpenedAndDeleted() throws Exception {
        JobDetailActivity detail = detail(DELIVERY);
        AttachmentsFragment attachments = child(detail.taskFragment, R.id.attachments_fragment);
        // Both storage permissions and the camera are granted so the camera path runs with no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click((Fragment) child(attachments, R.id.add_attachment_fragment));
        attachments.resultHandler.cameraButton.performClick();
        screens.settle(300);
        // The camera app writes its photo where the intent says and answers OK.
        Intent camera = screens.outside.remove(0);
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A blank 40 by 30 RGB image written as JPEG through the JVM's ImageIO stands in for
            // the camera app's output at the intent's URI.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // Delivering RESULT_OK for that intent makes the fragment read the photo and start the
        // upload.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits at most 10 seconds of wall time for the upload to show in the fragment's list.
        for (long end = System.currentTimeMillis() + 10000; attachments.attachments.isEmpty() && System.currentTimeMillis() < end; ) {
            screens.step(); // the photo is resized on a worker thread, then uploaded
        }
        assertEquals(1, server(detail.jobId).getAttachments().size());
        RecyclerView row = attachments.recyclerView;
        row.measure(0, 0);
        row.layout(0, 0, 1000, 300);
        // Row 0 is laid out first so its preview and delete views exist; tapping the preview sends
        // an outside intent for the attachment's server URL.
        row.getChildAt(0).findViewById(R.id.preview_image_view).performClick();
        screens.settle(300);
        assertEquals(Uri.parse(server(detail.jobId).getAttachments().get(0).getUrl()), screens.outside.remove(0).getData());
        row.getChildAt(0).findViewById(R.id.delete_image_view).performClick();
        screens.settle(300);
        // Confirming the delete dialog removes the attachment both on the server and in the
        // fragment's list.
        button(DialogInterface.BUTTON_POSITIVE);
        screens.settle(500);
        assertTrue(server(detail.jobId).getAttachments().isEmpty() && attachments.attachments.isEmpty());
    }

    @Test
    public void commentIsPostedOnTheJob() {
        JobDetailActivity detail = detail(DELIVERY);
        CommentsFragment comments = child(detail.taskFragment, R.id.comments_fragment);
        comments.editText.setText("On my way");
        comments.sendButton.performClick();
        screens.settle(1000);
        // The posted comment appears as the list's only row.
        assertEquals(1, comments.listView.getAdapter().getCount());
        String[] kept = new String[1];
        // The comment is read back from the server, and the body of the first one returned must
        // match what was sent.
        FleetManager.GetJobComments(detail.jobId, 1, 10, new PaginatedQueryHandler<ArrayList<com.mivaren.context.Comment>>() {
            public void Result(int a, int b, int c, ArrayList<com.mivaren.context.Comment> r) { kept[0] = r.get(0).Body(); }
            public void OnFail(int e, String m) { }
        });
        screens.settle(300);
        assertEquals("On my way", kept[0]);
    }

    @Test
    public void feedListsJobChangesAndOpensTheJob() {
        tabs();
        // The group is joined before the job is created, and the result is ignored.
        FleetManager.JoinGroup("HARBOR-21", new CompletionListener() {
            public void OnSuccess() { }
            public void OnFail(int e, String m) { }
        });
        int id = newJob(DELIVERY);
        // The app is relaunched and the wait lasts up to 20000 for a screen whose Feed tab is
        // shown.
        screens.launch();
        Activity tabs = screens.until(a -> a.findViewById(R.id.layout_feed) != null && a.findViewById(R.id.layout_feed).isShown(), 20000);
        tabs.findViewById(R.id.layout_feed).performClick();
        JobLogsActivity feed = until(JobLogsActivity.class);
        screens.settle(1000);
        // The feed entry names the user who created the job and its title.
        assertTrue(screens.text().contains("Ann Driver created Delivery"));
        RecyclerView logs = feed.findViewById(R.id.recycler_view);
        logs.measure(0, 0);
        logs.layout(0, 0, 1000, 2000);
        // Row 0 of the laid-out log list is the creation entry, and tapping it opens the job it
        // refers to.
        logs.getChildAt(0).performClick();
        assertEquals(id, until(JobDetailActivity.class).jobId);
    }
}

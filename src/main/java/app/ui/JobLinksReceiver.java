/*
 * Broadcast receiver that keeps a JobLinksFragment's link list current and opens a job template
 * picker. A job-create broadcast always redraws the links of the fragment's own job. A job-update
 * broadcast redraws only when the updated id is that job or one of the jobs it links to. An info
 * item click with a fixed id adds a TemplateListFragment, runs the transaction at once so its view
 * can exist, and shows that view in an AlertDialog stored in the fragment's loadingDialog. The
 * dismiss listener receives the fragment, a weak reference to it and the template fragment.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobLinksFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.aaafoundation.fleet.R;

public class JobLinksReceiver extends BroadcastReceiver {

    public final JobLinksFragment fragment;

    public JobLinksReceiver(JobLinksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null string throws NullPointerException, so broadcasts without an action
        // are ignored here.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.talvolia.broadcast.JOB_CREATE":
                    intent.getIntExtra("JOB_ID", -1);
                    fragment.showJobLinks(fragment.jobId);
                    break;
                case "com.talvolia.broadcast.JOB_UPDATE": {
                    // -1 is returned when the extra is missing, and it matches fragment.jobId only
                    // if that id is also -1.
                    int jobId = intent.getIntExtra("JOB_ID", -1);
                    if (jobId == fragment.jobId) {
                        fragment.showJobLinks(fragment.jobId);
                    } else {
                        // The job is looked up again so its current links are checked; when the
                        // job is not loaded, nothing is redrawn.
                        BWJob job = fragment.getJobManager().findJob(fragment.jobId);
                        if (job != null) {
                            // refresh only when the updated job is one of the linked jobs
                            Iterator<BWJobLink> iterator = job.getLinks().iterator();
                            while (iterator.hasNext()) {
                                // Example: the fragment's job 10 links to jobs 12 and 15. An
                                // update for 15 redraws once and leaves the loop, while an update
                                // for 20 redraws nothing.
                                if (jobId == iterator.next().getLinkedJob().getId()) {
                                    fragment.showJobLinks(fragment.jobId);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case "InfoItemTextFragmentAction": {
                    int clickId = intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1);
                    // All of these must hold: ids above zero, a loaded job, a context, and no
                    // template dialog already open. The null check on loadingDialog keeps
                    // repeated broadcasts from stacking dialogs.
                    if (clickId == 6267261 && fragment.jobId > 0 && fragment.orgId > 0
                            && fragment.getJobManager().findJob(fragment.jobId) != null
                            && fragment.loadingDialog == null && fragment.getContext() != null) {
                        TemplateListFragment templateFragment = new TemplateListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("KeyParentJobId", fragment.jobId);
                        bundle.putInt("KeyOrgId", fragment.orgId);
                        templateFragment.setArguments(bundle);

                        FragmentManager fragmentManager = fragment.getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(templateFragment, null);
                        transaction.commit();
                        // executePendingTransactions runs the add now rather than on a later pass,
                        // so getView below can already return the template fragment's view within
                        // this same call.
                        fragmentManager.executePendingTransactions();

                        // show the template list view inside a dialog
                        View view = templateFragment.getView();
                        // With no view, no dialog is shown and loadingDialog stays null, so a
                        // later broadcast can try again.
                        if (view != null) {
                            // On its first layout this listener sets the view to half the screen
                            // height, then removes itself.
                            view.getViewTreeObserver().addOnGlobalLayoutListener(new ResizeOnLayoutListener(fragment, view));
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                            builder.setTitle(fragment.getString(R.string.Choose_a_job_template));
                            builder.setView(view);
                            builder.setCancelable(true);
                            builder.setNegativeButton(fragment.getString(R.string.cancel), null);
                            // Storing the shown dialog here arms the loadingDialog guard above for
                            // any later broadcast.
                            fragment.loadingDialog = builder.show();
                            WeakReference<JobLinksFragment> reference = new WeakReference<>(fragment);
                            fragment.loadingDialog.setOnDismissListener(
                                    new JobLinksDismissListener(fragment, reference, templateFragment));
                        }
                    }
                    break;
                }
            }
        }
    }
}

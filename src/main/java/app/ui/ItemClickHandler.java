/*
 * Forwards a click on a job list row to JobListAdapter.openJobDetail, passing the adapter and the
 * row's view holder it was built with.
 */
package app.ui;

import android.view.View;

public class ItemClickHandler implements View.OnClickListener {
    public final JobListAdapter owner;
    public final JobListAdapter.ViewHolder item;

    public ItemClickHandler(JobListAdapter owner, JobListAdapter.ViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        JobListAdapter.openJobDetail(owner, item);
    }
}

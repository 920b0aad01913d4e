/*
 * Handles clicks on child rows of the filter panel's expandable list by turning each click into a
 * change to the panel's shared jobFilter, then resyncing the adapter's check marks and the summary
 * title. The group is mapped to a FilterType through its group id. The child item's id is read as
 * a date type ordinal, an organization id, or a progress or priority ordinal, depending on that
 * type. The time group acts as a single choice, while the other three toggle one value in or out.
 * Each branch builds a callback that rereads jobFilter and repaints only when it is told a value
 * changed.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Job;

import app.service.JobManager;

public class FilterChildClickListener implements ExpandableListView.OnChildClickListener {
    /**
     * Panel whose filterAdapter, jobFilter, filterTitle and services every click reads and writes.
     */
    public final FilterFragment filterPanel;

    public FilterChildClickListener(FilterFragment filterFragment) {
        filterPanel = filterFragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View view, int groupPosition, int childPosition, long id) {
        FilterFragment.FilterItem childItem = (FilterFragment.FilterItem)
                filterPanel.filterAdapter.getChild(groupPosition, childPosition);
        // Group ids are used directly as indexes into FilterType.values(), so the adapter must
        // give each group the ordinal of its type as its id; a group id of 2 selects values()[2].
        FilterFragment.FilterType type = FilterFragment.FilterType.values()[(int)
                filterPanel.filterAdapter.getGroupId(groupPosition)];
        // What this id means depends on the group: a DateType ordinal, an organization id, or a
        // Job.Progress or Job.Priority ordinal.
        int itemIndex = childItem.id;

        switch (type) {
            case time: {
                FilterFragment.DateRangeCallback callback =
                        new FilterFragment.DateRangeCallback() {
                            @Override
                            public void onResult(boolean valueChange) {
                                // Nothing is redrawn when no value changed, so a click on the
                                // choice that is already active leaves the view untouched.
                                if (valueChange) {
                                    BWJobFilter.DateType dateType = filterPanel.jobFilter.getDateType();
                                    for (FilterFragment.FilterItem itemDateType : filterPanel.filterAdapter.findGroup(FilterFragment.FilterType.time).items) {
                                        // Checks are rebuilt from the filter rather than from the
                                        // click, so only the item whose id equals the current date
                                        // type ordinal stays checked, including after a picker has
                                        // changed it.
                                        itemDateType.checked = (itemDateType.id == dateType.ordinal());
                                    }
                                    // notifyDataSetChanged must follow the flag updates so the
                                    // list redraws with the new checks, and the title is then
                                    // rebuilt from the same filter to match them.
                                    filterPanel.filterAdapter.notifyDataSetChanged();

                                    filterPanel.filterTitle.setText(filterPanel.buildFilterSummary());
                                }
                            }
                        };

                BWJobFilter.DateType itemDateType = BWJobFilter.DateType.values()[itemIndex];
                // Range and month choices are not applied here; the picker receives the callback,
                // so the list refreshes only if the picker reports back. The flag is true for
                // dateRange and false for byMonth.
                if (itemDateType == BWJobFilter.DateType.dateRange)
                    filterPanel.showDateRangePicker(true, callback);
                else if (itemDateType == BWJobFilter.DateType.byMonth)
                    filterPanel.showDateRangePicker(false, callback);
                else if (itemDateType != filterPanel.jobFilter.getDateType()) {
                    // ordinals 0, 1 and 4 are today, yesterday and the past 7 days
                    switch (itemDateType.ordinal()) {
                        case 0:
                            filterPanel.jobFilter.setDateToday();
                            callback.onResult(true);
                            break;
                        case 1:
                            filterPanel.jobFilter.setDateYesterday();
                            callback.onResult(true);
                            break;
                        case 4:
                            filterPanel.jobFilter.setDatePast7Days();
                            callback.onResult(true);
                            break;
                        // Any other date type that is not already active reports no change, so
                        // clicking it has no effect.
                        default:
                            callback.onResult(false);
                            break;
                    }
                } else
                    callback.onResult(false);
            }
            break;
            case org: {
                FilterFragment.DateRangeCallback callback = new FilterFragment.DateRangeCallback() {
                    @Override
                    public void onResult(boolean valueChange) {
                        if (valueChange) {
                            // An item is checked when any organization in the filter has its id,
                            // so several organizations can be checked at once.
                            for (FilterFragment.FilterItem item : filterPanel.filterAdapter.findGroup(FilterFragment.FilterType.org).items) {
                                boolean found = false;
                                for (BWOrganization org : filterPanel.jobFilter.getOrganizations()) {
                                    if (org.getId() == item.id) {
                                        found = true;
                                        break;
                                    }
                                }
                                item.checked = found;
                            }
                            filterPanel.filterAdapter.notifyDataSetChanged();

                            filterPanel.filterTitle.setText(filterPanel.buildFilterSummary());
                        }
                    }
                };

                // This is a toggle: an organization already in the filter is removed, otherwise it
                // is added. Example: with org 5 in the filter, clicking item 5 removes it and the
                // refresh unchecks it, and clicking again adds it back.
                boolean found = false;
                for (BWOrganization bwOrg : filterPanel.jobFilter.getOrganizations()) {
                    if (bwOrg.getId() == itemIndex) {
                        found = true;
                        filterPanel.jobFilter.getOrganizations().remove(bwOrg);
                        // Leaving the loop right after the removal keeps it from advancing over
                        // the list it just changed.
                        break;
                    }
                }
                if (!found) {
                    found = false;
                    // Organizations to add come from the JobManager returned by getService(31), so
                    // an id unknown there is never added and found stays false.
                    for (BWOrganization bwOrg : ((JobManager) filterPanel.getServices().getService(31)).organizationService.getOrganizations()) {
                        if (bwOrg.getId() == itemIndex) {
                            found = true;
                            filterPanel.jobFilter.getOrganizations().add(bwOrg);
                            break;
                        }
                    }
                }
                // found is true after either a removal or an addition, and false only when the id
                // matched nothing, in which case the view is not refreshed.
                callback.onResult(found);
            }
            break;
            case progress: {
                FilterFragment.DateRangeCallback callback = new FilterFragment.DateRangeCallback() {
                    @Override
                    public void onResult(boolean valueChange) {
                        if (valueChange) {
                            for (FilterFragment.FilterItem itemProgress : filterPanel.filterAdapter.findGroup(FilterFragment.FilterType.progress).items) {
                                boolean found = false;
                                for (Job.Progress progress : filterPanel.jobFilter.getProgresses()) {
                                    // Progress items are matched by enum ordinal, so item ids must
                                    // follow the declaration order of Job.Progress.
                                    if (progress.ordinal() == itemProgress.id) {
                                        found = true;
                                        break;
                                    }
                                }
                                itemProgress.checked = found;
                            }
                            filterPanel.filterAdapter.notifyDataSetChanged();

                            filterPanel.filterTitle.setText(filterPanel.buildFilterSummary());
                        }
                    }
                };

                // This is the same toggle as for organizations, except that the candidates to add
                // are every Job.Progress constant; an id outside 0 to values().length-1 finds
                // nothing and reports no change.
                boolean found = false;
                for (Job.Progress progress : filterPanel.jobFilter.getProgresses()) {
                    if (progress.ordinal() == itemIndex) {
                        found = true;
                        filterPanel.jobFilter.getProgresses().remove(progress);
                        break;
                    }
                }
                if (!found) {
                    for (Job.Progress progress : Job.Progress.values()) {
                        if (progress.ordinal() == itemIndex) {
                            found = true;
                            filterPanel.jobFilter.getProgresses().add(progress);
                            break;
                        }
                    }
                }
                callback.onResult(found);
            }
            break;
            case priority: {
                FilterFragment.DateRangeCallback callback = new FilterFragment.DateRangeCallback() {
                    @Override
                    public void onResult(boolean valueChange) {
                        if (valueChange) {
                            for (FilterFragment.FilterItem itemPriority : filterPanel.filterAdapter.findGroup(FilterFragment.FilterType.priority).items) {
                                boolean found = false;
                                for (Job.Priority priority : filterPanel.jobFilter.getPriorities()) {
                                    if (priority.ordinal() == itemPriority.id) {
                                        found = true;
                                        break;
                                    }
                                }
                                itemPriority.checked = found;
                            }
                            filterPanel.filterAdapter.notifyDataSetChanged();

                            filterPanel.filterTitle.setText(filterPanel.buildFilterSummary());
                        }
                    }
                };

                // Priorities toggle exactly like progresses, matched against Job.Priority
                // ordinals.
                boolean found = false;
                for (Job.Priority priority : filterPanel.jobFilter.getPriorities()) {
                    if (priority.ordinal() == itemIndex) {
                        found = true;
                        filterPanel.jobFilter.getPriorities().remove(priority);
                        break;
                    }
                }
                if (!found) {
                    for (Job.Priority priority : Job.Priority.values()) {
                        if (priority.ordinal() == itemIndex) {
                            found = true;
                            filterPanel.jobFilter.getPriorities().add(priority);
                            break;
                        }
                    }
                }
                callback.onResult(found);
            }
            break;
        }

        // Returning true marks the click as handled, so the list skips its default child-click
        // handling.
        return true;
    }
}

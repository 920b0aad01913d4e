/*
 * Shows the user's journeys in a pull-to-refresh list, or a no-results view when the list is
 * empty. The view model's journeys LiveData drives the adapter and which view is visible.
 * refreshJourneys starts a geofence collection sync through the repository's JourneyManager.
 * Overlapping refreshes share one sync: the first creates pendingCallbacks and starts the request,
 * and later ones only add their callback.
 */
package app.journey.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ListSpacingDecoration;
import app.journey.adapter.JourneyAdapter;
import app.journey.geofence.CollectionQueryHandler;
import app.journey.geofence.JourneyManager;
import app.journey.geofence.TripSyncCallback;
import app.journey.viewmodel.JourneyListViewModel;
import app.service.ServiceFactory;
import app.ui.BaseFragment;
import app.util.AppUtils;

import java.util.ArrayList;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.talvolia.view.NoResultsView;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

public class JourneyListFragment extends BaseFragment {
    public JourneyListViewModel viewModel;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public NoResultsView noResultsView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_journeys;
    }

    @Override
    public void initViews(final ServiceFactory serviceFactory, final View rootView) {

        noResultsView = rootView.findViewById(R.id.no_results_view);
        // It stays hidden until the first journeys update chooses between it and the list.
        noResultsView.setVisibility(View.GONE);

        noResultsView.setText(getString(R.string.no_journeys));

        // The view model is scoped to this fragment, so it and its repository survive
        // configuration changes that recreate the view.
        viewModel = new ViewModelProvider(this).get(JourneyListViewModel.class);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.accent1);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshJourneys();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Vertical, not reversed
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        // 8dp spacing between items
        recyclerView.addItemDecoration(new ListSpacingDecoration((int) (getResources().getDisplayMetrics().density * 8.0F)));
        recyclerView.setItemAnimator(new JourneyItemAnimator());
        recyclerView.setAdapter(new JourneyAdapter());
        recyclerView.setHasFixedSize(false);

        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        // A null list is submitted as-is and shows the empty view.
        viewModel.journeys.observe(getViewLifecycleOwner(), journeys -> {
            final JourneyAdapter adapter = (JourneyAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.submitList(journeys);

                if (journeys == null || journeys.isEmpty()) {
                    noResultsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Loads journeys as soon as the view is set up, without waiting for a swipe.
        refreshJourneys();
    }

    /**
     * Requests a journey sync and registers a callback that, on completion, stops the swipe
     * spinner and shows an error alert on failure. If the fragment is detached by then, getContext
     * returns null and the callback does nothing.
     */
    public final void refreshJourneys() {
        final Context context = getContext();
        final JourneyManager.ResultCallback callback = new JourneyManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                final Context context = getContext();
                if (context == null) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                if (!success) {
                    AppUtils.showAlertSentError(context);
                }
            }
        };
        final JourneyManager journeyManager = viewModel.repository;
        // A non-null pendingCallbacks means an earlier sync has not yet reported back, so this
        // refresh waits for that result instead of sending another request.
        if (journeyManager.pendingCallbacks != null) {
            journeyManager.addCallback(callback);
        } else {
            // This sync is the one later refreshes join until it reports back.
            journeyManager.pendingCallbacks = new ArrayList<>();
            journeyManager.addCallback(callback);
            final TripSyncCallback syncCallback = new TripSyncCallback(journeyManager, journeyManager.syncFinished);
            FleetManager.GetGeoFenceCollections(1, 10, new CollectionQueryHandler(journeyManager, context, syncCallback));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When a newly added row lands at position 0, the list smoothly scrolls back to the top so the
     * new journey comes into view.
     */
    public class JourneyItemAnimator extends DefaultItemAnimator {
        @Override
        public void onAddFinished(RecyclerView.ViewHolder item) {
            super.onAddFinished(item);

            if (item.getAdapterPosition() == 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder item) {
            super.onAddStarting(item);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            super.onRemoveFinished(item);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item) {
            super.onRemoveStarting(item);
        }
    }
}

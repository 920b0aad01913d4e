/*
 * Map screen that, once services are ready, swaps its header for a back-button header titled
 * Journeys and fills the middle area with an AddJourneyFragment.
 */
package com.talvolia.journeys.ui.activity;

import app.journey.ui.AddJourneyFragment;
import app.service.ServiceFactory;
import app.fleet.ui.MapActivity;
import app.ui.HeaderFragment;

import org.aaafoundation.fleet.R;

/**
 * Journey planner screen, started from JourneysActivity: it hosts the AddJourneyFragment.
 */
public class AddJourneyActivity extends MapActivity {

	@Override
	public void initWithServices(ServiceFactory services) {
		// Each container is emptied before it is filled, so a second call replaces the header and
		// fragment instead of stacking them.
		topLayout.removeAllViews();
		addToHeader(HeaderFragment.newInstanceWithBackButton(getString(R.string.Journeys), true));

		middleLayout.removeAllViews();
		commitFragment(middleLayout.getId(), new AddJourneyFragment(), null);
	}

	@Override
	public void refreshViews() {
		// A refresh here closes the screen by going back.
		onBackPressed();
	}

	@Override
	public void loadData() {
	}
}

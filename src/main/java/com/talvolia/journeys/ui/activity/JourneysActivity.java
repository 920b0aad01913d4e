/*
 * Journey list screen inside the map activity layout. initWithServices replaces the header with a
 * titled header carrying an add icon and fills the middle area with a JourneyListFragment.
 * loadData opens AddJourneyActivity, while refreshViews and back navigation leave with a slide
 * animation.
 */
package com.talvolia.journeys.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import app.journey.ui.JourneyListFragment;
import app.service.ServiceFactory;
import app.fleet.ui.MapActivity;
import app.ui.HeaderFragment;

import org.aaafoundation.fleet.R;

public class JourneysActivity extends MapActivity {

	@Override
	public void initWithServices(ServiceFactory services) {
		topLayout.removeAllViews();
		addToHeader(HeaderFragment.newInstanceWithIcon(getString(R.string.Journeys), true, R.drawable.ic_add_attachment));

		middleLayout.removeAllViews();

		JourneyListFragment journeyListFragment = new JourneyListFragment();

		Bundle args = new Bundle();

		// The fragment receives an empty argument bundle.
		journeyListFragment.setArguments(args);

		commitFragment(middleLayout.getId(), journeyListFragment, null);
	}

	@Override
	public void refreshViews() {
		// Leaves the screen instead of reloading it, reusing the keyboard hiding and exit
		// animation in onBackPressed.
		onBackPressed();
	}

	@Override
	public void loadData() {
		startActivity(new Intent(this, AddJourneyActivity.class));
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		super.onBackPressed();
		// Placed after super.onBackPressed so that this slide replaces the default transition of
		// the back navigation it starts.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

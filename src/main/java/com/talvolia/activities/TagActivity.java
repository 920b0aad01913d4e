/*
 * Shows a tag editor for one trip. Setup reads the trip id and current tag from the intent and
 * hands them to a tag fragment. A back press maps the fragment's selected tag to a tag name and
 * sets a result for the caller. The result is OK, carrying the trip id, only when the chosen tag
 * differs from the one passed in; otherwise it is cancelled.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import app.ui.HeaderFragment;
import app.ui.TagFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;

import org.aaafoundation.fleet.R;

public class TagActivity extends BaseTtActivity {
    public String tripUuid;
    /**
     * The tag passed in; on back it is compared with the selection to decide whether anything
     * changed.
     */
    public String originalTag;

    public TagFragment tagFragment;

    @Override
    public void initWithServices(ServiceFactory serviceLocator) {
        topLayout.removeAllViews();

        // add header
        HeaderFragment header = HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.tag), true);
        addToHeader(header);

        // get intent parameter
        middleLayout.removeAllViews();

        Bundle extras = getIntent().getExtras();
        // Without extras no fragment is created, tagFragment stays null, and back sets no result
        // here.
        if (extras != null) {
            tripUuid = extras.getString("KeyTripUuid");
            String tag = extras.getString("KeyTripTag");
            originalTag = tag;
            TagFragment fragment = new TagFragment();
            Bundle args = new Bundle();
            args.putString("KeyTripUuid", tripUuid);
            args.putString("KeyTripTag", tag);
            fragment.setArguments(args);
            tagFragment = fragment;
            addToScroll(fragment);
        }
    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while paused: no result is set and the screen stays.
        if (paused) {
            return;
        }
        if (tagFragment != null) {
            Intent i = new Intent();
            String resultTag;
            // Ordinals 1 to 4 map to named tags; ordinal 0 and any ordinal above 4 give DRIVER.
            switch (tagFragment.selectedTag.ordinal()) {
                case 1:
                    resultTag = "OTHER";
                    break;
                case 2:
                    resultTag = "PASSENGER";
                    break;
                case 3:
                    resultTag = "PUBLIC_TRANSPORT";
                    break;
                case 4:
                    resultTag = "WATER";
                    break;
                default:
                    resultTag = "DRIVER";
                    break;
            }
            // An unchanged tag returns RESULT_CANCELED without the trip id, e.g. original DRIVER
            // with ordinal 0 selected.
            if (resultTag.equals(originalTag)) {
                setResult(RESULT_CANCELED, i);
            } else {
                i.putExtra("tripUuid", tripUuid);
                setResult(RESULT_OK, i);
            }
        }

        super.onBackPressed();
        // Applied after finishing, so the screen slides out to the right.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void loadData() {

    }
}

/*
 * Receives the result of a trip tag save started by TagFragment.selectTag and updates that
 * fragment. On failure it dismisses the progress dialog and restyles the buttons from the still
 * unchanged selectedTag. On success it records the new tag and leaves the screen through the
 * activity's back action.
 */
package app.ui;

import app.fleet.ui.BaseTtActivity;
import app.service.TripService;

public class TagSaveCallback implements TripService.TagCallback {

    public final TagFragment tagFragment;
    public final TagFragment.TripTag tag;

    public TagSaveCallback(TagFragment tagFragment, TagFragment.TripTag tag) {
        this.tagFragment = tagFragment;
        this.tag = tag;
    }

    @Override
    public void onFail(String errorMessage) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tagFragment.dismissProgressDialog();
                tagFragment.updateTagButtons(tagFragment.selectedTag);
            }
        };
        // The UI work is wrapped in a Runnable and handed to postToActivity rather than done
        // directly in the callback.
        tagFragment.postToActivity(runnable);

    }

    @Override
    public void onSuccess() {
        // selectedTag is set before the UI runnable is posted, so a later onResume styles the new
        // tag.
        tagFragment.selectedTag = tag;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tagFragment.dismissProgressDialog();
                ((BaseTtActivity)tagFragment.getActivity()).onBackPressed();
            }
        };
        tagFragment.postToActivity(runnable);
    }
}

/*
 * Bridges a cached item's state stream into AttachmentViewModel: on each change it looks the file
 * up by the item's key and publishes it on the owner's fileResult.
 */
package app.chat.viewmodel;

import app.cache.CacheItemState;

import androidx.lifecycle.Observer;

public class AttachmentFileObserver implements Observer<CacheItemState> {

    public final AttachmentViewModel owner;

    public AttachmentFileObserver(AttachmentViewModel viewModel) {
        this.owner = viewModel;
    }

    @Override
    public void onChanged(CacheItemState cacheItemState) {
        // Null states and states with any other ordinal are ignored, so fileResult keeps its last
        // value.
        if (cacheItemState != null && cacheItemState.state.ordinal() == 2) {
            owner.fileResult.setValue(owner.service.getCachedFile(cacheItemState.key));
        }
    }
}

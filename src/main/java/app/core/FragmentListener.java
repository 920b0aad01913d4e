package app.core;

import androidx.fragment.app.Fragment;

/**
 * Listener notified when a fragment is selected.
 */
public interface FragmentListener {

	/**
	 * Notifies the listener that the {@code fragment} has been selected.
	 */
	void onFragmentSelected(Fragment fragment);
}

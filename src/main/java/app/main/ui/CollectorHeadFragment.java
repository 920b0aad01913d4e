package app.main.ui;

import app.ui.DividerFragment;

/**
 * Top row of the collector screen's scroll area. Created without arguments, so it keeps the
 * divider layout's own height and stands as the space above the recording toggle.
 */
public class CollectorHeadFragment extends DividerFragment {
}

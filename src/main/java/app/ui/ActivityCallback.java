package app.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Holds the given activity for as long as this object is referenced.
 */
public class ActivityCallback implements c.e.a.c.i.b_2.b_3 {
    public FragmentActivity activity;

    public ActivityCallback(FragmentActivity activity) {
        this.activity = activity;
    }
}

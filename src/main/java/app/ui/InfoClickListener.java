/*
 * A click asks the header fragment's activity to refresh its views, but only when that activity is
 * a BaseTtActivity. A detached fragment yields null, which fails the check, so the click does
 * nothing.
 */
package app.ui;

import android.view.View;

import app.fleet.ui.BaseTtActivity;
import androidx.fragment.app.FragmentActivity;

public class InfoClickListener implements View.OnClickListener {
    public final HeaderFragment fragment;

    public InfoClickListener(HeaderFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseTtActivity) {
            BaseTtActivity bta = (BaseTtActivity) activity;
            bta.refreshViews();
        }
    }
}

/*
 * Base for fragments that inflate the layout named by getLayoutId, then pass the inflated root and
 * the app-wide ServiceFactory to initViews, but only while attached to an activity. The service
 * getters all resolve the factory from the current activity and return null when the fragment is
 * detached, so callers must check for null. One progress dialog is tracked in a single field, and
 * postToActivity routes UI work to the activity, dropping it when there is none.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.fleet.ui.BaseTtActivity;
import app.service.ChatService;
import app.service.JobManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;
import app.service.TripService;
import app.service.VehicleStore;

public abstract class BaseFragment extends Fragment
{
    public abstract void initViews(ServiceFactory sf, View rootComponent);
    public abstract
    int getLayoutId();
    public androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * Clearing the field after cancelling lets the next showProgressDialog create a fresh dialog;
     * with no dialog open this is a no-op.
     */
    public void dismissProgressDialog() {
        if(progressDialog != null)
            progressDialog.cancel();
        progressDialog = null;
    }

    /**
     * Each getter here looks up a service by a fixed numeric key and casts the result, yielding
     * null instead of throwing when the fragment is not attached.
     */
    public ChatService getPreferences() {
        ServiceFactory sf = getServices();
        return sf != null ? (ChatService) sf.getService(26) : null;
    }

    public JobManager getJobManager() {
        ServiceFactory sf = getServices();
        return sf != null ? (JobManager)sf.getService(31) : null;
    }

    public OrganizationService getIdentityManager() {
        ServiceFactory sf = getServices();
        return sf != null ? (OrganizationService) sf.getService(2) : null;
    }

    public ServiceFactory getServices() {
        return getActivity() != null
            ? ServiceFactory.getInstance(getActivity().getApplicationContext())
            : null;
    }

    public SessionManager getTeamManager() {
        ServiceFactory sf = getServices();
        return sf != null ? (SessionManager) sf.getService(23)
            : null;
    }

    /**
     * Unlike the other getters this one has no detached check, so call it only while getActivity()
     * is non-null.
     */
    public com.talvolia.common.BWApplication getBWApplication() {
         return (com.talvolia.common.BWApplication) getActivity().getApplication();
    }

    public ThemeManager getThemeManager() {
        ServiceFactory sf = getServices();
        return sf != null
            ? (ThemeManager)sf.getService(29)
            : null;
    }

    public TripService getTripsManager() {
        ServiceFactory sf = getServices();
        return sf != null
            ? (TripService)sf.getService(16)
            : null;
    }

    public VehicleStore getAccountManager() {
        ServiceFactory sf = getServices();
        return sf != null ? (VehicleStore) sf.getService(17)
            : null;
    }

    /**
     * Tasks posted while detached are dropped; a BaseTtActivity runs them through runIfAlive, and
     * any other activity uses runOnUiThread.
     */
    public void postToActivity(Runnable task) {
        final Activity activity = getActivity();
        if(activity != null) {
            if(activity instanceof BaseTtActivity)
                ((BaseTtActivity)activity).runIfAlive(task);
            else activity.runOnUiThread(task);
        }
    }

    /**
     * Creates a dialog only when none is tracked, so repeated calls show a single dialog until
     * dismissProgressDialog clears it.
     */
    public void showProgressDialog() {
        if(progressDialog == null)
            progressDialog = app.util.AppUtils.showProgressDialog(getContext(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(getLayoutId(), container, false);
        Activity activity = getActivity();
        // When detached, the inflated view is still returned, but initViews is skipped and the
        // subclass view fields stay unset.
        if(activity != null) {
            Context c = activity.getApplicationContext();
            ServiceFactory sf = ServiceFactory.getInstance(c);
            initViews(sf, v);
        }
        return v;
    }
}

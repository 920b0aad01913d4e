package app.journey.ui;

import app.util.AppUtils;

import c.e.a.c.m.f_2;

public class PlaceFetchFailureListener implements f_2 {
    public final AddJourneyFragment fragment;

    public PlaceFetchFailureListener(AddJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(Exception e) {
        // Any place fetch failure shows the generic error. The selected row is left unchanged.
        AppUtils.showAlertSentError(fragment.getContext());
    }
}

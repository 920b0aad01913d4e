/*
 * Shows a distance on StatusActivity: formats the value passed as valueInMeters with
 * UnitFormatter, using the activity's application context, and writes the text into the
 * DistanceQueryHandler's fragment.
 */
package app.fleet.ui;

import app.service.UnitFormatter;

import com.talvolia.activities.StatusActivity;

public class ReportValueRunnable implements Runnable {
    public final StatusActivity.DistanceQueryHandler source;
    public final Double value;

    public ReportValueRunnable(StatusActivity.DistanceQueryHandler source, Double valueInMeters) {
        this.source = source;
        this.value = valueInMeters;
    }

    @Override
    public void run() {
        StatusActivity.DistanceQueryHandler sourceLocal = this.source;
        String formatted = UnitFormatter.formatDistance(sourceLocal.activity.getApplicationContext(), this.value);
        sourceLocal.fragment.updateText(formatted);
    }
}

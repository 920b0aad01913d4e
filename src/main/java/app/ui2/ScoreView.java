/*
 * Card that shows a main score and two sub-scores as text and progress bars. On creation it
 * inflates its layout, applies bold and regular fonts, and takes a report from the score service's
 * cache. If no report can be shown, a mask covers the card and a single fetch starts; its result
 * is bound on the UI thread. A report is shown unless it asks to hide zero scores and its main
 * rate is 0.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.service.ScoreReportService;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWScoreReport;

import org.aaafoundation.fleet.R;

public class ScoreView extends LinearLayout {

	public View root;
	public ProgressBar totalBar;
	public ProgressBar sub1Bar;
	public ProgressBar sub2Bar;
	public TextView totalTitle;
	public TextView sub1Title;
	public TextView sub2Title;
	public TextView totalText;
	public TextView sub1Text;
	public TextView sub2Text;
	public TextView maskText;		
	public RelativeLayout maskLayout;
	public ScoreReportService reportLoader;
	/**
	 * Set on the first loadReport call and not cleared in this class, so each view issues at most
	 * one fetch.
	 */
	public boolean requested = false;
	
	public ScoreView(Context context) {
		super(context);
		root = inflate(context, R.layout.view_score, this);
		root.setOnClickListener(new ScoreButtonListener(this));
				
		totalBar = (ProgressBar)root.findViewById(R.id.pb_total);
		sub1Bar = (ProgressBar)root.findViewById(R.id.pb_sub1);
		sub2Bar = (ProgressBar)root.findViewById(R.id.pb_sub2);
		totalTitle = (TextView)root.findViewById(R.id.tv_total_title);
		sub1Title = (TextView)root.findViewById(R.id.tv_sub1_title);
		sub2Title = (TextView)root.findViewById(R.id.tv_sub2_title);
		totalText = (TextView)root.findViewById(R.id.tv_total_text);
		sub1Text = (TextView)root.findViewById(R.id.tv_sub1_text);
		sub2Text = (TextView)root.findViewById(R.id.tv_sub2_text);
		maskText = (TextView)root.findViewById(R.id.tv_mask);
		maskLayout = (RelativeLayout)root.findViewById(R.id.rl_mask);
		Typeface regular = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");
		Typeface bold = TypefaceCache.loadTypeface(context, "fonts/Lato-Bold.ttf");
		
		totalTitle.setTypeface(bold);
		totalText.setTypeface(bold);
		sub1Title.setTypeface(regular);
		sub1Text.setTypeface(regular);
		sub2Title.setTypeface(regular);
		sub2Text.setTypeface(regular);
		maskText.setTypeface(bold);
		reportLoader = (ScoreReportService) ServiceFactory.getInstance(getContext()).getService(27);
		
		BWScoreReport report = reportLoader.getCachedReport();
		// For example, a report with hideScoreWhenZero true and main rate 0 goes to the masked,
		// loading path.
		if (report != null && (!report.getHideScoreWhenZero() || report.getScoreMainRate() != 0)) 
			bindReport(report);
		else {
			setMaskVisible(true);
			loadReport();
		}
	}
	
	@Override
	public void finalize() {
		// Intentionally empty.
	}
	
	public void setMaskVisible(boolean visible) {
		if (visible) {
			maskLayout.setVisibility(View.VISIBLE);
			// Root clicks are disabled under the mask, so ScoreButtonListener cannot act before a
			// report is bound.
			root.setClickable(false);
		} else {
			maskLayout.setVisibility(View.GONE);
			root.setClickable(true);
		}		
	}
	
	public void bindReport(BWScoreReport report) {
		setMaskVisible(false);
		sub1Title.setText(report.getScoreSub1Name(getContext()));
		sub2Title.setText(report.getScoreSub2Name(getContext()));
		String total = report.getScoreMainProgressText();
		// The main progress text is appended in parentheses with no space, and is dropped when it
		// is empty or "0".
		totalText.setText(report.getScoreMainText()+ (total.isEmpty()||total.equals("0")?"":"("+total+")"));
		String sub1 = report.getScoreSub1ProgressText();
		sub1Text.setText(report.getScoreSub1Text()+ (sub1.isEmpty()?"":" ("+sub1+")"));
		String sub2 = report.getScoreSub2ProgressText();
		sub2Text.setText(report.getScoreSub2Text()+ (sub2.isEmpty()?"":" ("+sub2+")"));
		
		// Rates are scaled by 100 and truncated, so a rate of 0.756 becomes 75.
		int mainRate = (int)(report.getScoreMainRate() * 100);
		int sub1Rate = (int)(report.getScoreSub1Rate() * 100);
		int sub2Rate = (int)(report.getScoreSub2Rate() * 100);
		// The primary progress trails the secondary progress by one step
		totalBar.setProgress(mainRate>0?mainRate-1:0);
		totalBar.setSecondaryProgress(mainRate);
		sub1Bar.setProgress(sub1Rate);
		sub2Bar.setProgress(sub2Rate);
	}
	
	/**
	 * Make a request to update the current report
	 */
	public void loadReport() {
		if (requested)
			return; //request already fired
		// Set before the call, so a repeat call during the fetch returns early.
		requested = true;
		reportLoader.fetchReport(getContext(), new ScoreReportService.ScoreReportCallback() {
			@Override
			public void onSuccess(final BWScoreReport scoreReport) {
				// The context must be a BaseTtActivity, or this cast fails. Binding is posted to
				// that activity's UI thread because it touches views.
				final BaseTtActivity activity = (BaseTtActivity) getContext(); 
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (scoreReport != null && (!scoreReport.getHideScoreWhenZero() 
								|| scoreReport.getScoreMainRate() != 0)) {
							bindReport(scoreReport);
						}
					}
				});
			}
			
			@Override
			public void onFail(String msg) {
			}
		});
	}
}

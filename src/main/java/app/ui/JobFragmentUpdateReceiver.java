/*
 * Refreshes a JobFragment when a job update broadcast names the job it is showing. The receiver
 * reloads that job from the fragment's JobManager and, if it is found, posts a
 * JobInfoUpdateRunnable through the fragment.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.JobManager;

public class JobFragmentUpdateReceiver extends BroadcastReceiver
{

	public final JobFragment jobFragment;

	public JobFragmentUpdateReceiver( JobFragment fragment )
	{
		super();
		jobFragment = fragment;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( intent == null )
			return;
		String action = intent.getAction();
		if ( action == null )
			return;
		if ( action.equals( "com.talvolia.broadcast.JOB_UPDATE" ) == true )
		{
			// A missing extra gives -1, which matches only a job whose id is -1.
			int jobId = intent.getIntExtra( "JOB_ID", -1 );

			JobFragment presenter = jobFragment;
			Context appContext = presenter.getContext();
			JobManager manager = presenter.getJobManager();
			if ( ( appContext != null ) && ( manager != null ) && ( presenter.job != null ) && ( jobId == presenter.job.getId() ) )
			{
				int myJobId = presenter.job.getId();
				// If findJob returns null, the fragment's job becomes null and no refresh is
				// posted. Later broadcasts then stop at the null check on the job.
				presenter.job = manager.findJob( myJobId );
				if ( presenter.job != null )
					presenter.postToActivity( new JobInfoUpdateRunnable( presenter, appContext ) );
			}

		}
	}

}

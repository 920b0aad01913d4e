/*
 * A Runnable that calls showProfile on the given ProfileRequestFragment with the identity captured
 * at construction, so the caller can defer the display to whoever runs it.
 */
package app.ui;

import com.talvolia.datamodel.BWHumanIdentity;

public class HumanIdentityRunnable implements Runnable
{
	public final ProfileRequestFragment presenter;
	public final BWHumanIdentity identity;

	public HumanIdentityRunnable( ProfileRequestFragment fragment, BWHumanIdentity identity )
	{
		this.presenter = fragment;
		this.identity = identity;
	}

	@Override
	public void run()
	{
		this.presenter.showProfile( this.identity );
	}
}

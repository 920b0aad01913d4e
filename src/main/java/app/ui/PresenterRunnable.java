/*
 * A Runnable that calls showErrorView on the given ProfileRequestFragment when run.
 */
package app.ui;

public class PresenterRunnable implements Runnable
{
	public final ProfileRequestFragment presenter;

	public PresenterRunnable( ProfileRequestFragment fragment )
	{
		this.presenter = fragment;
	}

	@Override
	public void run()
	{
		this.presenter.showErrorView();
	}
}

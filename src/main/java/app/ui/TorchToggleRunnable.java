/*
 * Turns the scanner's torch on or off, as chosen at construction, when run. Nothing happens if the
 * fragment's barcode view is null.
 */
package app.ui;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class TorchToggleRunnable implements Runnable
{
	public final VinScannerFragment scanner;
	public final boolean newOn;
	
	public TorchToggleRunnable( VinScannerFragment fragment, boolean on )
	{
		this.scanner = fragment;
		this.newOn = on;
	}

	@Override
  public void run()
	{
		// The view is read once into a local, so the null check and the torch call act on the same
		// instance.
		DecoratedBarcodeView localBarcodeView = this.scanner.barcodeView;
		if ( localBarcodeView == null )
			return;

		if ( this.newOn == true )
		{
			localBarcodeView.setTorchOn();
		}
		else
		{
			localBarcodeView.setTorchOff();
		}
	}
}

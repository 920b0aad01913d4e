/*
 * Hosts a barcode scanner view limited to Code 39 and QR codes, with a tip label over it, for
 * reading a VIN. initViews configures the view and, when an activity is attached, creates a
 * CaptureManager seeded from the activity's intent and the saved bundle, then starts decoding. The
 * fragment's pause, resume, save and destroy callbacks each forward to that manager when it
 * exists.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Arrays;
import java.util.List;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.CaptureManager;

import org.aaafoundation.fleet.R;

public class VinScannerFragment extends BaseFragment {

    /**
     * Null when initViews ran without an activity, which is why every lifecycle forward checks it.
     */
    public CaptureManager             capture;
    public DecoratedBarcodeView       barcodeView;
    public Bundle                     savedState;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vin_scanner;
    }

    @Override
    public void initViews(final ServiceFactory services, View view) {
        Activity activity = getActivity();
        // The font comes from the shared cache; a null result from a failed load leaves the
        // TextView on its default typeface.
        final Typeface typeface = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");

        barcodeView = view.findViewById(R.id.barcode_scanner);
        barcodeView.setTorchOff();
        barcodeView.setStatusText("");

        // Restricting the decoder to these two formats means other barcode types are ignored.
        final List<BarcodeFormat> FORMATS = Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new com.journeyapps.barcodescanner.DefaultDecoderFactory(FORMATS));

        // tip text view on the image of the barcode for scanning
        TextView tipTextView = view.findViewById(R.id.tip_textview);
        tipTextView.setTypeface(typeface);
        tipTextView.setText(getResources().getString(R.string.scan_vin_tip));
        // Brought to the front so the tip draws above the scanner preview.
        tipTextView.bringToFront();

        if (activity != null) {
            capture = new CaptureManager(activity, barcodeView);
            // Both the activity's intent and the cached savedState configure the manager before
            // decode starts scanning.
            capture.initializeFromIntent(activity.getIntent(), savedState);
            capture.decode();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cache the bundled saved instance state.
        savedState = savedInstanceState;
        // savedState is assigned just before this call, so the bundle is at hand when initViews
        // passes it to the CaptureManager.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (capture != null) {
            capture.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (capture != null) {
            capture.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (capture != null) {
            capture.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (capture != null) {
            capture.onSaveInstanceState(bundle);
        }
    }
}

/*
 * Shows a popup of up to three attachment actions (camera photo, gallery image and current
 * location), chosen by a bit mask, and reports each outcome to an AttachmentListener. A tap
 * dismisses the popup and then runs the action at once if its permissions are already granted;
 * otherwise it asks for them with request code 1101, 1102 or 1103. The host fragment must pass its
 * permission results to onRequestPermissionsResult for the action to resume. Camera and gallery
 * start activities with codes 201 and 202, and their results reach the listener only if the host
 * also forwards onActivityResult. The fragment is held weakly, so each step quietly stops once it
 * is gone.
 */
package app.attachment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.service.TripEndCallbacks;
import app.util.AppUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.mivaren.context.Point;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.aaafoundation.fleet.R;

public class AttachmentMenu {

    /**
     * Built in the constructor; stays null, like the three buttons, when the fragment had no
     * activity at that time.
     */
    public PopupWindow popup;
    public LinearLayout cameraButton;
    public LinearLayout galleryButton;
    public LinearLayout locationButton;
    /**
     * Content uri of the file the camera app writes into, set by launchCamera and read when result
     * 201 arrives, since a capture given an output uri may return no image uri of its own.
     */
    public Uri cameraUri;

    /**
     * Weak so the menu does not keep a destroyed fragment alive; every click handler and launcher
     * re-reads it and stops on null.
     */
    public WeakReference<Fragment> fragmentRef = new WeakReference<>(null);
    public AttachmentListener listener;

    /**
     * Only onImageSelected must be overridden; onLocation and onCancel default to doing nothing.
     */
    public abstract static class AttachmentListener {

        /**
         * @param imageUri - selected image uri
         */
        public abstract void onImageSelected(@Nullable Uri imageUri);

        /**
         * choose location with or without address
         * @param location - null if no location is available
         * @param address - optional address if found, could be null.
         */
        public void onLocation(@Nullable Location location, @Nullable String address) {}

        /**
         * called when a location request starts
         */
        public void onCancel() {}
    }

    /**
     * Bit flags for the constructor mask, combined with |; for example SELECT_FROM_GALLERY |
     * SELECT_FROM_LOCATION is 1 | 4 = 5, which shows the gallery and location buttons and hides
     * the camera one.
     */
    public static final int SELECT_FROM_GALLERY = 1;
    public static final int SELECT_FROM_CAMERA = 1 << 1;
    public static final int SELECT_FROM_LOCATION = 1 << 2;

    /**
     *
     * @param f - fragment to attach menu
     * @param menuItemsFlag {@link #SELECT_FROM_GALLERY, #SELECT_FROM_CAMERA, #SELECT_FROM_LOCATION}
     * @param listener - receive selected item or null
     */
    public AttachmentMenu(Fragment f, int menuItemsFlag, final AttachmentListener listener) {

        // Stored before the activity check, so the reference and listener are kept even when the
        // popup cannot be built.
        fragmentRef = new WeakReference<>(f);
        this.listener = listener;
        FragmentActivity a = f.getActivity();
        if(a == null) return;

        LayoutInflater inflater = LayoutInflater.from(a);
        LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.fragment_attachment_dropdown_menu, null);

        // The last argument makes the popup focusable; together with setOutsideTouchable and a
        // background drawable, a touch outside the popup dismisses it.
        popup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(a, R.drawable.xdk_ui_popup_background));

        // Each test isolates one bit; a mask of 3 enables gallery (bit 1) and camera (bit 2) but
        // not location (bit 4).
        boolean selectFromGallery = (menuItemsFlag & SELECT_FROM_GALLERY) != 0;
        boolean selectFromCamera = (menuItemsFlag & SELECT_FROM_CAMERA) != 0;
        boolean selectFromLocation = (menuItemsFlag & SELECT_FROM_LOCATION) != 0;

        cameraButton = (LinearLayout) popupLayout.findViewById(R.id.button_camera);
        if(selectFromCamera) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first so the popup closes however the tap continues, including
                    // when the fragment is already gone.
                    popup.dismiss();
                    Fragment f = fragmentRef.get();
                    if(f == null) return;

                    // The camera path needs all three permissions, and case 1101 of
                    // onRequestPermissionsResult checks the grants index by index in this same
                    // order.
                    String[] permissions = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    };
                    if(hasPermissions(f, permissions)) launchCamera();
                    else f.requestPermissions(permissions, 1101);
                }
            });
            cameraButton.setVisibility(LinearLayout.VISIBLE);
        } else {
            // Buttons left out of the mask are hidden and get no click listener.
            cameraButton.setVisibility(LinearLayout.GONE);
        }

        galleryButton = (LinearLayout) popupLayout.findViewById(R.id.button_gallery);
        if(selectFromGallery) {
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Fragment f = fragmentRef.get();
                    if(f == null) return;

                    String[] permissions = {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    if(hasPermissions(f, permissions)) launchGallery();
                    else f.requestPermissions(permissions, 1102);
                }
            });
            galleryButton.setVisibility(LinearLayout.VISIBLE);
        } else {
            galleryButton.setVisibility(LinearLayout.GONE);
        }

        locationButton = (LinearLayout) popupLayout.findViewById(R.id.button_location);
        if(selectFromLocation) {
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Fragment f = fragmentRef.get();
                    if(f == null) return;

                    // Only fine location is checked and requested, and case 1103 looks at just
                    // this one grant.
                    String[] permissions = {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };
                    if(hasPermissions(f, permissions)) fetchLocation();
                    else f.requestPermissions(permissions, 1103);

                }
            });
            locationButton.setVisibility(LinearLayout.VISIBLE);
        } else {
            locationButton.setVisibility(LinearLayout.GONE);
        }
    }

    @SuppressLint("MissingPermission")
    public void fetchLocation() {

        final Fragment f = fragmentRef.get();
        if(f == null) return;
        // The button stays disabled until one of the completion paths below re-enables it, which
        // blocks a second request while one is pending.
        locationButton.setEnabled(false);

        final Context context = f.getContext();
        if(context == null) return;

        // The listener's onCancel is called here, as the request begins, not when it ends.
        if(this.listener != null) this.listener.onCancel();

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        try {
            // getLastLocation returns the last cached fix and may complete with null, for example
            // when the device has no fix yet.
            client.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                // A failed task is handled the same as having no location.
                final Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) location.toString();

                if (location != null) {
                    // With a fix, the address lookup goes through AppUtils.runWithValidPoint; both
                    // callbacks re-enable the button and pass the location, with an address only
                    // from setEndAddress.
                    AppUtils.runWithValidPoint(f.getActivity(), new Point(location.getLatitude(), location.getLongitude()), new TripEndCallbacks() {

                        @Override
                        public void setEndAddress(String endAddress) {
                            locationButton.setEnabled(true);
                            if (listener != null) listener.onLocation(location, endAddress);
                        }

                        @Override
                        public void onCancel() {
                            locationButton.setEnabled(true);
                            if (listener != null) listener.onLocation(location, null);
                        }
                    });
                } else {
                    // With no fix, the listener gets null for both location and address.
                    locationButton.setEnabled(true);
                    if (listener != null) listener.onLocation(null, null);
                }
                }
            });

        } catch (SecurityException e) {}
    }

    /**
     * True only when every non-empty name is granted; null or empty entries are skipped, an empty
     * list gives true, and a fragment with no context gives false.
     */
    public final boolean hasPermissions(Fragment f, String ... permissions) {

        Context context = f.getContext();
        if(context==null) return false;
        for(String permission: permissions) {
            if(TextUtils.isEmpty(permission)) continue;
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @return true if the request code belongs to this menu
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 201 and 202 come from launchCamera and launchGallery. Both return true even when
        // the user cancelled, so the caller treats them as handled although the listener is not
        // called.
        switch (requestCode) {
            case 201:
                if(resultCode == Activity.RESULT_OK) {
                    if(listener != null) {
                        // cameraUri points at the file made by the most recent launchCamera.
                        listener.onImageSelected(cameraUri);
                    }
                }
                return true;
            case 202:
                if(resultCode == Activity.RESULT_OK) {
                    if(listener != null) {
                        // The picker returns the chosen image's uri as the intent data.
                        Uri selected = data.getData();
                        listener.onImageSelected(selected);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * call it from Fragment.onRequestPermissionsResult
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {

        // An empty grant array means the request was interrupted, and then nothing is started.
        switch (requestCode) {
            case 1101:
                // Exactly three results are required, all granted; a single denial leaves the
                // camera unlaunched.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
                break;
            case 1102:
                if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGallery();
                }
                break;
            case 1103:
                if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                }
        }
    }

    /**
     * show the popup above the anchor view
     * @param anchor - view to attach
     */
    public void showAt(@NonNull View anchor) {
         // measure the view and get the dimensions
        LinearLayout contentView = (LinearLayout) popup.getContentView();
        // Measured with no size limits before showing, because the content has not been laid out
        // yet and its measured height would otherwise be zero.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // calculate the offset
        popup.showAsDropDown(anchor, 0, -contentView.getMeasuredHeight() - anchor.getHeight());
    }

    public final void launchCamera() {

        Fragment f = fragmentRef.get();
        if(f == null) return;
        Context context = f.getContext();
        if(context == null) return;

        // App-specific pictures directory on external storage, so no media-store entry is made for
        // the file.
        File photoDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique number and ".jpg" to this timestamped prefix, so two shots
        // in the same second still get different files.
        String imageFileName = "camera_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + "_";
        File image = null;
        try {
            image = File.createTempFile(imageFileName,".jpg",photoDirectory);
        } catch (IOException e) {
            // If the file cannot be created, no camera is started and the listener hears nothing.
            return;
        }

        String applicationId = context.getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared with this name whose paths cover the
        // pictures directory; otherwise getUriForFile throws IllegalArgumentException.
        cameraUri = FileProvider.getUriForFile(context, applicationId +".file_provider", image);

        Intent pictureInInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureInInt.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // On these older versions the grant flags apply only to the intent's data and ClipData,
        // not to extras, so the output uri is also put in ClipData.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // grant the camera app access to the output uri
            pictureInInt.setClipData(ClipData.newRawUri("", cameraUri));
            pictureInInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        try {
            // The result comes back through onActivityResult with code 201.
            f.startActivityForResult(pictureInInt, 201);
        } catch (Exception e) {
        }
    }

    public final void launchGallery() {

        Fragment f = fragmentRef.get();
        if(f == null) return;
        Context context = f.getContext();
        if(context == null) return;

        Intent imageSelection;
        // From N on, any openable image from any content provider can be picked; on older versions
        // the pick is limited to the media store's external images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageSelection = new Intent(Intent.ACTION_GET_CONTENT);
            imageSelection.addCategory(Intent.CATEGORY_OPENABLE);
            imageSelection.setType("image/*");
        } else {
            imageSelection = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Wrapped in a chooser titled by a string resource; the result comes back with code 202.
        f.startActivityForResult(Intent.createChooser(imageSelection, context.getString(R.string.gallery_sender_chooser)), 202);
    }
}

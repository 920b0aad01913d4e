/*
 * Host stand-in, not the product's code: Robolectric shadows that stand in for the Google Maps
 * module of Play Services, which the host does not have. SupportMapFragment and MapView show a
 * plain map surface (a FrameLayout in the colour of an empty map) and getMapAsync hands the code a
 * GoogleMap on the main looper (after the surface's first layout when it is on screen). That GoogleMap renders nothing; it keeps the markers
 * that the code adds, the camera (moved by CameraUpdateFactory's updates with Web Mercator
 * arithmetic on the surface's size) and the listeners that it calls back, and asks the info window
 * adapter for the window of a marker that shows one.
 * Its snapshot is a plain Bitmap of the surface's size. MapsInitializer answers SUCCESS and
 * BitmapDescriptorFactory wraps the resource id or bitmap it is given.
 * A test reads a map's markers through Shadow.extract(googleMap) (ShadowGoogleMap.getMarkers), and
 * a marker's position and visibility through the Marker.
 * Registered in src/test/resources/robolectric.properties.
 */
package host.gms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Each map's state lives in Java objects rather than a Maps module. Its ShadowGoogleMap holds the
 * markers, camera and callbacks. A CameraUpdate carries a wrapped Move, which the shadow unwraps
 * and applies to the current camera and the surface's size. Readiness, listeners, snapshots and
 * animation endings are posted to the main looper, so a test sees them only once that looper runs
 * its queue.
 */
public final class MapShadows {
    /** The colour of an empty map: the surface's background and the snapshot's pixels. */
    public static final int MAP_COLOUR = 0xFFE8E4DA;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private MapShadows() {
    }

    /** What a CameraUpdate does to the camera of a map whose surface has the given size. */
    interface Move {
        CameraPosition apply(CameraPosition from, View surface);
    }

    static CameraUpdate update(Move move) {
        return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
    }

    static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** A new GoogleMap drawing on the surface that the supplier gives at each use. */
    static GoogleMap newMap(Supplier<View> surface) {
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) null);
        ShadowGoogleMap shadow = Shadow.extract(map);
        shadow.surface = surface;
        return map;
    }

    // Web Mercator: x and y run from 0 to 1 across the world, y from north to south.
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** The world's width in pixels at a zoom: 256 dp tiles, doubling with each level. */
    static double world(float zoom) {
        return 256.0 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** The camera that shows the bounds inside a width by height view less padding on each side. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, String form) {
        double west = bounds.southwest.longitude;
        double span = bounds.northeast.longitude - west;
        if (span < 0) {
            span += 360;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        LatLng centre = new LatLng(latitude((north + south) / 2), west + span / 2);
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("Error using " + form + ": View size is too small after padding is applied.");
        }
        double zoomX = span == 0 ? MAX_ZOOM : Math.log(w / world(0) / (span / 360.0)) / Math.log(2);
        double zoomY = south == north ? MAX_ZOOM : Math.log(h / world(0) / (south - north)) / Math.log(2);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(centre, zoom, 0, 0);
    }

    @Implements(value = MapsInitializer.class, isInAndroidSdk = false)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static int initialize(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The map's view inside SupportMapFragment and MapView: a plain surface, no Maps module. */
    @Implements(value = DeferredLifecycleHelper.class, isInAndroidSdk = false)
    public static class ShadowDeferredLifecycleHelper {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout surface = new FrameLayout(inflater.getContext());
            surface.setBackgroundColor(MAP_COLOUR);
            // the map module's drawing view: it fills what its parent offers, even in wrap_content
            surface.addView(new View(inflater.getContext()), new FrameLayout.LayoutParams(-1, -1));
            return surface;
        }

        /**
         * Lifecycle calls do nothing in this stub, unlike the real helper, which passes them on to
         * the Maps module's delegate once that delegate exists. No map state follows the
         * fragment's or view's lifecycle.
         */
        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
        }

        @Implementation
        protected void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        }

        @Implementation
        protected void onStart() {
        }

        @Implementation
        protected void onResume() {
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onStop() {
        }

        @Implementation
        protected void onSaveInstanceState(Bundle outState) {
        }

        @Implementation
        protected void onDestroyView() {
        }

        @Implementation
        protected void onDestroy() {
        }

        @Implementation
        protected void onLowMemory() {
        }

        /**
         * In this stub the frame only takes the map colour, unlike Play Services, which puts a
         * message and a button for getting Google Play services into the frame.
         */
        @Implementation
        protected static void showGooglePlayUnavailableMessage(FrameLayout frame) {
            frame.setBackgroundColor(MAP_COLOUR);
        }
    }

    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class ShadowSupportMapFragment {
        @RealObject
        private SupportMapFragment real;
        private GoogleMap map;

        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) {
            checkMainThread("getMapAsync must be called on the main thread.");
            if (callback == null) {
                throw new NullPointerException("callback must not be null.");
            }
            if (map == null) {
                map = newMap(real::getView);
            }
            whenReady(map, callback);
        }

        /** The map handed out, or null before the first getMapAsync has answered. */
        public GoogleMap getMap() {
            return map;
        }
    }

    @Implements(value = MapView.class, isInAndroidSdk = false)
    public static class ShadowMapView extends ShadowViewGroup {
        @RealObject
        private MapView real;
        private GoogleMap map;

        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) {
            checkMainThread("getMapAsync() must be called on the main thread");
            if (callback == null) {
                throw new NullPointerException("callback must not be null.");
            }
            if (map == null) {
                map = newMap(() -> real);
            }
            whenReady(map, callback);
        }

    }

    /**
     * The map is ready on the main looper; a surface that is on screen but not laid out yet is
     * ready after its first layout, as the map module shows its first frame only then.
     */
    static void whenReady(final GoogleMap map, final OnMapReadyCallback callback) {
        final Supplier<View> surface = ((ShadowGoogleMap) Shadow.extract(map)).surface;
        post(() -> {
            final View view = surface.get();
            if (view != null && view.isAttachedToWindow() && !view.isLaidOut()) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        post(() -> callback.onMapReady(map), 0);
                    }
                });
            } else {
                callback.onMapReady(map);
            }
        }, 0);
    }

    static void checkMainThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newCameraPosition(final CameraPosition position) {
            return update((from, surface) -> position);
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
            return update((from, surface) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
        }

        /** Needs the map's size: a map that has not been laid out throws, as on the device. */
        @Implementation
        protected static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
            return update((from, surface) -> {
                String form = "newLatLngBounds(LatLngBounds, int)";
                if (surface == null || surface.getWidth() == 0 || surface.getHeight() == 0) {
                    throw new IllegalStateException("Error using " + form + ": Map size can't be 0."
                            + " Most likely, layout has not yet occured for the map view.");
                }
                return fit(bounds, surface.getWidth(), surface.getHeight(), padding, form);
            });
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
            return update((from, surface) -> fit(bounds, width, height, padding, "newLatLngBounds(LatLngBounds, int, int, int)"));
        }

        @Implementation
        protected static CameraUpdate scrollBy(final float xPixels, final float yPixels) {
            return update((from, surface) -> {
                double world = world(from.zoom);
                double x = x(from.target.longitude) + xPixels / world;
                double y = Math.max(0, Math.min(1, y(from.target.latitude) + yPixels / world));
                return new CameraPosition(new LatLng(latitude(y), x * 360.0 - 180.0), from.zoom, from.tilt, from.bearing);
            });
        }
    }

    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }
    }

    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class ShadowGoogleMap {
        Supplier<View> surface;
        private final List<Marker> markers = new ArrayList<>();
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
        private UiSettings uiSettings;
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;
        private GoogleMap.OnCameraMoveStartedListener onCameraMoveStartedListener;
        private GoogleMap.OnMapLoadedCallback onMapLoadedCallback;
        private GoogleMap.CancelableCallback animation;
        private Runnable animationEnd;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = new Marker((zzah) null);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.map = this;
            shadow.position = options.getPosition();
            shadow.visible = options.isVisible();
            markers.add(marker);
            return marker;
        }

        /**
         * The options are ignored and nothing is kept or drawn, unlike the real map, which draws
         * the line. The returned Polyline has no delegate, and its setVisible does nothing.
         */
        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            return new Polyline((zzap) null);
        }

        @Implementation
        protected void clear() {
            markers.clear();
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (uiSettings == null) {
                uiSettings = ReflectionHelpers.callConstructor(UiSettings.class,
                        ClassParameter.from(IUiSettingsDelegate.class, null));
            }
            return uiSettings;
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            move(update, 0, null);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            move(update, 0, null);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
            move(update, 0, callback);
        }

        /**
         * The camera jumps to its new position at once, even with a duration, unlike the real map,
         * which moves it over the animation. Only the callback's onFinish waits for durationMs.
         */
        @Implementation
        protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            move(update, durationMs, callback);
        }

        /** A new move cancels a running animation; an animation finishes after its duration. */
        private void move(CameraUpdate update, int durationMs, final GoogleMap.CancelableCallback callback) {
            if (animation != null) {
                post(animation::onCancel, 0);
                animation = null;
                animationEnd = null;
            }
            camera = ((Move) ObjectWrapper.unwrap(update.zza())).apply(camera, surface.get());
            if (onCameraMoveStartedListener != null) {
                final GoogleMap.OnCameraMoveStartedListener listener = onCameraMoveStartedListener;
                post(() -> listener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION), 0);
            }
            if (callback != null) {
                animation = callback;
                animationEnd = new Runnable() {
                    @Override
                    public void run() {
                        if (animationEnd == this) {
                            animation = null;
                            animationEnd = null;
                            callback.onFinish();
                        }
                    }
                };
                post(animationEnd, durationMs);
            }
        }

        @Implementation
        protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        /**
         * The listener is dropped, so nothing here ever calls it, unlike the real map, which calls
         * it for each tap on the map.
         */
        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        }

        @Implementation
        protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
            onCameraMoveStartedListener = listener;
        }

        /** Called once, after the map has drawn what it holds; a newer callback replaces it. */
        @Implementation
        protected void setOnMapLoadedCallback(final GoogleMap.OnMapLoadedCallback callback) {
            onMapLoadedCallback = callback;
            if (callback != null) {
                post(() -> {
                    if (onMapLoadedCallback == callback) {
                        onMapLoadedCallback = null;
                        callback.onMapLoaded();
                    }
                }, 0);
            }
        }

        /**
         * The setting is ignored in this stub, unlike the real map, which adds or removes a
         * traffic layer.
         */
        @Implementation
        protected void setTrafficEnabled(boolean enabled) {
        }

        /**
         * Throws without a location permission, as the real map does. With a permission, though,
         * no location layer or button appears in this stub.
         */
        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            Context context = RuntimeEnvironment.getApplication();
            if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }

        /** A plain bitmap of the surface's size (or its layout size before layout); null without a size. */
        @Implementation
        protected void snapshot(final GoogleMap.SnapshotReadyCallback callback) {
            View view = surface.get();
            int width = view == null ? 0 : view.getWidth();
            int height = view == null ? 0 : view.getHeight();
            ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
            if ((width <= 0 || height <= 0) && params != null) {
                width = params.width;
                height = params.height;
            }
            final Bitmap bitmap;
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(MAP_COLOUR);
            } else {
                bitmap = null;
            }
            post(() -> callback.onSnapshotReady(bitmap), 0);
        }

        void showInfoWindow(Marker marker) {
            if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }

        public List<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }
    }

    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class ShadowMarker {
        @RealObject
        private Marker real;
        ShadowGoogleMap map;
        LatLng position;
        boolean visible;
        private Object tag;

        @Implementation
        protected void __constructor__(zzah delegate) {
        }

        @Implementation
        protected void setPosition(LatLng latLng) {
            position = latLng;
        }

        @Implementation
        protected void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected void showInfoWindow() {
            map.showInfoWindow(real);
        }

        public LatLng getPosition() {
            return position;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    @Implements(value = Polyline.class, isInAndroidSdk = false)
    public static class ShadowPolyline {
        @Implementation
        protected void __constructor__(zzap delegate) {
        }

        @Implementation
        protected void setVisible(boolean visible) {
        }
    }

    @Implements(value = UiSettings.class, isInAndroidSdk = false)
    public static class ShadowUiSettings {
        @Implementation
        protected void __constructor__(IUiSettingsDelegate delegate) {
        }

        /**
         * These setters ignore their argument, unlike the real map, which shows or hides the
         * matching controls.
         */
        @Implementation
        protected void setZoomControlsEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMapToolbarEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
        }
    }
}

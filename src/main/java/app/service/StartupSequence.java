/*
 * Runs the app's startup chain: region, then vehicle types, vehicle classes, user identity and
 * finally the vehicle sync, each step calling the next. For each cached item, the refresh query is
 * still sent with no callback, and the chain moves on without waiting for it. Data that is not
 * cached blocks the chain until its query succeeds, and any failure stops the chain at the
 * caller's onError. The service fields are public and are never assigned in this class, so they
 * must be set before load is called.
 */
package app.service;

import android.content.Context;

import app.prefs.MivarenPrefs;
import app.util.AppUtils;
import com.talvolia.datamodel.BWRegion;
import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.FleetManager;

import java.util.Locale;

public class StartupSequence implements AppService {
    public Context context;
    public DatabaseService store;
    public RegionSettings regionCache;
    public VehicleStore vehicleService;
    public SyncDownManager syncService;
    public SessionManager authService;
    public JobManager jobService;
    /**
     * Runs the startup chain, region first.
     */
    public final void load(StartupListener listener) {
        loadRegion(listener);
    }

    /**
     * Missing identity config blocks on refreshIdentity; otherwise the refresh runs with a null
     * callback and the vehicle sync starts at once.
     */
    public final void loadUser(final StartupListener listener) {
        if (authService.getIdentityConfig() == null) {
            this.authService.refreshIdentity(new SessionManager.QueryCallback() {
                @Override // app.service.SessionManager.QueryCallback
                public void onFail(String error) {
                    listener.onError(error);
                }

                @Override // app.service.SessionManager.QueryCallback
                public void onSuccess() {
                    syncVehicles(listener);
                }
            });
        } else {
            authService.refreshIdentity(null);
            syncVehicles(listener);
        }
    }

    public final void loadRegion(final StartupListener listener) {
        // Use the cached default region, falling back to the stored one
        BWRegion region = this.regionCache.defaultRegion;
        if (region == null) {
            // The cached default region is filled from the JSON stored under keyDefaultRegion, so
            // later calls skip the preferences read.
            region = AppUtils.fromJson2(((MivarenPrefs) this.regionCache.prefs).prefs.getString("keyDefaultRegion", null), BWRegion.class);
            this.regionCache.defaultRegion = region;
        }
        boolean needLoad;
        if (region == null) {
            needLoad = true;
        } else {
            needLoad = false;
        }
        if (needLoad) {
            // With no region known, RegionQueryHandler must save one before the chain goes on; its
            // errors, such as "4/?", reach the listener.
            FleetManager.GetRegions(new RegionQueryHandler(this.regionCache, new RegionSettings.RegionListener() {
                @Override // app.service.RegionSettings.RegionListener
                public void onError(String error) {
                    listener.onError(error);
                }

                @Override // app.service.RegionSettings.RegionListener
                public void onSuccess() {
                    loadVehicleTypes(listener);
                }
            }));
        } else {
            // A region is already known, so the list is still refreshed, but its result is not
            // awaited.
            FleetManager.GetRegions(new RegionQueryHandler(this.regionCache, null));
            loadVehicleTypes(listener);
        }
    }

    public final void loadVehicleClasses(final StartupListener listener) {
        // The loader's result is unboxed directly, so it must return a non-null Boolean.
        boolean didLoadClasses = ((Boolean) this.store.readTransaction(new VehicleClassExistsLoader(this.store))).booleanValue();
        if (!didLoadClasses) {
            FleetManager.QueryVehicleClasses(new VehicleClassesHandler(this.vehicleService, new VehicleStore.VehicleMakesListener() {
                @Override // app.service.VehicleStore.VehicleMakesListener
                public void onError(String msg) {
                    listener.onError(msg);
                }

                @Override // app.service.VehicleStore.VehicleMakesListener
                public void onSuccess() {
                    loadUser(listener);
                }
            }));
        } else {
            // Classes already exist in the database, so they are refreshed in the background and
            // the chain continues to loadUser.
            FleetManager.QueryVehicleClasses(new VehicleClassesHandler(this.vehicleService, null));
            loadUser(listener);
        }
    }

    public final void loadVehicleTypes(final StartupListener listener) {
        // Vehicle types are fetched only when the vehicle.type.enable meta flag is true and no
        // type is stored yet; otherwise this step passes straight to the class step.
        boolean useVehicleTypes = AppUtils.getMetaBoolean(this.context, "vehicle.type.enable", false);
        BWVehicleType vehicleType = VehicleStore.getVehicleType(this.context);
        boolean didLoadTypes = vehicleType != null;
        if (useVehicleTypes && !didLoadTypes) {
            // The makes query uses the device language, e.g. "fr" on a French locale.
            FleetManager.GetVehicleMakes(Locale.getDefault().getLanguage(), new VehicleMakesHandler(this.vehicleService, new VehicleStore.VehicleMakesListener() {
                @Override // app.service.VehicleStore.VehicleMakesListener
                public void onError(String msg) {
                    listener.onError(msg);
                }

                @Override // app.service.VehicleStore.VehicleMakesListener
                public void onSuccess() {
                    loadVehicleClasses(listener);
                }
            }));
        } else {
            loadVehicleClasses(listener);
        }
    }

    public final void syncVehicles(final StartupListener listener) {
        // A job refresh starts only when no job is active, and its result is not awaited.
        if (this.jobService.getActiveJobCount() == 0) {
            this.jobService.refreshJobs(this.jobService.filter, true, null);
        }
        SyncDownManager syncDownManager = this.syncService;
        ListenerHolder holder = new ListenerHolder(this, listener);
        // Vehicles are only queried when a sync down is pending
        if (!((MivarenPrefs) syncDownManager.preferences).prefs.getBoolean("keyNeedSyncDown", false)) {
            holder.listener.onDone();
        } else {
            // The vehicle query result goes through VehicleSyncListener, which gets the holder
            // wrapping this sequence and the caller's listener.
            FleetManager.QueryVehicles(new QueryVehiclesHandler(syncDownManager.vehicleService, new VehicleSyncListener(syncDownManager, holder)));
        }
    }

    /**
     * Callers get exactly one of these per load, unless a step's own error path goes unreported.
     */
    public interface StartupListener {
        void onDone();

        void onError(String str);
    }
}

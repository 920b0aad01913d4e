/*
 * Keeps one process-wide ContextEngine and its Pal in static fields, guarded by a read/write lock,
 * and routes public calls through them. Init stores the API key, auth manager and monitoring mode,
 * then starts ContextService. InternalStart builds Data, tears down any previous engine and Pal,
 * builds a new ContextEngine, and shortly afterwards attaches capability, activity and
 * engine-event listeners on the main looper. The CkDo family and ExecIfRunning run work only while
 * an engine exists and its activation lock is taken. Caller listeners are wrapped on registration
 * and looked up again on unregistration through one shared WrapperMapper.
 */
package com.mivaren.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.DiagLog;

import com.mivaren.WrapperMapper;
import com.mivaren.alarm.NativeAlarmManager;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.location.LocationModeListener;
import com.mivaren.location.LocationModeManager;
import com.mivaren.pal.Pal;
import com.mivaren.permission.PermissionListener;
import com.mivaren.permission.PermissionManager;
import com.mivaren.power.PowerSaveModeListener;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EngineManager {
  private static final String TAG = "EngineManager";
  /**
   * The read lock is held while eng is used, so the engine can't be swapped in the middle of an
   * operation. The write lock is taken only where eng is replaced or cleared: in InternalStart,
   * InternalStartUnsafe and Stop.
   */
  private static final ReadWriteLock lock = new ReentrantReadWriteLock();
  /**
   * Wrap produces the object handed to the engine on registration. Given the caller's listener,
   * Unwrap returns the object passed to the engine's unregister call, or null, which the
   * unregister paths log and ignore.
   */
  private static final WrapperMapper wrprs = new WrapperMapper();
  private static final Lock readLock = lock.readLock(),
    writeLock = lock.writeLock();

  /**
   * Bound to the main looper, so listener setup posted after an engine build runs on the main
   * thread whatever thread finished the build.
   */
  private static Handler handler;

  /**
   * Null means not running. IsRunning and every dispatch helper test this under the read lock.
   */
  private static ContextEngine eng;
  /**
   * Replaced at the start of InternalStart, before Data is built, and cleared by Stop.
   * AlarmManager returns null and CheckForDevicePermissions does nothing while it is null.
   */
  private static Pal pal;
  /**
   * Set by Init and read later by InternalStart and InternalStartUnsafe rather than being passed
   * to them.
   */
  private static String apiKey;
  private static Engine.AuthMgr authMgr;
  /**
   * Gates the public listener and query methods: in UNMONITORED mode they return without calling
   * back at all.
   */
  private static Engine.MonitoringMode monitoringMode;

  private static ActivityListener activityListener;
  private static EngineEventListener engineEventListener;

  /**
   * The five capability listeners are kept so that stopDeviceCapabilityListener can unregister the
   * same instances it registered.
   */
  private static PermissionListener pushPermissionListener;
  private static PermissionListener locationPermissionListener;
  private static PermissionListener activityRecognitionPermissionListener;
  private static LocationModeListener locationModeListener;
  private static PowerSaveModeListener powerSaveModeListener;

  /**
   * Starts at 0, so the first EngineSynchronized event always broadcasts, because the current time
   * minus 0 is far above 2000.
   */
  private static long lastEngineSynch;

  static {
    eng = null;
    pal = null;
    handler = new Handler(Looper.getMainLooper());
  }

  public static NativeAlarmManager AlarmManager() {
    return pal != null ? pal.alarmMgr : null;
  }

  public static void CheckForDevicePermissions() {
    if (pal == null) {
      return;
    }

    NativeDeviceCapabilityManager capMgr = pal.capMgr;
    capMgr.checkPushPermission();
    capMgr.checkLocationPermission();
    capMgr.checkActivityRecognitionPermission();
  }

  /**
   * Returns 1 for a null or empty key without asking the verifier; otherwise it returns whatever
   * GooglePlayServiceVerifier.Verify reports.
   */
  public static int CheckForErrors(Context ctx, String apiKey) {
    int error = 0;

    if (apiKey == null || apiKey.equals("")) {
      error = 1;
    } else {
      error = GooglePlayServiceVerifier.Verify(ctx);
    }

    return error;
  }

  /**
   * A null listener throws IllegalArgumentException before anything runs. Otherwise l.OnFail(4,
   * ...) is called when op did not run, either because there is no engine or because its
   * activation lock was refused.
   */
  public static void CkDispatch(CompletionListener l, EngOp op) {
    SanityCheck(l);

    if (!CkDo(op)) {
      l.OnFail(4, "Initalize engine first.");
    }
  }

  /**
   * Runs op under both the read lock and the engine's activation lock. UnlockActivation is called
   * whether or not LockActivation succeeded. Returns true only when op actually ran.
   */
  public static boolean CkDo(EngOp op) {
    boolean dispatched = false;

    readLock.lock();
    if (eng != null) {
      if (eng.LockActivation()) {
        op.Do(eng);
        dispatched = true;
      }

      eng.UnlockActivation();
    }

    readLock.unlock();
    return dispatched;
  }

  /**
   * Same locking as CkDo. The result is false when op did not run.
   */
  public static boolean CkDoBool(BoolEngOp op) {
    boolean ret = false;

    readLock.lock();
    if (eng != null) {
      if (eng.LockActivation()) {
        ret = op.Do(eng);
      }

      eng.UnlockActivation();
    }

    readLock.unlock();
    return ret;
  }

  /**
   * Same locking as CkDo. The result is -1 when op did not run.
   */
  public static int CkDoInt(IntEngOp op) {
    int ret = -1;

    readLock.lock();
    if (eng != null) {
      if (eng.LockActivation()) {
        ret = op.Do(eng);
      }

      eng.UnlockActivation();
    }

    readLock.unlock();
    return ret;
  }

  /**
   * Same locking as CkDo. The result is null when op did not run; CkDoString below behaves the
   * same way.
   */
  public static Object CkDoObject(ObjectEngOp op) {
    Object ret = null;

    readLock.lock();
    if (eng != null) {
      if (eng.LockActivation()) {
        ret = op.Do(eng);
      }

      eng.UnlockActivation();
    }

    readLock.unlock();
    return ret;
  }

  public static String CkDoString(StringEngOp op) {
    String ret = null;

    readLock.lock();
    if (eng != null) {
      if (eng.LockActivation()) {
        ret = op.Do(eng);
      }

      eng.UnlockActivation();
    }

    readLock.unlock();
    return ret;
  }

  /**
   * Query-handler form of CkDispatch: a null handler throws, and a refused dispatch fails with
   * code 4.
   */
  public static void CkQry(QueryHandler h, EngOp op) {
    SanityCheck(h);

    if (!CkDo(op)) {
      h.OnFail(4, "Initalize engine first.");
    }
  }

  public static void CkQry(PaginatedQueryHandler h, EngOp op) {
    SanityCheck(h);

    if (!CkDo(op)) {
      h.OnFail(4, "Initalize engine first.");
    }
  }

  /**
   * Removes the capability listeners from the current Pal and drops the activity and engine-event
   * listeners, then asks ContextService to stop using the stored monitoring mode. eng and pal
   * themselves are not cleared here.
   */
  public static void Destroy(Context ctx, boolean stopServiceOnly,
                             CompletionListener l) {
    if (pal != null)
      stopDeviceCapabilityListener(pal.capMgr);

    stopActivityListener();
    stopEngineEventListener();

    ContextService.Stop(ctx, stopServiceOnly, monitoringMode, l);
  }

  public static String DeviceId(Context ctx) { return Data.DeviceId(ctx); }

  /**
   * Running is called while the read lock and the activation lock are held, which is why the
   * Running bodies can read the static eng directly. NotRunning is called only after the read lock
   * is released.
   */
  private static void ExecIfRunning(EngineOp op) {
    boolean isRunning = false;
    readLock.lock();

    if (eng != null) {
      if (eng.LockActivation()) {
        op.Running();
        isRunning = true;
      }

      eng.UnlockActivation();
    }

    readLock.unlock();

    if (!isRunning) {
      op.NotRunning();
    }
  }

  public static boolean HasAuthManager() {
    return EngineManager.authMgr != null;
  }

  /**
   * mgr must not be null, because UserId() is called on it. A DefaultAuthMgr is given the context
   * and key before use. The success and failure results of ContextService.Start are forwarded
   * unchanged to lstnr.
   */
  public static void Init(Context ctx, NotificationInfo notificationInfo,
                          String apiKey, Engine.AuthMgr mgr,
                          Engine.MonitoringMode monitoringMode,
                          final CompletionListener lstnr) {
    if (mgr instanceof DefaultAuthMgr) {
      Diag.d(TAG, "Instance of DefaultAuthMgr, ");
      ((DefaultAuthMgr)mgr).InjectCtxApi(ctx, apiKey);
    }

    EngineManager.monitoringMode = monitoringMode;
    EngineManager.apiKey = apiKey;
    EngineManager.authMgr = mgr;
    ContextService.Start(ctx, notificationInfo, mgr.UserId(), monitoringMode,
                         new CompletionListener() {
                           @Override
                           public void OnSuccess() {
                             lstnr.OnSuccess();
                           }

                           @Override
                           public void OnFail(int err, String msg) {
                             lstnr.OnFail(err, msg);
                           }
                         });
  }

  public static void InternalStart(final Context ctx, final String userId,
                                   final StartCb cb) {
    // The new Pal is installed immediately. The old one is torn down only after Data builds
    // successfully, so a failed build leaves the old engine and the old Pal untouched.
    final Pal oldPal = EngineManager.pal;
    EngineManager.pal = new Pal(ctx);
    Data.Build(ctx, EngineManager.apiKey, userId, new Data.BuildCb() {

      @Override
      public void OnSuccess(Data data) {
        // IsRunning releases its lock before this point, so eng is checked again under the write
        // lock before Stop is called. The engine is cleared before the old Pal is destroyed and a
        // new engine is built.
        if (IsRunning()) {
          writeLock.lock();
          if (eng != null)
            eng.Stop();
          eng = null;
          writeLock.unlock();
        }

        // Capability listeners are removed from the old manager before its Pal is destroyed, so
        // none are left registered on it.
        if (oldPal != null) {
          stopDeviceCapabilityListener(oldPal.capMgr);
          oldPal.OnDestroy();
        }

        InternalStartUnsafe(ctx, userId, data, cb);
      }

      @Override
      public void OnFail(int err, String msg) {
        Diag.e(TAG, "Data Build error: " + err + " / " + msg);
        cb.OnFail(err, msg);
      }
    });
  }

  public interface StartCb {
    void OnSuccess();

    void OnFail(int err, String msg);
  }

  /**
   * Takes no lock until the engine is built. It relies on InternalStart having already cleared any
   * previous engine. It fails with code 1 when the user id is null or empty or no auth manager was
   * stored by Init.
   */
  private static void InternalStartUnsafe(final Context ctx, String userId,
                                          Data data, final StartCb cb) {
    if (userId == null || userId.equals("") || authMgr == null) {
      Diag.e(TAG, "Engine not set authmgr is null and no valid user and "
                    + "password set.");
      cb.OnFail(1,
                "Engine not set authmgr is null and no valid user and "
                  + "password set.");

      return;
    }

    // On success the new engine is published under the write lock, so dispatch helpers see either
    // no engine or the complete new one.
    ContextEngine.Build(ctx.getClassLoader(), pal, data, authMgr,
                        monitoringMode, new ContextEngine.BuildCb() {
                          @Override
                          public void OnFail(int err, String msg) {
                            cb.OnFail(err, msg);
                          }

                          @Override
                          public void OnSuccess(ContextEngine eng) {
                            writeLock.lock();
                            EngineManager.eng = eng;
                            writeLock.unlock();

                            Diag.d(TAG, "Engine is set " + EngineManager.eng);

                          // Listener setup runs 10 ms later on the main looper, and cb.OnSuccess
                          // fires only after it. UNMONITORED attaches no capability or activity
                          // listeners, AUTOMATIC attaches both, any other mode attaches only the
                          // capability listeners, and the engine-event listener is attached in
                          // every mode.
                          handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              if (monitoringMode != Engine.MonitoringMode.UNMONITORED) {
                                // Reading pal once into a local keeps the null check and the use
                                // on the same value, even if Stop clears the field in between.
                                Pal p = pal;
                                startDeviceCapabilityListener(ctx, p != null ? p.capMgr : null);

                                if (monitoringMode == Engine.MonitoringMode.AUTOMATIC)
                                  startActivityListener();
                              }

                              startEngineEventListener(ctx);
                              cb.OnSuccess();
                            }
                          }, 10);
                          }
                        });
  }

  /**
   * Reports only whether eng is set. Unlike the CkDo helpers, it does not try the activation lock.
   */
  public static boolean IsRunning() {
    boolean isRunning = false;
    readLock.lock();

    isRunning = eng != null;

    readLock.unlock();
    return isRunning;
  }

  /**
   * Does nothing when the engine is not running or refuses activation.
   */
  public static void LoggedIn() {
    CkDo(new EngOp() {
      @Override
      public void Do(ContextEngine e) {
        e.LoggedIn();
      }
    });
  }

  /**
   * l.onLoggedOut is called exactly once on either path: after the engine finishes its logout, or
   * at once when no engine is running.
   */
  public static void LoggedOut(final LogoutListener l) {
    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.LoggedOut(new LogoutListener() {

          @Override
          public void onLoggedOut() {
            l.onLoggedOut();
          }
        });
      }

      @Override
      public void NotRunning() {
        l.onLoggedOut();
      }
    });
  }

  /**
   * When not running, h fails with code 4 and an empty message. In UNMONITORED mode h is never
   * called.
   */
  public static void QueryLocations(final long begin, final long end,
                                    final int limit,
                                    final QueryHandler<ArrayList<Location>> h) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.QueryLocations(begin, end, limit, h);
      }

      @Override
      public void NotRunning() {
        Diag.d(TAG, "Not running");
        h.OnFail(4, "");
      }
    });
  }

  /**
   * The engine receives a wrapper, not l itself. When the engine is not running,
   * l.RegisterFailed(1) is called.
   */
  public static void RegisterActivityListener(final int mask,
                                              final ActivityListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.RegisterActivityListener(mask,
                                     wrprs.Wrap(ActivityListener.class, l));
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  /**
   * Internal counterpart with no failure callback: when no engine runs, the listener is simply not
   * registered.
   */
  private static void RegisterEngineEventListener(final EngineEventListener l) {
    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.RegisterEngineEvent(wrprs.Wrap(EngineEventListener.class, l));
      }

      @Override
      public void NotRunning() {}
    });
  }

  /**
   * Follows the same gate, wrap and failure pattern as RegisterActivityListener, as do the two
   * telematics registration methods below.
   */
  public static void RegisterLocationListener(final LocationListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.RegisterLomaListener(wrprs.Wrap(LocationListener.class, l));
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  public static void
  RegisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.RegisterTelematicsAlarmListener(
          wrprs.Wrap(TelematicsAlarmListener.class, l));
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  public static void
  RegisterTelematicsEventListener(final TelematicsEventListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        eng.RegisterTelematicsEventListener(
          wrprs.Wrap(TelematicsEventListener.class, l));
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  private static <T> void SanityCheck(T o) {
    if (o == null) {
      throw new IllegalArgumentException("Handler is null");
    }
  }

  /**
   * eng and pal are cleared together, and the Pal is destroyed only when an engine was present
   * under the write lock. Listeners are left registered; Destroy removes them.
   */
  public static void Stop() {
    Diag.d(TAG, DiagLog.begin("Stopping engine. Eng: ").append(EngineManager.eng)
                  .toString());
    if (IsRunning()) {
      writeLock.lock();
      if (eng != null) {
        eng.Stop();
        eng = null;
        pal.OnDestroy();
        pal = null;
      }
      writeLock.unlock();
    } else {
      Diag.d(TAG, "Eng already stopped, ignoring");
    }
  }

  /**
   * When no engine runs, this reports RegisterFailed(1), the same callback used for failed
   * registration. When no wrapper is found, it logs and does nothing else.
   */
  public static void UnregisterActivityListener(final ActivityListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        ActivityListener unwrapped = wrprs.Unwrap(l);

        if (unwrapped == null) {
          Diag.w(TAG, DiagLog.begin("Couldn't find ActivityListener ")
                        .append(l)
                        .append(", ignoring")
                        .toString());
        } else {
          eng.UnregisterActivityListener(unwrapped);
        }
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  /**
   * Internal counterpart used by stopEngineEventListener; it does nothing when no engine runs.
   */
  private static void UnregisterEngineEventListener(final EngineEventListener l) {
    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        EngineEventListener unwrapped = wrprs.Unwrap(l);

        if (unwrapped == null) {
          Diag.w(TAG, DiagLog.begin("Couldn't find EngineEventListener ")
                        .append(l)
                        .append(", ignoring")
                        .toString());
        } else {
          eng.UnregisterEngineEvent(unwrapped);
        }
      }

      @Override
      public void NotRunning() {}
    });
  }

  public static void UnregisterLocationListener(final LocationListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        LocationListener unwrapped = wrprs.Unwrap(l);

        if (unwrapped == null) {
          Diag.w(TAG, DiagLog.begin("Couldn't find LomaListener ")
                        .append(l)
                        .append(", ignoring")
                        .toString());
        } else {
          eng.UnregisterLomaListener(unwrapped);
        }
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  public static void
  UnregisterTelematicsAlarmListener(final TelematicsAlarmListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        TelematicsAlarmListener unwrapped = wrprs.Unwrap(l);

        if (unwrapped == null) {
          Diag.w(TAG, DiagLog.begin("Couldn't find TelematicsAlarmListener ")
                        .append(l)
                        .append(", ignoring")
                        .toString());
        } else {
          eng.UnregisterTelematicsAlarmListener(unwrapped);
        }
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  public static void
  UnregisterTelematicsEventListener(final TelematicsEventListener l) {
    if (monitoringMode == Engine.MonitoringMode.UNMONITORED) {
      return;
    }

    ExecIfRunning(new EngineOp() {

      @Override
      public void Running() {
        TelematicsEventListener unwrapped = wrprs.Unwrap(l);

        if (unwrapped == null) {
          Diag.w(TAG, DiagLog.begin("Couldn't find TelematicsEventListener ")
                        .append(l)
                        .append(", ignoring")
                        .toString());
        } else {
          eng.UnregisterTelematicsEventListener(unwrapped);
        }
      }

      @Override
      public void NotRunning() {
        l.RegisterFailed(1);
      }
    });
  }

  /**
   * Callback shapes for the CkDo family: each receives the live engine while both locks are held.
   */
  public interface BoolEngOp {
    boolean Do(ContextEngine e);
  }

  /**
   * Used by ExecIfRunning: Running is called under the locks, and NotRunning is called otherwise,
   * after the lock is released.
   */
  public interface EngineOp {
    void Running();

    void NotRunning();
  }

  public interface EngOp { void Do(ContextEngine e); }

  public interface IntEngOp { int Do(ContextEngine e); }

  public interface ObjectEngOp { Object Do(ContextEngine e); }

  public interface StringEngOp { String Do(ContextEngine e); }

  /**
   * The listener's callbacks are empty; the call here registers it with ActivityManager. The
   * instance is kept so stopActivityListener can unregister it.
   */
  private static void startActivityListener() {
    if (activityListener == null) {
      activityListener = new ActivityListener() {
        @Override
        public void RegisterFailed(int arg) {}

        @Override
        public void RegisterSucceeded() {}

        @Override
        public void OnEvent(ActivityEvent ev) {}
      };
    }

    ActivityManager.RegisterDriveListener(activityListener);
  }

  /**
   * Each call builds new listener instances and overwrites the fields. Each listener rebroadcasts
   * its update through ContextService using the context captured at start.
   */
  private static void startDeviceCapabilityListener(final Context ctx,
                      NativeDeviceCapabilityManager capMgr) {
    if (capMgr == null)
      return;

    pushPermissionListener = new PermissionListener() {
      @Override
      public void onPermissionUpdate(PermissionManager mgr, boolean granted) {
        ContextService.BroadcastPushPermissionGranted(ctx, granted);
      }
    };

    locationPermissionListener = new PermissionListener() {
      @Override
      public void onPermissionUpdate(PermissionManager mgr, boolean granted) {
        ContextService.BroadcastLocationPermissionGranted(ctx, granted);
      }
    };

    activityRecognitionPermissionListener = new PermissionListener() {
      @Override
      public void onPermissionUpdate(PermissionManager mgr, boolean granted) {
        ContextService.BroadcastActivityRecognitionPermissionGranted(ctx,
                                                                   granted);
      }
    };

    locationModeListener = new LocationModeListener() {
      @Override
      public void onLocationModeUpdate(LocationModeManager.LocationProvider providerMode) {
        // FULL and GPS_ONLY count as GPS access; any other provider mode broadcasts false.
        boolean hasGpsAccess = providerMode == LocationModeManager.LocationProvider.FULL
                            || providerMode == LocationModeManager.LocationProvider.GPS_ONLY;
        ContextService.BroadcastGpsEnable(ctx, hasGpsAccess);
      }
    };

    powerSaveModeListener = new PowerSaveModeListener() {
      @Override
      public void onPowerSaveModeUpdate(boolean powersaveEnabled) {
        ContextService.BroadcastPowerSaveModeEnable(ctx, powersaveEnabled);
      }
    };

    // Registration happens only after all five listeners exist, so none of them is null when
    // passed to the manager.
    capMgr.registerPushPermission(pushPermissionListener);
    capMgr.registerLocationPermission(locationPermissionListener);
    capMgr.registerActivityRecognitionPermission(activityRecognitionPermissionListener);
    capMgr.registerLocationMode(locationModeListener);
    capMgr.registerPowerSaveMode(powerSaveModeListener);
  }

  private static void startEngineEventListener(final Context ctx) {
    if (engineEventListener == null) {
      engineEventListener = new EngineEventListener() {
        @Override public void OnEvent(int type) {
          EngineEvent.Type evType = EngineEvent.getType(type);
          Diag.d(TAG, DiagLog.begin("EngineEventListener: ")
            .append(evType.toString()).toString());
          // Broadcast synchronization at most once every 2 seconds
          if (evType == EngineEvent.Type.EngineSynchronized) {
            // Example: with the last broadcast at 9000 ms, an event at 10000 gives 1000 and is
            // skipped, while one at 11500 gives 2500, so it broadcasts and stores 11500. The value
            // persists across engine restarts.
            if (System.currentTimeMillis() - lastEngineSynch > 2000) {
              lastEngineSynch = System.currentTimeMillis();
              ContextService.BroadcastEngineSynchronized(ctx);
            }
          }
        }
      };
    }

    // Registration happens on every start, so a restarted engine also receives the listener.
    RegisterEngineEventListener(engineEventListener);
  }

  private static void stopActivityListener() {
    if (activityListener != null) {
      ActivityManager.UnregisterDriveListener(activityListener);
      activityListener = null;
    }
  }

  /**
   * Each non-null listener is unregistered from the given manager. The fields are then nulled even
   * when capMgr is null, so the next start creates fresh instances.
   */
  private static void stopDeviceCapabilityListener(NativeDeviceCapabilityManager capMgr) {
    if (capMgr != null) {
      if (pushPermissionListener != null)
        capMgr.unregisterPushPermission(pushPermissionListener);

      if (locationPermissionListener != null)
        capMgr.unregisterLocationPermission(locationPermissionListener);

      if (activityRecognitionPermissionListener != null)
        capMgr.unregisterActivityRecognitionPermission(activityRecognitionPermissionListener);

      if (locationModeListener != null)
        capMgr.unregisterLocationMode(locationModeListener);

      if (powerSaveModeListener != null)
        capMgr.unregisterPowerSaveMode(powerSaveModeListener);
    }

    pushPermissionListener = null;
    locationPermissionListener = null;
    activityRecognitionPermissionListener = null;
    locationModeListener = null;
    powerSaveModeListener = null;
  }

  /**
   * The field is nulled even when no engine is running to unregister from, so the next
   * startEngineEventListener builds a new listener.
   */
  private static void stopEngineEventListener() {
    if (engineEventListener != null) {
      UnregisterEngineEventListener(engineEventListener);
      engineEventListener = null;
    }
  }
}

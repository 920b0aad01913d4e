/*
 * Builds one instance of each app service, wires them together through their public fields and
 * hands them out by integer id. getInstance creates the factory once under a class lock and runs
 * initServices before publishing it. initServices creates services in dependency order and skips
 * any whose field is already set, so a repeated call fills in only the missing ones. Most services
 * share the same database service and network settings object created early in that sequence.
 */
package app.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.talvolia.common.BWApplication;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.messaging.db.MessagingDB;
import com.mivaren.context.Diag;

import app.prefs.MivarenPrefs;
import app.core.AppConfig;
import app.base.BaseSettings;
import app.cache.FileCache;
import app.image.ImageLoader;
import app.network.api.ApiClient;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Container for services.
 */
public class ServiceFactory  {
    /**
     * Read outside the lock in getInstance; volatile makes the assignment done after
     * initialization visible to every thread.
     */
    public static volatile ServiceFactory instance = null;

    public TripService tripSync;
    public DatabaseService trips;
    public RegionSettings tripTracker;
    public UserSession networkSettings;
    public SyncUpManager cacheService;
    public UnitFormatter dataSync;
    public SyncDownManager pushService;
    public BaseSettings lifecycleCallbacks;
    public OrganizationService organizationService;
    public VehicleStore vehicleIdentityStore;
    public JobManager jobService;
    public ScoreReportService scoreService;
    public VinliTokenService vinliService;
    public StartupSequence mediaService;
    public ThemeManager themeService;
    public SessionManager scheduleService;
    public ChatService chatService;


    /**
     * Double-checked locking: the first check avoids locking once the factory exists, and the
     * second stops two threads that both saw null from building two factories. All services keep
     * the context passed by the first caller.
     */
    public static ServiceFactory getInstance(Context context) {

        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    Diag.d( "ServiceFactory", "ServiceFactory init" );
                    ServiceFactory factory = new ServiceFactory();
                    factory.initServices(context);
                    // Published only after initServices returns, so the unlocked check cannot hand
                    // out a factory whose fields are still being set.
                    instance = factory;
                }
            }
        }

        return instance;
    }

    /**
     * Maps a numeric id to the matching service field; any id without a case, such as 1 or 25,
     * throws a RuntimeException instead of returning null.
     */
    @SuppressWarnings("unchecked")
    public AppService getService(int id) {
        switch (id) {
            case 2: return this.organizationService;
            case 10: return this.dataSync;
            case 13: return this.networkSettings;
            case 15: return this.trips;
            case 16: return this.tripSync;
            case 17: return this.vehicleIdentityStore;
            case 18: return this.tripTracker;
            case 19: return this.cacheService;
            case 20: return this.pushService;
            case 23: return this.scheduleService;
            case 24: return this.mediaService;
            case 26: return this.chatService;
            case 27: return this.scoreService;
            case 28: return this.vinliService;
            case 29: return this.themeService;
            case 30: return this.lifecycleCallbacks;
            case 31: return this.jobService;
            default: throw new RuntimeException("This service doesn't exist");
        }
    }

    /**
     * Builds the chat service once, with the network settings as repository, the schedule service
     * as connectivity, the shared messaging database and the shared media cache. While chatService
     * is set, later calls do nothing.
     */
    public final void initChatService(Context context, UserSession sessionNetwork, SessionManager authService) {
        if (this.chatService == null) {
            this.chatService  = new ChatService();
            Diag.d("ChatService", "init");
            this.chatService.context = context;
            this.chatService.repository = sessionNetwork;
            this.chatService.connectivity = authService;
            this.chatService.session = app.core.UserSession.getInstance(context);

            // shared messaging database, created once
            MessagingDB messagingDB;
            // The database singleton is kept on MessagingDB and is checked and built under its
            // lock, so every chat service shares one Room instance; the application context keeps
            // the database from holding an activity.
            synchronized (MessagingDB.LOCK) {
                if (MessagingDB.INSTANCE == null) {
                    androidx.room.RoomDatabase.Builder<MessagingDB> builder = androidx.room.Room.databaseBuilder(context.getApplicationContext(), MessagingDB.class, "Messaging.db");
                    // When a schema change has no migration path, Room drops and recreates the
                    // tables, discarding stored messages instead of failing to open.
                    builder.fallbackToDestructiveMigration();
                    MessagingDB.INSTANCE = (MessagingDB) builder.build();
                }
                messagingDB = MessagingDB.INSTANCE;
            }
            this.chatService.database = messagingDB;
            // Each chat service starts with its own empty maps; upload progress listeners remove
            // their key from channelStates when an upload completes.
            this.chatService.typingUsers = new HashMap<>();
            this.chatService.channelStates = new HashMap<>();
            this.chatService.userStates = new HashMap<>();

            // shared media cache, created once per path
            FileCache mediaCache;
            // Caches are shared by path through FileCache.instances. If construction throws
            // FileNotFoundException, nothing is registered and the chat service gets a null cache.
            synchronized (FileCache.instances) {
                mediaCache = FileCache.instances.get("/messaging/media");
                if (mediaCache == null) {
                    try {
                        mediaCache = new FileCache(context, "/messaging/media");
                        FileCache.instances.put("/messaging/media", mediaCache);
                    } catch (FileNotFoundException ex) {
                        mediaCache = null;
                    }
                }
                // The cap of 50 × 1024 × 1024 bytes is applied on every call, including when an
                // existing cache is reused, so it overrides that cache's earlier limit.
                if (mediaCache != null) {
                    // 50 MB
                    mediaCache.maxSize = 52428800L;
                }
            }
            this.chatService.fileCache = mediaCache;

            // register services for lifecycle updates
            ((BWApplication)context.getApplicationContext()).listeners.add( new WeakReference( this.chatService) );
        }
    }

    /**
     * Creates each service only if its field is null, in an order where every dependency already
     * exists: the database first, then network settings, which many later services use, and the
     * startup sequence last. The application context must be a BWApplication, since lifecycle
     * registration casts it.
     */
    public final void initServices(Context context) {
        // initiate everything here

        if (this.trips == null) {
            // The SQLiteDatabase handle is static on DatabaseService: a null handle is opened, a
            // closed one is cleared and reopened, and an open one is reused.
            this.trips = new DatabaseService();
            this.trips.context = context;
            SQLiteDatabase dataService = DatabaseService.database;
            if (dataService == null) {
                this.trips.openDatabase(context);
            } else if (!dataService.isOpen()) {
                DatabaseService.database = null;
                this.trips.openDatabase(context);
            }
        }

        if (this.dataSync == null) {
            this.dataSync = new UnitFormatter();
        }

        if (this.tripTracker == null) {
            this.tripTracker = new RegionSettings();
            this.tripTracker.prefs = MivarenPrefs.getInstance(context);
        }

        if (this.networkSettings == null) {
            this.networkSettings = new UserSession();
            this.networkSettings.prefs = MivarenPrefs.getInstance(context);
            this.networkSettings.database = this.trips;
            this.networkSettings.settings = app.core.UserSession.getInstance(context);
            this.networkSettings.pushToken = AppConfig.getLocale(context);
            this.networkSettings.apiClient = new ApiClient(context, new SessionCallback(this.networkSettings));
        }


        if (this.cacheService == null) {
            this.cacheService = new SyncUpManager();
            this.cacheService.database = this.trips;
        }

        if (this.vehicleIdentityStore == null) {
            this.vehicleIdentityStore = new VehicleStore();
            this.vehicleIdentityStore.context = context;
            this.vehicleIdentityStore.prefs = MivarenPrefs.getInstance(context);
            this.vehicleIdentityStore.database = this.trips;
            ((MivarenPrefs) this.vehicleIdentityStore.prefs).prefs.edit().remove("keyVehicleIdentities_v1").apply();
            ((MivarenPrefs) this.vehicleIdentityStore.prefs).prefs.edit().remove("keyVehicleIdentities_v2").apply();
            // The older v1 and v2 keys are deleted first, and only the v3 JSON is read. A null
            // result becomes an empty list and a loaded list is sorted with
            // BWVehicleIdentity.COMPARATOR, so the store never holds null.
            BWVehicleIdentity.List identities = app.util.AppUtils.fromJson2(
                    ((MivarenPrefs) this.vehicleIdentityStore.prefs).prefs.getString("keyVehicleIdentities_v3", null),
                    BWVehicleIdentity.List.class);
            this.vehicleIdentityStore.identities = identities;
            if (identities == null) {
                this.vehicleIdentityStore.identities = new BWVehicleIdentity.List();
            } else {
                Collections.sort(identities, BWVehicleIdentity.COMPARATOR);
            }
        }

        if (this.themeService == null) {
            this.themeService = new ThemeManager();
            this.themeService.context = context;
            this.themeService.resources = context.getResources();
            this.themeService.serviceLocator = this.networkSettings;
            this.themeService.preferences = MivarenPrefs.getInstance(context);
            // Theme images are cached on disk under theme/images as PNG, which is lossless, so a
            // quality of 100 does not change the output.
            ImageLoader.Params params = new ImageLoader.Params(context, "theme/images");
            params.diskCache = true;
            params.compressFormat = Bitmap.CompressFormat.PNG;
            params.compressQuality = 100;
            this.themeService.imageLoader = new ImageLoader(params);
            // When the app config disables themes, clearTheme runs before reapplyTheme, so the
            // reapply starts from the cleared state.
            if (!AppConfig.isThemeEnabled(context)) {
                this.themeService.clearTheme();
            }
            this.themeService.reapplyTheme();
        }

        if (this.scoreService == null) {
            this.scoreService = new ScoreReportService();
            this.scoreService.preferences = MivarenPrefs.getInstance(context);
            this.scoreService.dataService = this.networkSettings;
            ((MivarenPrefs) this.scoreService.preferences).prefs.edit().remove("keyScoreReport").apply();
            ((MivarenPrefs) this.scoreService.preferences).prefs.edit().remove("keyScoreReport_v2").apply();
            ((MivarenPrefs) this.scoreService.preferences).prefs.edit().remove("keyScoreReport_v3").apply();
        }

        if (this.vinliService == null) {
            this.vinliService = new VinliTokenService();
            this.vinliService.preferences = MivarenPrefs.getInstance(context);
            this.vinliService.dataService = this.networkSettings;
            // The token is read only when the key exists; otherwise the field keeps the new
            // service's default.
            if (((MivarenPrefs) this.vinliService.preferences).prefs.contains("keyVinliToken")) {
                this.vinliService.token = ((MivarenPrefs) this.vinliService.preferences).prefs.getString("keyVinliToken", null);
            }
        }

        if (this.lifecycleCallbacks == null) {
            this.lifecycleCallbacks = new BaseSettings();
            Application application = (Application)context.getApplicationContext();
            // From here on this object receives callbacks for every activity, and the Application
            // holds a strong reference to it.
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

        // Uses networkSettings and themeService, so it must stay after both.
        if (this.scheduleService == null) {
            this.scheduleService = new SessionManager();
            this.scheduleService.storage = MivarenPrefs.getInstance(context);
            this.scheduleService.client = this.networkSettings;
            this.scheduleService.manager = this.themeService;
            this.scheduleService.session = app.core.UserSession.getInstance(context);

            // register services for lifecycle updates
            ((BWApplication)context.getApplicationContext()).listeners.add( new WeakReference( this.scheduleService) );
        }

        if (this.organizationService == null) {
            this.organizationService = new OrganizationService();
            this.organizationService.database = this.trips;
            this.organizationService.reportStore = this.scoreService;
            this.organizationService.broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            // The two schedule lists are filled from getSchedules(false) and getSchedules(true),
            // skipping entries without an organization, and sorted by organization. Each list is
            // cleared and refilled under its own lock, so code synchronizing on that list never
            // sees it half filled.
            synchronized (this.organizationService.schedules) {
                this.organizationService.schedules.clear();
                for (BWSchedule schedule : this.trips.getSchedules(false)) {
                    if (schedule.getBwOrganisation() != null) {
                        this.organizationService.schedules.add(schedule);
                    }
                }
                Collections.sort(this.organizationService.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
                // SCHEDULE_UPDATE is broadcast only when updateDutyState returns true, and it is
                // sent while the schedules lock is still held.
                if (this.organizationService.updateDutyState()) {
                    Intent intent = new Intent("com.talvolia.broadcast.SCHEDULE_UPDATE");
                    this.organizationService.broadcaster.sendBroadcast(intent);
                }
            }
            synchronized (this.organizationService.pendingSchedules) {
                this.organizationService.pendingSchedules.clear();
                for (BWSchedule schedule : this.trips.getSchedules(true)) {
                    if (schedule.getBwOrganisation() != null) {
                        this.organizationService.pendingSchedules.add(schedule);
                    }
                }
                Collections.sort(this.organizationService.pendingSchedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
            }
            synchronized (this.organizationService.organizations) {
                this.organizationService.organizations.clear();
                // Organizations are read inside a database read transaction through
                // OrganizationsLoader and then sorted with BWOrganization.COMPARATOR_ORG.
                List organizations = (List) this.trips.readTransaction(new OrganizationsLoader(this.trips));
                this.organizationService.organizations.addAll(organizations);
                Collections.sort(this.organizationService.organizations, BWOrganization.COMPARATOR_ORG);
            }
            // ScheduleCompletionListener calls setFirstName on this taskRunner after a successful
            // schedule call, so it must be set before any such call.
            this.organizationService.taskRunner = app.core.UserSession.getInstance(context);
        }


        // Placed here because the chat service needs networkSettings and scheduleService already
        // built.
        this.initChatService( context, this.networkSettings, this.scheduleService );

        if (this.tripSync == null) {
            this.tripSync = new TripService();
            this.tripSync.context = context;
            this.tripSync.broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            this.tripSync.tripService = this.organizationService;
            this.tripSync.databaseService = this.trips;
            this.tripSync.listeners = new HashMap<>();
            // The remaining distance is set and refreshed only when the account session is active;
            // otherwise distanceRemaining stays unset.
            if (app.core.UserSession.getInstance(context).hasCredentials()) {
                // The local limit is stored first, and then a refresh is requested with no
                // callback.
                this.tripSync.distanceRemaining = this.tripSync.getDistanceLimit();
                this.tripSync.fetchDistanceRemaining(null);
            }
        }

        // References the organization, vehicle, trip, schedule and score services, so it is built
        // after all of them.
        if (this.pushService == null) {
            this.pushService = new SyncDownManager();
            this.pushService.context = context;
            this.pushService.preferences = MivarenPrefs.getInstance(context);
            this.pushService.organizationService = this.organizationService;
            this.pushService.vehicleService = this.vehicleIdentityStore;
            this.pushService.dataFetcher = this.tripSync;
            this.pushService.jobManager = this.scheduleService;
            this.pushService.scoreSyncer = this.scoreService;
        }

        if (this.jobService == null) {
            this.jobService = new JobManager();
            this.jobService.context = context;
            this.jobService.broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            this.jobService.organizationService = this.organizationService;
            this.jobService.filter = new BWJobFilter();
            this.jobService.lastFetchTime = 0L;
            this.jobService.loadedCount = 1;
            this.jobService.totalCount = 1;
        }

        // Built last because it references the database, region settings, vehicle store, push
        // service, schedule service and job service.
        if (this.mediaService == null) {
            this.mediaService = new StartupSequence();
            this.mediaService.context = context;
            this.mediaService.store = this.trips;
            this.mediaService.regionCache = this.tripTracker;
            this.mediaService.vehicleService = this.vehicleIdentityStore;
            this.mediaService.syncService = this.pushService;
            this.mediaService.authService = this.scheduleService;
            this.mediaService.jobService = this.jobService;
        }
    }


}

/*
 * Decides which app features to show by searching a ClientConfig, passed in or parsed from JSON,
 * for module id strings. Each public check looks in the app-wide entry list and in the
 * per-organization entries, either across every org or for one given org id. A feature tied to a
 * disable id stays shown unless that id appears anywhere searched, so a single org listing it
 * hides the feature for all orgs. A feature tied to an enable id stays hidden unless the id
 * appears somewhere. Matching uses the id strings, not the constant names, and several differ,
 * such as the coach flag stored as HIDE_COACH_BUTTON.
 */
package com.talvolia.datamodel;

import com.mivaren.context.ClientConfig;
import com.mivaren.context.ClientConfigEntry;
import com.mivaren.context.ClientConfigOrgEntry;

public class BWClientConfig {

    private static final String TAG = "BWClientConfig";

    // Feature Modules

    private static final String DISABLE_ANNOUNCEMENTS = "DISABLE_ANNOUNCEMENTS_TW";
    /**
     * Values are compared with String.equals against the config's entry ids, so they must match
     * exactly, including case.
     */
    private static final String DISABLE_COACH = "HIDE_COACH_BUTTON";
    private static final String DISABLE_LEAVE_FLEET = "DISABLE_LEAVE_FLEET";
    private static final String DISABLE_OFFDUTY_TRACKING = "DISABLE_OFFDUTY_TRACKING";
    private static final String DISABLE_PROFILE_CHANGES = "DISABLE_PROFILE_CHANGES";
    private static final String DISABLE_SEND_FEEDBACK_BUTTON = "HIDE_SEND_FEEDBACK_BUTTON";
    private static final String DISABLE_VEHICLE_CLASS_CHANGES = "DISABLE_VEHICLE_CLASS_CHANGES";
    private static final String ENABLE_MESSAGING = "ENABLE_MESSAGING_TW";
    private static final String ENABLE_PANIC_BUTTON = "ENABLE_PANIC_BUTTON";
    private static final String ENABLE_STATUS_MILEAGE = "SHOW_STATUS_MILEAGE";
    private static final String ENABLE_PASSENGER_BUTTON = "SHOW_PASSENGER_BUTTON";
    private static final String ENABLE_SCHEDULING = "SHOW_SCHEDULING";
    private static final String ENABLE_TRIP_EVENTS = "SHOW_TRIP_EVENTS";
    private static final String ENABLE_TRIP_RECORDING_SETTINGS = "SHOW_TRIP_RECORDING_SETTINGS";
    private static final String ENABLE_TRIP_DETAIL_VIEW = "ENABLE_TRIP_DETAIL_VIEW";

    private static final String DISABLE_ACCOUNT_CHANGES = "DISABLE_ACCOUNT_CHANGES";
    private static final String DISABLE_LOGOUT = "DISABLE_LOGOUT";
    private static final String DISABLE_RATE_APP_BUTTON = "HIDE_RATE_APP_BUTTON";
    private static final String DISABLE_SCORE = "DISABLE_SCORE";
    private static final String DISABLE_SHARE_APP_BUTTON = "HIDE_SHARE_APP_BUTTON";
    private static final String DISABLE_TRIPS = "DISABLE_TRIPS";

    private static final String ENABLE_STATUS = "ENABLE_STATUS";
    private static final String ENABLE_VIN_SCAN = "ENABLE_VIN_SCAN";
    private static final String ENABLE_STATUS_PANIC = "SHOW_STATUS_PANIC";

    private static final String ENABLE_JOBIFY = "ENABLE_JOBIFY";
    private static final String ENABLE_JOBIFY_FEED = "ENABLE_JOBIFY_FEED";

    private static final String ENABLE_TRIP_SCORE = "SHOW_TRIP_SCORE";
    private static final String ENABLE_JOURNEYS = "SHOW_JOURNEYS";


    // Properties

    private ClientConfig clientConfig;

    // Helpers

    private boolean hasModuleForAllOrg(String moduleId) {
        // True only when every org entry lists the module; one org without it ends the search with
        // false, and an empty org list gives true.
        for (ClientConfigOrgEntry orgEntry : this.clientConfig.clientConfigOrgEntries()) {
            // Reset for each org so that a match in one org does not count for the next.
            boolean moduleFound = false;
            for (ClientConfigEntry entry : orgEntry.clientConfigEntries()) {
                if (entry.getId().equals(moduleId)) {
                    moduleFound = true;
                }
            }
            if (moduleFound == false) {
                return false;
            }
        }
        return true;
    }

    private boolean hasModuleForAnyOrg(String moduleId) {
        // Returns on the first org that lists the module, whichever org that is.
        for (ClientConfigOrgEntry orgEntry : this.clientConfig.clientConfigOrgEntries()) {
            for (ClientConfigEntry entry : orgEntry.clientConfigEntries()) {
                if (entry.getId().equals(moduleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasModuleForApp(String moduleId) {
        // Searches only the config's top-level entry list, never the per-org lists.
        for (ClientConfigEntry entry : this.clientConfig.clientConfigEntries()) {
            if (entry.getId().equals(moduleId)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasModuleForOrg(String moduleId, int orgId) {
        for (ClientConfigOrgEntry orgEntry : this.clientConfig.clientConfigOrgEntries()) {
            // Every org entry with a matching id is checked, so duplicate entries for one org are
            // covered; an orgId absent from the config gives false.
            if (orgEntry.getOrgId() == orgId) {
                for (ClientConfigEntry entry : orgEntry.clientConfigEntries()) {
                    if (entry.getId().equals(moduleId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Public

    public BWClientConfig(ClientConfig clientConfig) {
        // Stores the reference without copying or checking it; every query reads this object.
        this.clientConfig = clientConfig;
    }

    public BWClientConfig(String clientConfigJson) {
        // Parsing is done by the ClientConfig constructor, which decides what happens with
        // malformed JSON.
        this.clientConfig = new ClientConfig(clientConfigJson);
    }

    public ClientConfig getClientConfig() {
        return this.clientConfig;
    }

    public boolean allowAccountEditing() {
        // Disable pattern: true unless the id is at app level or in any org. Example: with no app
        // entries and only org 5 listing it, editing is off whichever org is in use.
        return !this.hasModuleForApp(DISABLE_ACCOUNT_CHANGES) && !this.hasModuleForAnyOrg(DISABLE_ACCOUNT_CHANGES);
    }

    public boolean allowOffDutyTracking() {
        return !this.hasModuleForApp(DISABLE_OFFDUTY_TRACKING) && !this.hasModuleForAnyOrg(DISABLE_OFFDUTY_TRACKING);
    }

    public boolean allowProfileEditing() {
        return !this.hasModuleForApp(DISABLE_PROFILE_CHANGES) && !this.hasModuleForAnyOrg(DISABLE_PROFILE_CHANGES);
    }

    public boolean allowVehicleClassEditing() {
        return !this.hasModuleForApp(DISABLE_VEHICLE_CLASS_CHANGES) && !this.hasModuleForAnyOrg(DISABLE_VEHICLE_CLASS_CHANGES);
    }

    public boolean showAnnouncements() {
        return !this.hasModuleForApp(DISABLE_ANNOUNCEMENTS) && !this.hasModuleForAnyOrg(DISABLE_ANNOUNCEMENTS);
    }

    public boolean showChat() {
        // Enable pattern: true if the id appears at app level or in any org.
        return this.hasModuleForApp(ENABLE_MESSAGING) || this.hasModuleForAnyOrg(ENABLE_MESSAGING);
    }

    public boolean showCoach() {
        return !this.hasModuleForApp(DISABLE_COACH) && !this.hasModuleForAnyOrg(DISABLE_COACH);
    }

    public boolean showContact() {
        return !this.hasModuleForApp(DISABLE_SEND_FEEDBACK_BUTTON) && !this.hasModuleForAnyOrg(DISABLE_SEND_FEEDBACK_BUTTON);
    }

    public boolean showFeed() {
        return this.hasModuleForApp(ENABLE_JOBIFY_FEED) || this.hasModuleForAnyOrg(ENABLE_JOBIFY_FEED);
    }

    public boolean showJobs() {
        return this.hasModuleForApp(ENABLE_JOBIFY) || this.hasModuleForAnyOrg(ENABLE_JOBIFY);
    }

    public boolean showJourneys() { return this.hasModuleForApp(ENABLE_JOURNEYS) || this.hasModuleForAnyOrg(ENABLE_JOURNEYS); }

    public boolean showLeaveFleet(int orgId) {
        // Checks only the given org, so another org's entry does not hide this for orgId; an orgId
        // absent from the config leaves it shown unless the app level lists the id.
        return !this.hasModuleForApp(DISABLE_LEAVE_FLEET) && !this.hasModuleForOrg(DISABLE_LEAVE_FLEET, orgId);
    }

    public boolean showLogout() {
        return !this.hasModuleForApp(DISABLE_LOGOUT) && !this.hasModuleForAnyOrg(DISABLE_LOGOUT);
    }

    public boolean showPanicButton(int orgId) {
        // Turned on only by the app level or by the given org; other orgs listing the id have no
        // effect here.
        return this.hasModuleForApp(ENABLE_PANIC_BUTTON) || this.hasModuleForOrg(ENABLE_PANIC_BUTTON, orgId);
    }

    public boolean showPassengerButton() {
        return this.hasModuleForApp(ENABLE_PASSENGER_BUTTON) || this.hasModuleForAnyOrg(ENABLE_PASSENGER_BUTTON);
    }

    public boolean showRateApp() {
        return !this.hasModuleForApp(DISABLE_RATE_APP_BUTTON) && !this.hasModuleForAnyOrg(DISABLE_RATE_APP_BUTTON);
    }

    public boolean showSchedule(int orgId) {
        // Per-org form of showSchedules: if only org 5 lists SHOW_SCHEDULING, showSchedules() is
        // true but showSchedule(7) is false.
        return this.hasModuleForApp(ENABLE_SCHEDULING) || this.hasModuleForOrg(ENABLE_SCHEDULING, orgId);
    }

    public boolean showSchedules() {
        return this.hasModuleForApp(ENABLE_SCHEDULING) || this.hasModuleForAnyOrg(ENABLE_SCHEDULING);
    }

    /**
     * Disable pattern: one org listing DISABLE_SCORE hides scores for every org.
     */
    public boolean showScores() { return !this.hasModuleForApp(DISABLE_SCORE) && !this.hasModuleForAnyOrg(DISABLE_SCORE); }

    public boolean showShareApp() {
        return !this.hasModuleForApp(DISABLE_SHARE_APP_BUTTON) && !this.hasModuleForAnyOrg(DISABLE_SHARE_APP_BUTTON);
    }

    public boolean showStatus() {
        return this.hasModuleForApp(ENABLE_STATUS) || this.hasModuleForAnyOrg(ENABLE_STATUS);
    }

    public boolean showStatusMileage() {
        return this.hasModuleForApp(ENABLE_STATUS_MILEAGE) || this.hasModuleForAnyOrg(ENABLE_STATUS_MILEAGE);
    }

    public boolean showStatusPanic() {
        return this.hasModuleForApp(ENABLE_STATUS_PANIC) || this.hasModuleForAnyOrg(ENABLE_STATUS_PANIC);
    }

    public boolean showTripDetail() {
        return this.hasModuleForApp(ENABLE_TRIP_DETAIL_VIEW) || this.hasModuleForAnyOrg(ENABLE_TRIP_DETAIL_VIEW);
    }

    public boolean showTripEvents() {
        return this.hasModuleForApp(ENABLE_TRIP_EVENTS) || this.hasModuleForAnyOrg(ENABLE_TRIP_EVENTS);
    }

    public boolean showTripRecordingSettings() {
        return this.hasModuleForApp(ENABLE_TRIP_RECORDING_SETTINGS) || this.hasModuleForAnyOrg(ENABLE_TRIP_RECORDING_SETTINGS);
    }

    public boolean showTripScore() {
        return this.hasModuleForApp(ENABLE_TRIP_SCORE) || this.hasModuleForAnyOrg(ENABLE_TRIP_SCORE);
    }

    public boolean showTrips() {
        return !this.hasModuleForApp(DISABLE_TRIPS) && !this.hasModuleForAnyOrg(DISABLE_TRIPS);
    }

    public boolean showVinScan(int orgId) {
        // Uses the same id as the no-argument form, but looks only at the app level and the given
        // org.
        return this.hasModuleForApp(ENABLE_VIN_SCAN) || this.hasModuleForOrg(ENABLE_VIN_SCAN, orgId);
    }

    public boolean showVinScan() {
        return this.hasModuleForApp(ENABLE_VIN_SCAN) || this.hasModuleForAnyOrg(ENABLE_VIN_SCAN);
    }
}

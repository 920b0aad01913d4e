/*
 * Holds a mutable duty status that starts as UNKNOWN until code assigns ONDUTY_EVENT.
 */
package app.model;

public class DutyStatusHolder {
    public enum DutyStatus {
        UNKNOWN,
        ONDUTY_EVENT
    }

    public DutyStatus status = DutyStatus.UNKNOWN;
}

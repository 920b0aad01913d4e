/*
 * TelematicsEventType lists the kinds of telematics event. The two eventType overloads convert
 * between an enum value and its string, and they are inverses for the six named kinds.
 */
package com.mivaren.context;

public enum TelematicsEventType {
    UNKNOWN,
    ACCEL,
    BRAKE,
    LEFT,
    RIGHT,
    PHONE,
    SPEED;

    /**
     * Matching is case-sensitive: "brake" or "" gives UNKNOWN. A null string throws
     * NullPointerException from the switch.
     */
    public static TelematicsEventType eventType(String type) {
        switch (type) {
            case "ACCEL":   return ACCEL;
            case "BRAKE":   return BRAKE;
            case "LEFT":    return LEFT;
            case "PHONE":   return PHONE;
            case "RIGHT":   return RIGHT;
            case "SPEED":   return SPEED;
            default:        return UNKNOWN;
        }
    }
    /**
     * UNKNOWN goes through the default branch to "UNKNOWN". A null type throws
     * NullPointerException.
     */
    public static String eventType(TelematicsEventType type) {
        switch (type) {
            case ACCEL:     return "ACCEL";
            case BRAKE:     return "BRAKE";
            case LEFT:      return "LEFT";
            case PHONE:     return "PHONE";
            case RIGHT:     return "RIGHT";
            case SPEED:     return "SPEED";
            default:        return "UNKNOWN";
        }
    }
}

/*
 * Translates integer event codes from the engine into Type values. getType switches on the private
 * code constants and returns Unknown for any other value, including -1. Each Type also stores its
 * own code, which is read only inside the enum through the private intVal(). toString returns the
 * constant's name.
 */
package com.mivaren.context;

public class EngineEvent {
    public enum Type {
        /**
         * These arguments name the outer class's code constants, which are compile-time constants,
         * so using them before their declaration compiles.
         */
        Unknown(UNKNOWN),
        EngineSynchronized(ENGINE_SYNCH),
        DrivesSynchronized(DRIVES_SYNCH),
        TelematicsSynchronized(TELEMATICS_SYNCH),
        LocationsSynchronized(LOCATIONS_SYNCH),
        DiagSynchronized(DIAGS_SYNCH),
        TelematicsRTSynchronized(TELEMATICS_RT_SYNCH);

        private int intVal;
        Type(int val){ intVal = val; }
        private int intVal(){ return intVal; }

        @Override
        public String toString() {

            switch (this) {
                case EngineSynchronized : return "EngineSynchronized";
                case DrivesSynchronized : return "DrivesSynchronized";
                case TelematicsSynchronized : return "TelematicsSynchronized";
                case LocationsSynchronized : return "LocationsSynchronized";
                case DiagSynchronized : return "DiagSynchronized";
                case TelematicsRTSynchronized : return "TelematicsRTSynchronized";
                default : return "Unknown";
            }
        }
    }

    // integer event codes received from the engine, mapped to Type by getType

    private static final int UNKNOWN = -1;
    private static final int ENGINE_SYNCH = 0;
    private static final int DRIVES_SYNCH = 1;
    private static final int TELEMATICS_SYNCH = 2;
    private static final int LOCATIONS_SYNCH = 3;
    private static final int DIAGS_SYNCH = 4;
    private static final int TELEMATICS_RT_SYNCH = 5;

    /**
     * For example, getType(3) returns LocationsSynchronized, while getType(6) or getType(-1)
     * returns Unknown.
     */
    public static Type getType(int val) {
        switch (val) {
            case ENGINE_SYNCH               : return Type.EngineSynchronized;
            case DRIVES_SYNCH               : return Type.DrivesSynchronized;
            case TELEMATICS_SYNCH           : return Type.TelematicsSynchronized;
            case LOCATIONS_SYNCH            : return Type.LocationsSynchronized;
            case DIAGS_SYNCH                : return Type.DiagSynchronized;
            case TELEMATICS_RT_SYNCH        : return Type.TelematicsRTSynchronized;
        }
        return Type.Unknown;
    }

}

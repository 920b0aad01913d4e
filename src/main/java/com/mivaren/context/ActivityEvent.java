/*
 * Pairs an event code with the Activity it concerns. TypeStr names the code, and equals, hashCode
 * and toString combine the code with the Activity's own implementations.
 */
package com.mivaren.context;

public class ActivityEvent {
	public static final int ACTIVITY_STARTED = 0;
	public static final int ACTIVITY_STOPPED = 1;
	public static final int ACTIVITY_UPDATED = 2;
	public static final int ACTIVITY_REMOVED = 3;
	public static final int ACTIVITY_FINALIZED = 4;
	
	public ActivityEvent(int type, Activity activity) {
		this.type = type;
		this.activity = activity;
	}
	
	private int type;
	private Activity activity;
	
	public Activity Activity() {
		return activity;
	}
	
	public int Type() {
		return type;
	}

	public String TypeStr() {
		switch(type) {
		case ACTIVITY_STARTED:
			return "ACTIVITY_STARTED";
		case ACTIVITY_STOPPED:
			return "ACTIVITY_STOPPED";
		case ACTIVITY_UPDATED:
			return "ACTIVITY_UPDATED";
		case ACTIVITY_REMOVED:
			return "ACTIVITY_REMOVED";
		case ACTIVITY_FINALIZED:
			return "ACTIVITY_FINALIZED";
		default:
			// Codes outside 0 to 4 give an empty string.
			return "";
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ActivityEvent)) return false;

		ActivityEvent that = (ActivityEvent) o;

		if (type != that.type) return false;
		// Two events are equal only when their codes match and their activities are equal field by
		// field.
		return activity.equals(that.activity);
	}

	@Override
	public int hashCode() {
		int result = type;
		// Combines the two as 31 * type + the activity's hash; for example, code 2 with activity
		// hash h gives 62 + h.
		result = 31 * result + activity.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "ActivityEvent{" +
				"activity=" + activity.toString() +
				", type=" + TypeStr() +
				'}';
	}
}

package com.mivaren.interactivity;

/**
 * Whether the user can interact with the device, i.e. whether the screen is on.
 */
public class InteractivityInfo {
	public final boolean interactive;

	public InteractivityInfo(boolean interactive) {
		this.interactive = interactive;
	}

	@Override
	public String toString() {
		return "InteractivityInfo{interactive=" + interactive + "}";
	}
}

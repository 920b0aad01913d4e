/*
 * Immutable record of one fence event: the fence, the location, the kind as Enter (0), Exit (1) or
 * Dwell (2), and a timestamp ts.
 */
package com.mivaren.geo;

import com.mivaren.context.Location;

public class FenceEvent {
	public static int Enter = 0, Exit = 1, Dwell = 2;
	
	public final Fence fence;
	public final Location location;
	public final int type;
	public final long ts;

	public FenceEvent(Fence fence, Location loc, int type, long ts) {
		this.fence = fence;
		this.location = loc;
		this.type = type;
		this.ts = ts;
	}
	
	@Override
	public String toString() {
		return "FenceEvent{" +
				  "fence=" + fence +
			      ", location=" + location +
			      ", type=" + type +
			      ", ts=" + ts +
			      '}';
	}
}

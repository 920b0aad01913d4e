/*
 * Keeps a locked set of listeners, ordered by their native comparison, and passes each FenceEvent
 * to every one.
 */
package com.mivaren.geo;

import java.util.TreeSet;

public class NativeFenceListeners {
	private final TreeSet<NativeFenceListener> lstnrs = new TreeSet<>();
	
	public boolean Add(NativeFenceListener l) {
		synchronized (lstnrs) {
			boolean wasEmpty = lstnrs.isEmpty();
			lstnrs.add(l);
			boolean isEmpty = lstnrs.isEmpty();
			// True only on the empty-to-non-empty transition; a listener comparing equal to one
			// already present is not added again.
			return wasEmpty && !isEmpty;
		}
	}
	
	public void Notify(FenceEvent e) {
		synchronized (lstnrs) {
			// The lock is held during every native call, so Add and Remove from other threads wait
			// until delivery ends.
			for (NativeFenceListener l : lstnrs) {
				l.OnEvent(e);
			}
		}
	}
	
	public boolean Remove(NativeFenceListener l) {
		synchronized (lstnrs) {
			boolean wasNotEmpty = !lstnrs.isEmpty();
			lstnrs.remove(l);
			boolean isEmpty = lstnrs.isEmpty();
			// True only when this call leaves a previously non-empty set empty.
			return wasNotEmpty && isEmpty;
		}
	}
}

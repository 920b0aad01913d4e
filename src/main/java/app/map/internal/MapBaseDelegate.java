/*
 * An empty IInterface subtype, so an implementation only has to return its Binder from asBinder.
 */
package app.map.internal;

import android.os.IInterface;

public interface MapBaseDelegate extends IInterface {}

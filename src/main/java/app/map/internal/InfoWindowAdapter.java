/*
 * Declares a Binder interface type with no methods; implementers need only supply IInterface's
 * asBinder.
 */
package app.map.internal;

import android.os.IInterface;

public interface InfoWindowAdapter extends IInterface {}

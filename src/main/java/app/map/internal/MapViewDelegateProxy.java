package app.map.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.IMapViewDelegate;

/**
 * Follows the fragment proxy's pattern but with its own code table. For example, state saving is
 * code 7 here, not 10.
 */
public final class MapViewDelegateProxy extends c.e.a.c.g.g.a_2 implements IMapViewDelegate {
    public MapViewDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void a() throws RemoteException {
        q0(3, A());
    }

    @Override
    public final void b() throws RemoteException {
        q0(13, A());
    }

    @Override
    public final void c() throws RemoteException {
        q0(4, A());
    }

    @Override
    public final void d(Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.c(data, bundle);
        Parcel reply = Q(7, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void e() throws RemoteException {
        q0(12, A());
    }

    @Override
    public final void f() throws RemoteException {
        q0(5, A());
    }

    @Override
    public final void g(Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.c(data, bundle);
        q0(2, data);
    }

    @Override
    public final void i(c.e.a.c.i.g.i_2 callback) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.b(data, callback);
        q0(9, data);
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        q0(6, A());
    }

    @Override
    public final c.e.a.c.e.b_2 s0() throws RemoteException {
        Parcel reply = Q(8, A());
        c.e.a.c.e.b_2 result = c.e.a.c.e.b_2.a_2.Q(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}

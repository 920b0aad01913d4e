package app.map.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;

/**
 * Client proxy for the maps IMapFragmentDelegate binder. Each method sends a fixed transaction
 * code. Codes and argument order must match the remote side, because a wrong code invokes a
 * different remote method.
 */
public final class MapFragmentDelegateProxy extends c.e.a.c.g.g.a_2 implements IMapFragmentDelegate {
    public MapFragmentDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final c.e.a.c.e.b_2 F(c.e.a.c.e.b_2 firstWrapper, c.e.a.c.e.b_2 secondWrapper, Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.b(data, firstWrapper);
        c.e.a.c.g.g.e_2.b(data, secondWrapper);
        c.e.a.c.g.g.e_2.c(data, bundle);
        Parcel reply = Q(4, data);
        c.e.a.c.e.b_2 result = c.e.a.c.e.b_2.a_2.Q(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void a() throws RemoteException {
        q0(5, A());
    }

    @Override
    public final void b() throws RemoteException {
        q0(16, A());
    }

    @Override
    public final void c() throws RemoteException {
        q0(6, A());
    }

    @Override
    public final void d(Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.c(data, bundle);
        Parcel reply = Q(10, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void e() throws RemoteException {
        q0(15, A());
    }

    @Override
    public final void f() throws RemoteException {
        q0(8, A());
    }

    @Override
    public final void g(Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.c(data, bundle);
        q0(3, data);
    }

    @Override
    public final void i(c.e.a.c.i.g.i_2 callback) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.b(data, callback);
        q0(12, data);
    }

    @Override
    public final void j() throws RemoteException {
        q0(7, A());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        q0(9, A());
    }

    @Override
    public final void t(c.e.a.c.e.b_2 wrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        Parcel data = A();
        c.e.a.c.g.g.e_2.b(data, wrapper);
        c.e.a.c.g.g.e_2.c(data, googleMapOptions);
        c.e.a.c.g.g.e_2.c(data, bundle);
        q0(2, data);
    }
}

// Stand-in for the ads SDK's internal ad manager (serves no ad).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class aqb {
    public final List<Object> listeners = new ArrayList<>();
    public boolean immersive;

    public void a(Object listener) throws RemoteException {
        listeners.add(listener);
    }

    public boolean b(arm request) throws RemoteException {
        return false;
    }

    public void c(boolean immersiveMode) throws RemoteException {
        immersive = immersiveMode;
    }

    public void H() throws RemoteException {
    }
}

// Stand-in for the ads SDK's video controller interface.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface are {
    void a(asa callbacks) throws RemoteException;
}

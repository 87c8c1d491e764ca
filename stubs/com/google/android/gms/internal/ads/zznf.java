// Stand-in for the ads SDK's video options parcel.
package com.google.android.gms.internal.ads;

public class zznf {
    public boolean a;
    public boolean b;
    public boolean c;
}

// Stand-in for the ads SDK's factory holder.
package com.google.android.gms.internal.ads;

public class apk {
    private static final apb a = new apb();

    public static apb b() {
        return a;
    }
}

// Stand-in for the ads SDK's request builder data (collects test device ids).
package com.google.android.gms.internal.ads;

import java.util.HashSet;
import java.util.Set;

public class arn {
    public final Set<String> a = new HashSet<>();

    public void a(String testDevice) {
        a.add(testDevice);
    }
}

// Stand-in for the ads SDK's built request (a copy of the builder's test device ids).
package com.google.android.gms.internal.ads;

import java.util.HashSet;
import java.util.Set;

public class arm {
    public final Set<String> h;

    public arm(arn builder) {
        h = new HashSet<>(builder.a);
    }
}

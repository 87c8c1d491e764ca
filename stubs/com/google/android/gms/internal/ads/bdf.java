// Stand-in for the ads SDK's mediation handler (holds the last loaded request's test device ids).
package com.google.android.gms.internal.ads;

import java.util.Set;

public class bdf {
    public Set<String> a;
}

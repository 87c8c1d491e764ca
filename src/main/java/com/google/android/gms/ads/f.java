/*
 * Holds one mutable public apl reference and has no behaviour of its own.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.apl;
import com.google.android.gms.internal.ads.dr;

@dr
public final class f {
    public apl a;
}

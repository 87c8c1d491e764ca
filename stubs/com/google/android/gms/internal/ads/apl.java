// Stand-in for the ads SDK's type held in gms.ads.f (passed to the ad manager).
package com.google.android.gms.internal.ads;

public interface apl {
}

// Stand-in for the ads SDK's second listener type (an AdListener may also implement it).
package com.google.android.gms.internal.ads;

public interface aoo {
}

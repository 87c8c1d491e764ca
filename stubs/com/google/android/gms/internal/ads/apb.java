// Stand-in for the ads SDK's ad manager factory.
package com.google.android.gms.internal.ads;

public class apb {
}

// Stand-in for the ads SDK's video lifecycle callbacks wrapper.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.VideoController;

public class asa {
    public final VideoController.VideoLifecycleCallbacks a;

    public asa(VideoController.VideoLifecycleCallbacks callbacks) {
        a = callbacks;
    }
}

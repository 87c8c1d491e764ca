/*
 * Collects request settings in a Builder, whose arn value is wrapped in a new arm when build()
 * creates the AdRequest that loadAd later reads.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.arm;
import com.google.android.gms.internal.ads.arn;

public final class AdRequest {
    public final arm a;

    private AdRequest(Builder builder) {
        this.a = new arm(builder.a);
    }

    public static final class Builder {
        public final arn a = new arn();

        public Builder() {
            // Every builder starts with this fixed string already passed through the same call
            // that addTestDevice uses.
            a.a("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public final Builder addTestDevice(String str) {
            a.a(str);
            return this;
        }

        public final AdRequest build() {
            return new AdRequest(this);
        }
    }
}

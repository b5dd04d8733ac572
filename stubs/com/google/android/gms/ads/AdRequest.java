// Stand-in for the ad service's request: it keeps what was asked for, so that it can be read back.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public final List<String> testDevices = new ArrayList<String>();
    public final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
    public boolean childDirected;

    public static final class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            request.testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            request.childDirected = childDirected;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            request.networkExtras.put(adapter, extras);
            return this;
        }

        public AdRequest build() {
            // Every build() call here returns the same request object; the real Builder makes a
            // new AdRequest each time.
            return request;
        }
    }
}

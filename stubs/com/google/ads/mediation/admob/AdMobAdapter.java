// Stand-in for the ad service's mediation adapter: only its class names a request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

// Stand-in for Google Play services' AdMob mediation adapter (not served by the registry): the key of the AdMob
// network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

package com.garrotor.advert.mediation;

/**
 * The Verve banner custom event that DFP mediates to for the ad units set up for Verve; a DFP request hands it
 * its {@link DFPExtras} under this class. The banner itself is served by the ad network.
 */
public class VWDFPCustomEventBanner_Android {
}

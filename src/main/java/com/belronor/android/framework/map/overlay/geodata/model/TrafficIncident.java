package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A traffic incident of the traffic service: its kind (accident, construction, ...) and how severe it is.
 */
public class TrafficIncident {

    private final String mType;
    private final String mSeverity;

    public TrafficIncident(String type, String severity) {
        mType = type;
        mSeverity = severity;
    }

    /** What the incident is and how severe, as the map's callouts say it. */
    public String getSummary() {
        return mType + ", " + mSeverity;
    }
}

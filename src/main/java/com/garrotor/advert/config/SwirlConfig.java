package com.garrotor.advert.config;

/**
 * The beacon ping part of the ads config: the application ID and how SwirlPing scans and pings.
 */
public class SwirlConfig {
    private final String applicationId;
    private final int pingRate;
    private final int scanInterval;
    private final int wakeupInterval;
    private final int pingThreshold;

    /**
     * @param applicationId application ID sent with each ping
     * @param pingRate ms before the same beacon is pinged again
     * @param scanInterval ms each scan lasts
     * @param wakeupInterval ms between the end of a scan and the next start
     * @param pingThreshold weakest signal (rssi, dBm) that is pinged
     */
    public SwirlConfig(String applicationId, int pingRate, int scanInterval, int wakeupInterval, int pingThreshold) {
        this.applicationId = applicationId;
        this.pingRate = pingRate;
        this.scanInterval = scanInterval;
        this.wakeupInterval = wakeupInterval;
        this.pingThreshold = pingThreshold;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getPingRate() {
        return pingRate;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public int getWakeupInterval() {
        return wakeupInterval;
    }

    public int getPingThreshold() {
        return pingThreshold;
    }
}

/*
 * Holds the host's settings as plain fields whose getters and setters store values as given, with
 * no checks or conversions. Unset numbers read as 0, flags as false and strings as null; logLevel
 * alone starts at DEBUG.
 */
package app.base;

import app.push2.LogLevel;

/**
 * The SDK settings a host app gives; SdkConfig copies them into the preferences.
 * serviceSyncTime is in hours, locationUpdateMinutes in minutes, locationDistance in metres.
 */
public class BaseConfig {
    private String platform;
    private String version;
    private String appKey;
    private String defaultActivity;
    private String productName;
    private String productVersion;
    private int serviceSyncTime;
    /**
     * Kept as text; nothing here parses it or checks it against maintenanceEnd.
     */
    private String maintenanceStart;
    private String maintenanceEnd;
    /**
     * The only field with a default, so a config that never sets a level reports DEBUG.
     */
    private LogLevel logLevel = LogLevel.DEBUG;
    /**
     * Separate flags: nothing here ties fineLocationEnabled or callPhoneEnabled to
     * locationEnabled.
     */
    private boolean locationEnabled;
    private boolean fineLocationEnabled;
    private boolean callPhoneEnabled;
    /**
     * Stored as given; no unit or range is applied here.
     */
    private int locationAccuracy;
    private int locationDistance;
    private int locationUpdateMinutes;

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getDefaultActivity() { return defaultActivity; }
    public void setDefaultActivity(String defaultActivity) { this.defaultActivity = defaultActivity; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductVersion() { return productVersion; }
    public void setProductVersion(String productVersion) { this.productVersion = productVersion; }
    public int getServiceSyncTime() { return serviceSyncTime; }
    /**
     * Any int is accepted, including 0 or negative values; no range is enforced by this class or
     * its other setters.
     */
    public void setServiceSyncTime(int serviceSyncTime) { this.serviceSyncTime = serviceSyncTime; }
    public String getMaintenanceStart() { return maintenanceStart; }
    public void setMaintenanceStart(String maintenanceStart) { this.maintenanceStart = maintenanceStart; }
    public String getMaintenanceEnd() { return maintenanceEnd; }
    public void setMaintenanceEnd(String maintenanceEnd) { this.maintenanceEnd = maintenanceEnd; }
    public LogLevel getLogLevel() { return logLevel; }
    public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
    public boolean isLocationEnabled() { return locationEnabled; }
    public void setLocationEnabled(boolean locationEnabled) { this.locationEnabled = locationEnabled; }
    public boolean isFineLocationEnabled() { return fineLocationEnabled; }
    public void setFineLocationEnabled(boolean fineLocationEnabled) { this.fineLocationEnabled = fineLocationEnabled; }
    public boolean isCallPhoneEnabled() { return callPhoneEnabled; }
    public void setCallPhoneEnabled(boolean callPhoneEnabled) { this.callPhoneEnabled = callPhoneEnabled; }
    public int getLocationAccuracy() { return locationAccuracy; }
    public void setLocationAccuracy(int locationAccuracy) { this.locationAccuracy = locationAccuracy; }
    public int getLocationDistance() { return locationDistance; }
    public void setLocationDistance(int locationDistance) { this.locationDistance = locationDistance; }
    public int getLocationUpdateMinutes() { return locationUpdateMinutes; }
    public void setLocationUpdateMinutes(int locationUpdateMinutes) { this.locationUpdateMinutes = locationUpdateMinutes; }
}

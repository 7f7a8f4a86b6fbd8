package com.elnotec.sdk.location;

import static com.elnotec.sdk.external.ROXConsts.BROADCAST_PREFIX;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.sdk.regions.geofence.RegionGeofence;
import com.elnotec.sdk.reporting.RemoteLocationReporter;
import com.elnotec.system.logging.Logger;
import com.elnotec.system.receivers.GeofenceReceiver;
import com.elnotec.system.util.IterationSafeSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This singleton wraps the Play Services client. It runs high-accuracy updates while fine blocks
 * wait, drops to low-power updates afterwards, and also registers geofences and drives mock
 * locations.
 */
public class LocationManager implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    /*
    ---------------------------------------
            Singleton
    ---------------------------------------
     */

    @NonNull private static LocationManager instance = new LocationManager();

    /**
     * Field initializers run before this body, so fineRequest already exists here. They and this
     * body use ELNOTECService.appContext, and the static instance is built when the class loads,
     * so that context must be set before the class is first touched.
     */
    protected LocationManager() {

        // Fine updates use high accuracy every 5 s and never arrive faster than 1 s. Coarse
        // updates use low power every 3,600,000 ms (60 min) and arrive at most once per 60 s.
        fineRequest.setInterval(5000);
        fineRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fineRequest.setFastestInterval(1000);

        coarseRequest = LocationRequest.create();
        coarseRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        coarseRequest.setInterval(3600000);
        coarseRequest.setFastestInterval(60*1000);

        // Location request will be made if it is flagged as true before init
        locationRequested = false;

        geofencingApi = LocationServices.GeofencingApi;
        // Create a GeofenceReceiver and register for broadcasted Intents
        IntentFilter filter = new IntentFilter(BROADCAST_PREFIX + ".ACTION_RECEIVE_GEOFENCE");
        filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
        filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
        filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");
        filter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
        // LocalBroadcastManager only delivers broadcasts sent through it inside this process.
        LocalBroadcastManager.getInstance(ELNOTECService.appContext).registerReceiver(geofenceReceiver, filter);
        // Create a PendingIntent that Location Services uses to send Geofence related
        // broadcasts to this app's own receiver
        Intent intent = new Intent(ELNOTECService.appContext, GeofenceReceiver.class).setAction(BROADCAST_PREFIX + ".ACTION_RECEIVE_GEOFENCE");

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across
        // instances. It is mutable so Location Services can add transition data to the intent.
        geofencePendingIntent = PendingIntent.getBroadcast(ELNOTECService.appContext, 189572, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


    }

    /***
     * Instance getter
     * @return The instance of LocationManager
     */
    @NonNull
    public static LocationManager getInstance() {
        // reset() clears instance, so the next call builds a new manager with a new client and
        // re-registers the receiver.
        if(instance == null) instance = new LocationManager();
        return instance;
    }

    /*
    ---------------------------------------
            Primary Data
    ---------------------------------------
     */


    // Geofencing API and the pending intent for handling the
    // geofence transition events
    private com.google.android.gms.location.GeofencingApi geofencingApi;
    private PendingIntent geofencePendingIntent;

    private GeofenceReceiver geofenceReceiver = new GeofenceReceiver();



    // Google API Client (Provides all location services)
    private GoogleApiClient googleApiClient = new GoogleApiClient.Builder(ELNOTECService.appContext)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

    // Last known location
    private RoxLocation lastRoxLocation;

    // Google Fine Location request
    private LocationRequest fineRequest = LocationRequest.create();
    private boolean fineUpdatesRunning = false;

    // Google Coarse Location request
    private LocationRequest coarseRequest;

    // Bool indicating whether we started the location calls
    boolean locationRequested = false;

    // List of blocks desiring current location updates
    @NonNull private IterationSafeSet<LocationBlock> fineBlocks = new IterationSafeSet<>();

    /**
     * Blocks added while their set is being iterated wait here. They are merged into the set once
     * iteration ends.
     */
    @NonNull private Set<LocationBlock> pendingFineBlocks = new HashSet<>();

    // List of blocks desiring current location updates but power optimized
    @NonNull
    private IterationSafeSet<LocationBlock> opportunisticBlocks = new IterationSafeSet<>();

    @NonNull
    private Set<LocationBlock> pendingOpportunisticBlocks = new HashSet<>();


    // Debug + logger
    private boolean debugFlag = false;
    private boolean logFlag = false;

    // Mock Location stuff
    private boolean mockActive = false;
    @Nullable private Location mockLocation = null;


    /*
    ---------------------------------------
            Master Initialize
    ---------------------------------------
     */

    public void reset(){

        // After this, getInstance returns a new manager. Callers that kept the old reference hold
        // a disconnected client.
        boolean hasReference;

        // Unregister the broadcast receiver that receives geofence transition notifications
        LocalBroadcastManager.getInstance(ELNOTECService.appContext).unregisterReceiver(geofenceReceiver);

        //Unregister the fine resolution updates and disconnect if client is connected
        hasReference = null != googleApiClient && googleApiClient.isConnected();

        if(hasReference){
            try{
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            } catch(Exception e){
                Logger.error("LocationManager-reset-removeLocationUpdates", e);
            }
            googleApiClient.disconnect();
        }
        mockActive = false;
        instance = null;
    }

    public void initLocation(boolean locationActivated) {
        // onConnected reads this flag. When it is false, connecting starts no updates.
        locationRequested = locationActivated;

        // Connect to Goog Play Services
        googleApiClient.connect();
    }


    /*
    ---------------------------------------
         GoogPlayServ callbacks

        Location updates can be requested by developers and by the engine operations.
    ---------------------------------------
     */

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Logger.debug("LM - Location services connected");

        // Begin listening for dev location updates

        if(locationRequested){
            startFineUpdates();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.warn("Location manager has disconnected");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.warn("Connection to location manager has failed");
    }


    @Override
    public void onLocationChanged(@NonNull Location location) {

        // Blocks run before lastRoxLocation is updated, so a block calling getRoxLocation gets the
        // previous fix, not this one. Fine updates stop only once no fine block remains.
        Logger.debug("LM - Location has changed: " + location.toString());

        // Trigger block execution for location data in appropriate sets
        notifyLocationBlocks(location, fineBlocks);
        notifyLocationBlocks(location, opportunisticBlocks);

        // Remember the latest location
        lastRoxLocation = new RoxLocation(location);

        // if we started priority update and have what we need, stop
        if(fineUpdatesRunning && shouldStopFineLocation()) stopFineUpdates();

    }

    private boolean shouldStopFineLocation(){

        // If no blocks are waiting for fine location then fine updates can stop
        boolean shouldStopFineLocation = true;

        // This only logs the blocks that are keeping fine updates alive.
        if(fineBlocks.size() > 0){
            shouldStopFineLocation = false;
            for(LocationBlock block : fineBlocks){
                Logger.debug("LM - FineLocation kept alive by " + block.getName());
            }
        }
        else Logger.debug("LM - FineLocations should stop");

        return shouldStopFineLocation;
    }


    private void notifyLocationBlocks(@NonNull Location location, @NonNull IterationSafeSet<LocationBlock> blocks){

        // While this flag is set, the add methods route new blocks to the pending sets instead of
        // changing the set being looped over.
        blocks.iterating = true;
        // Loop through and trigger the blocks for the new location object sent in
        List<LocationBlock> removals = new ArrayList<>();
        for (LocationBlock block : blocks){
            Logger.debug("LM - Running location update block " + block.getName());
            block.onLocation(location);
            // A block that is not complete stays and runs again on the next fix.
            if(block.isComplete())removals.add(block);
        }

        blocks.removeAll(removals);
        blocks.iterating = false;

        // Handle addition of pending items after iteration
        if(blocks == fineBlocks){
            if(pendingFineBlocks.size() > 0){
                fineBlocks.addAll(pendingFineBlocks);
                pendingFineBlocks = new HashSet<>();
                startUpdatingLocation();
            }
        }else if(blocks == opportunisticBlocks && pendingOpportunisticBlocks.size() > 0){
            opportunisticBlocks.addAll(pendingOpportunisticBlocks);
            pendingOpportunisticBlocks = new HashSet<>();
        }
    }

    /*
    ---------------------------------------
        Fine Location Methods
    ---------------------------------------
     */

    private void startFineUpdates() {

        if(fineUpdatesRunning){
            Logger.debug("LM - Already running fine location updates will not start another");
            return;
        }

        // stopFineUpdates returns at once unless fine updates are running.
        if(!LocationConfig.locationActive){
            Logger.info("Location is deactivated, will not start location update");

            stopFineUpdates();

            return;
        }

        boolean authorized = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Check location permission granted int from Package manager (-1 == not granted, 0 == granted)
            if(ELNOTECService.appContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED){
                Logger.warn("Permission has not been granted to access location on this device");
                authorized = false;
            }
        }

        // Bail out if app isn't authorized
        if(!authorized) {
            // A denied permission switches location off globally. Later start calls then stop at
            // the locationActive check above until something sets it back to true.
            LocationConfig.locationActive = false;
            return;
        }

        try{
            // Connecting to Google's Fused location provider
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, fineRequest, this);
        }catch (Throwable t){
            if(t instanceof SecurityException) Logger.error("ELNOTEC SDK has not been grated location permissions", t);
            return;
        }

        // Registering that we are getting them
        fineUpdatesRunning = true;
    }

    private void stopFineUpdates() {
        // While mock mode is active, fine updates keep running.
        if(!fineUpdatesRunning || mockActive){
            Logger.debug("LM - Fine location already stopped");
            return;
        }
        Logger.debug("LM - Stopping fine location updates");

        // Stop Fine updates
        fineUpdatesRunning = false;
        // This removes every request for this listener, coarse included. Coarse is then requested
        // again on its own.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        // Start coarse updates
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, coarseRequest, this);
        }catch (Exception e){
            if(e instanceof SecurityException) Logger.error("ELNOTEC SDK has not been grated location permissions", e);
        }
    }


    /*
    ---------------------------------------
        System Level Methods
        Adding and removing listeners,
        retrieving location data, etc..
     ---------------------------------------
     */

    public void addOpportunisticLocationReceiver(LocationBlock block) {

        if(opportunisticBlocks.iterating){
            pendingOpportunisticBlocks.add(block);
        }else{
            opportunisticBlocks.add(block);
        }
    }
    public void updateLocationForRunnable(LocationBlock block) {
        // Add this runnable to the list of blocks requesting location
        Logger.debug("LM - Updating location requested");

        // Fine updates start only if the client is connected. Before that the block only waits,
        // and onConnected starts updates only when locationRequested is true.
        if(fineBlocks.iterating){
            pendingFineBlocks.add(block);
        }else{
            fineBlocks.add(block);
        }

        // If we are not running fine updates make it so
        if(!fineUpdatesRunning){
            Logger.debug("LM - Starting Location with (" + fineBlocks.size() + ") runnables");
            startUpdatingLocation();
        }
    }

    @Nullable
    public RoxLocation getRoxLocation() {
        RoxLocation roxLoc = null;
        // Each call returns a new RoxLocation, so every call carries a new correlation id.
        if(null != lastRoxLocation) roxLoc = new RoxLocation(lastRoxLocation.location);
        else if(googleApiClient.isConnected()){
            try{
                // Re-request last known location from the client
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if(null != location){

                    // report to server
                    if(LocationConfig.isReportingEnabled()){
                        // Send this request to RemoteLocationReporter
                        if(null == RemoteLocationReporter.instance){
                            RemoteLocationReporter.instance = new RemoteLocationReporter();
                        }
                        // The reported object and the returned object are separate instances with
                        // different correlation ids.
                        RemoteLocationReporter.instance.report(new RoxLocation(location), RemoteLocationReporter.LocationReportType.REMOTEREQUEST, 1);
                    }
                    roxLoc = new RoxLocation(location);
                }
            } catch (SecurityException se){
                Logger.error("Location was attempted but location permissions are not given", se);
            }
        }

        return roxLoc;
    }

    /**
     * @return A json representation of an ROXLocation or null if no location is found
     */
    @Nullable
    public JSONObject getLocationJson(){

        JSONObject locObject = null;
        RoxLocation roxLocation = getRoxLocation();

        if(null != roxLocation){
            try {
                locObject = roxLocation.toJson();
            } catch (JSONException e) {
                Logger.error("Couldn't create ROX Location from current location, json exception", e);
            }
        }
        return locObject;
    }

    // Start updating all location based things. This method is idempotent
    public void startUpdatingLocation() {
        if(googleApiClient.isConnected()){
            locationRequested = true;
            startFineUpdates();
        }
    }

    // Stop all updates from this utility class
    public void stopUpdatingLocation() {
        if(googleApiClient.isConnected()){
            locationRequested = false;
            // Clearing mockActive lets stopFineUpdates proceed and ends the mock loop after its
            // next run.
            mockActive = false;
            stopFineUpdates();
            // stopFineUpdates has just requested coarse updates, and this call removes those too,
            // so no updates remain.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    // Stop fine updates and disconnect from Play Services
    public void disconnectLocation() {
        if(googleApiClient.isConnected()){
            stopFineUpdates();
        }
        // This runs whether or not the client was connected.
        googleApiClient.disconnect();
    }


    /*
    ---------------------------------------
        Geofences
     ---------------------------------------
     */

    // Register the region's geofence with the geofencing API
    public void addGeofence(@NonNull RegionGeofence geofence){
        // Only when the client is connected
        if(googleApiClient.isConnected()) {
            // When the client is not connected, the geofence is not added and nothing is logged.
            try {
                // Add the geofences using the PendingIntent
                geofencingApi.addGeofences(googleApiClient, geofence.geofence, geofencePendingIntent);
            } catch (SecurityException securityException) {
                Logger.error("ELNOTEC SDK has not been grated location permissions", securityException);
            }
        }
    }

    public void removeGeofence(@NonNull RegionGeofence geofence){
        List<String> toRemove = new ArrayList<>();
        // Removal is by request id, so it must match the id the geofence was added with.
        toRemove.add(geofence.requestId);
        try {
            // Remove the geofences by request id
            geofencingApi.removeGeofences(googleApiClient, toRemove);
        } catch (IllegalStateException ise) {
            // In case the Google Location Services has gone away, requests to it
            // will be lost, but we can't really do anything about that.
            Logger.debug("Tried to remove geofences but location client not connected");
        }


    }


    /*
    ---------------------------------------
        Mock Location
     ---------------------------------------
     */

    public void setMockLocation(final Double lat, final Double lon) {
        try{
            // A SecurityException is only logged, and the mock fix is still stored below.
            LocationServices.FusedLocationApi.setMockMode(googleApiClient, true);
        } catch (SecurityException e){
            Logger.error("ELNOTEC SDK has not been grated location permissions", e);
        }
        Location tLocation = new Location("network");
        tLocation.setLatitude(lat);
        tLocation.setLongitude(lon);
        // The accuracy is 15 m.
        tLocation.setAccuracy(15);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            tLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        } else {
            tLocation.setTime(System.currentTimeMillis());
        }
        // This runs on every API level, after the branch above.
        tLocation.setTime( new Date().getTime());
        this.mockLocation = tLocation;


        // Only the first call starts the loop. Later calls replace mockLocation, and the running
        // loop picks it up.
        if(LocationConfig.locationActive){
            if(!mockActive){
                scheduleMockLocation();
                startFineUpdates();
            }
        }
    }

    private void scheduleMockLocation(){
        this.mockActive = true;
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler mockHandler=new Handler();
        mockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("Mock location being set.");
                if (mockLocation!=null) {
                    // The parity of the current millisecond picks the direction. Each 5 s tick
                    // moves accuracy by 1 m and latitude by 0.001° (about 111 m).
                    if (System.currentTimeMillis() % 2 == 0){
                        mockLocation.setAccuracy(mockLocation.getAccuracy() + 1);
                        mockLocation.setLatitude(mockLocation.getLatitude() + .001);
                    } else {
                        mockLocation.setAccuracy(mockLocation.getAccuracy() - 1);
                        mockLocation.setLatitude(mockLocation.getLatitude() - .001);
                    }
                    try{
                        LocationServices.FusedLocationApi.setMockLocation(googleApiClient, mockLocation);
                    } catch (SecurityException e){
                        Logger.error("ELNOTEC SDK has not been grated location permissions", e);
                    }

                }
                // The loop re-posts itself every 5000 ms while mockActive is true. After
                // mockActive is cleared, one more mock fix can still be sent.
                if (mockActive) scheduleMockLocation();
            }
        }, 5000);
    }


}

/*
 * Obtains a single device location through Google Play services and broadcasts its latitude and
 * longitude locally. onHandleIntent only builds and connects a GoogleApiClient. onConnected then
 * requests balanced-power updates every second, but only if fine-location permission is granted.
 * The first non-null location in onLocationChanged stops the updates, disconnects the client and
 * sends LOCATION_CHANGED with the coordinates under LatitudeIntentKey and LongitudeIntentKey.
 * Connection failure and suspension are ignored, so no broadcast follows then, nor without the
 * permission.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class LocationIntentService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static String LatitudeIntentKey = "Latitude";
    public static String LongitudeIntentKey = "Longitude";
    public static final String LOCATION_CHANGED = "eu.zendalio.daikin.ecare.broadcast.LOCATION_CHANGED";
    public static final int RESOLUTION_REQUIRED = 1;
    private static String TAG = "LocationIntentService";

    /**
     * Replaced by buildGoogleApiClient on every handled intent; stopGeoLocation acts on whichever
     * client is current.
     */
    private GoogleApiClient googleApiClient;

    public LocationIntentService() {
        super(LocationIntentService.class.getName());
    }


    @Override
    protected void onHandleIntent(Intent Intent) {
        Log.i(TAG, "on handle intent");
        buildGoogleApiClient();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected");

        // Updates every 1000 ms, at most that often, at balanced power accuracy.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest).setAlwaysShow(true);

        // Only fine location is checked; without it no updates are requested and nothing is ever
        // broadcast.
        int hasPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        Log.i(TAG, "on location changed");

        if (location != null) {
            Log.i(TAG, "location is not null");
            // Stopping before broadcasting makes this one-shot, so later fixes are not delivered.
            stopGeoLocation();

            Intent intent = new Intent(LOCATION_CHANGED)
                    .putExtra(LatitudeIntentKey, location.getLatitude())
                    .putExtra(LongitudeIntentKey, location.getLongitude());

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    /**
     * Removes updates and disconnects only while still connected, then always unregisters both
     * listeners so this service receives no further events from the client.
     */
    private void stopGeoLocation() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
    }

    /**
     * Locks on the service instance, registers this service for connection and failure callbacks,
     * and starts an asynchronous connect whose result arrives in onConnected or
     * onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

}

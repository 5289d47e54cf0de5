/*
 * Declares a FragmentActivity registered for map-ready and Google Play services connection
 * callbacks. It has fields for the map, a set-location button, a chosen location held as an array
 * of doubles, and two integer request codes.
 */
package com.calvazo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapsMarkerActivity extends FragmentActivity implements OnMapReadyCallback , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap mMap;
    Button setLocationBtn;
    /**
     * Request code 2 differs from the value 1 of PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, so
     * results for the two requests can be told apart by code.
     */
    int mapLocationRequestCode  = 2;
    double[] selectedLocation;

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }


    /**
     * onConnected is called when our Activity successfully connects to Google
     * Play services.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    private boolean mLocationPermissionGranted;
    private void getLocationPermission() {
    }

    /**
     * Value 1, the same number MainActivityWithDrawer uses for its location permission request.
     * The two activities receive their own results separately.
     */
    final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    private void getDeviceLocation() {
    }

    private void updateLocationUI() {
    }
}

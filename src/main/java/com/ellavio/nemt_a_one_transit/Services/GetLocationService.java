package com.ellavio.nemt_a_one_transit.Services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network; 0 where there is none or the
 * location permission is missing.
 */
public class GetLocationService {
    public double latitude, longitude;

    /**
     * The position is read once, at construction. Each new reading needs a new instance.
     */
    public GetLocationService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // GPS is preferred, and the network provider is asked only when GPS has no last
                // fix.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Location listener that passes every fix unchanged to the engine given at construction, through
 * its onLocation.
 */
package com.lanlevel.app;

import android.location.Location;
import android.location.LocationListener;

// Forwards location fixes to the host
public class LocationBridge implements LocationListener {
    private LanlevelEngine host;

    public LocationBridge(LanlevelEngine host) {
        this.host = host;
    }

    public void onLocationChanged(Location location) {
        this.host.onLocation(location);
    }
}

// A small stand-in for the BLE Indoor Positioning library's LocationListener, written for this
// project, with only the members the app calls.
package com.nexenio.bleindoorpositioning.location;

import com.nexenio.bleindoorpositioning.location.provider.LocationProvider;

public interface LocationListener {

    void onLocationUpdated(LocationProvider locationProvider, Location location);
}

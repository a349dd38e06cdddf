// A small stand-in for the BLE Indoor Positioning library's Location, written for this project,
// with only the members the app calls.
package com.nexenio.bleindoorpositioning.location;

public class Location {

    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

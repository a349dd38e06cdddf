// A small stand-in for the BLE Indoor Positioning library's LocationProvider, written for this
// project. The app calls none of its members, so it has none.
package com.nexenio.bleindoorpositioning.location.provider;

public interface LocationProvider {
}

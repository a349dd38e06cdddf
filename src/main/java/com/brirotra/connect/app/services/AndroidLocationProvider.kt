/*
 * Keeps one application-wide location source in object state: initialize sets context and
 * locationManager, and listeners holds the subscribers. startRequestingLocationUpdates registers a
 * single platform listener with each enabled provider. Live fixes and requestLastKnownLocation
 * both funnel through onLocationUpdated to every subscriber. Until initialize has run and a
 * permission is granted, the start and last-known calls silently do nothing.
 */
package com.brirotra.connect.app.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.nexenio.bleindoorpositioning.location.Location
import com.nexenio.bleindoorpositioning.location.LocationListener
import com.nexenio.bleindoorpositioning.location.provider.LocationProvider

/**
 * Device location from the GPS and network providers of the platform LocationManager. Each fix
 * is handed to every registered listener as a Location of latitude and longitude. initialize must
 * run before updates are started.
 */
object AndroidLocationProvider : LocationProvider {

    private const val REQUEST_CODE_LOCATION_PERMISSION = 201
    /**
     * Passed to every requestLocationUpdates call as the minimum interval (10 s) and the minimum
     * distance (10 m) between updates.
     */
    private const val MIN_UPDATE_TIME_MS = 10_000L
    private const val MIN_UPDATE_DISTANCE_M = 10f

    private var context: Context? = null
    private var locationManager: LocationManager? = null
    /**
     * Holds each listener at most once; dispatch iterates a copy.
     */
    private val listeners = ArrayList<LocationListener>()

    /**
     * Receives the platform fixes on the main looper. Every method is overridden because before
     * API 30 they are all abstract on the device.
     */
    private val androidLocationListener = object : android.location.LocationListener {
        override fun onLocationChanged(location: android.location.Location) {
            onLocationUpdated(location)
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    fun initialize(context: Context) {
        // The application context keeps this singleton from holding an activity alive.
        val applicationContext = context.applicationContext
        this.context = applicationContext
        locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    fun hasLocationPermission(context: Context): Boolean {
        // Either permission is enough; coarse alone still lets the network provider report.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean {
        // Uses the passed context's own LocationManager, so it works before initialize.
        return enabledProviders(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isNotEmpty()
    }

    fun requestLocationPermission(activity: Activity) {
        // The answer arrives in the activity's onRequestPermissionsResult under request code 201.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_CODE_LOCATION_PERMISSION
        )
    }

    fun requestLocationEnabling(activity: Activity) {
        // Only opens the system settings screen; the caller has to check isLocationEnabled again
        // when the user returns.
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    fun registerLocationListener(listener: LocationListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterLocationListener(listener: LocationListener) {
        listeners.remove(listener)
    }

    @SuppressLint("MissingPermission")
    fun startRequestingLocationUpdates() {
        val manager = permittedManager() ?: return
        // Providers that are off at this moment get no request; calling again after enabling them
        // adds them. The same listener object is reused each time, so a repeated call replaces a
        // provider's registration rather than doubling it.
        for (provider in enabledProviders(manager)) {
            manager.requestLocationUpdates(
                provider,
                MIN_UPDATE_TIME_MS,
                MIN_UPDATE_DISTANCE_M,
                androidLocationListener,
                Looper.getMainLooper()
            )
        }
    }

    fun stopRequestingLocationUpdates() {
        // One call removes every provider's updates, because all of them share the single listener
        // object.
        locationManager?.removeUpdates(androidLocationListener)
    }

    /**
     * Hands the newest last known fix of the enabled providers to the listeners, if there is one.
     */
    @SuppressLint("MissingPermission")
    fun requestLastKnownLocation() {
        val manager = permittedManager() ?: return
        val newest = enabledProviders(manager)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (newest != null) {
            onLocationUpdated(newest)
        }
    }

    /**
     * The LocationManager once initialize has run and a location permission is granted, else null.
     */
    private fun permittedManager(): LocationManager? {
        val context = context ?: return null
        // The permission is checked on every call, since it can be revoked while the app runs.
        return locationManager?.takeIf { hasLocationPermission(context) }
    }

    private fun enabledProviders(manager: LocationManager): List<String> {
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
    }

    private fun onLocationUpdated(androidLocation: android.location.Location) {
        val location = Location(androidLocation.latitude, androidLocation.longitude)
        // Iterating a copy lets a listener unregister itself inside its callback. Only latitude
        // and longitude are carried over; accuracy, altitude and time are dropped.
        for (listener in ArrayList(listeners)) {
            listener.onLocationUpdated(this, location)
        }
    }
}

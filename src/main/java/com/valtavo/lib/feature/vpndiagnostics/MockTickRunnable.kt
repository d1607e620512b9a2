package com.valtavo.lib.feature.vpndiagnostics

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import vpn.kazakhstan_tap2free.R
import kotlin.random.Random

/**
 * One tick of the GPS mock: pushes the fragment's location to each registered test provider and
 * runs again a second later, until endTimeMs; then it stops the mock. "Realistic" adds a drift of
 * up to about 5 m.
 */
internal class MockTickRunnable(
    private val fragment: GpsMockFragment,
    private val locationManager: LocationManager
) : Runnable {

    override fun run() {
        with(fragment) {
            if (SystemClock.elapsedRealtime() >= endTimeMs) {
                stopMocking(R.string.gps_mock_status_stopped)
                return
            }
            var latitude = lat
            var longitude = lng
            if (checkboxRealistic.isChecked) {
                latitude = (latitude + Random.nextDouble(-0.00005, 0.00005)).coerceIn(-90.0, 90.0)
                longitude = (longitude + Random.nextDouble(-0.00005, 0.00005)).coerceIn(-180.0, 180.0)
            }
            try {
                for (provider in mockProviders) {
                    val location = Location(provider)
                    location.latitude = latitude
                    location.longitude = longitude
                    location.accuracy = 3f
                    location.time = System.currentTimeMillis()
                    location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    locationManager.setTestProviderLocation(provider, location)
                }
            } catch (e: Exception) {
                // The provider went away or this app is no longer the mock location app.
                stopMocking(R.string.gps_mock_error_provider)
                return
            }
            tvCurrent.text = getString(R.string.gps_mock_current_format, latitude, longitude)
            handler.postDelayed(this@MockTickRunnable, 1000)
        }
    }
}

/*
 * Handles the GPS mock screen's buttons, with action choosing one of five behaviours: open the
 * entered point in a map app, start mocking, stop mocking, open developer settings, or toggle the
 * instructions panel. Starting saves the form to shared preferences, then checks in turn location
 * permission, the mock-location setting, coordinate and duration ranges, and a usable test
 * provider. It returns with a toast at the first failure. On success it sets lat, lng, endTimeMs
 * and tick on the fragment and posts a MockTickRunnable to the fragment's handler, which carries
 * the run from there.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import vpn.kazakhstan_tap2free.R

/**
 * Click dispatcher for the buttons of [GpsMockFragment], selected by [action].
 */
internal class GpsMockClickListener(
    private val fragment: GpsMockFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        with(fragment) {
            when (action) {
                0 -> {
                    // Unparsable input falls back to fixed default coordinates, so the map button
                    // still opens a point.
                    val lat = etLat.text.toString().trim().toDoubleOrNull() ?: 50.4501
                    val lng = etLng.text.toString().trim().toDoubleOrNull() ?: 30.5234
                    val title = getString(R.string.diagnostics_gps_mock_title)
                    // The geo URI gives the point both as the location and as a labelled query;
                    // the title is URL-encoded so spaces or symbols cannot break the query.
                    val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng(${Uri.encode(title)})")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        showResourceToast(requireActivity(), R.string.gps_mock_map_intent_missing)
                    }
                }

                1 -> {
                    // Form values are saved before validation, so rejected input is still stored;
                    // a non-numeric duration is stored as 60.
                    fragment.requireContext()
                        .getSharedPreferences("gps_mock_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("lat", etLat.text?.toString()?.trim() ?: "")
                        .putString("lng", etLng.text?.toString()?.trim() ?: "")
                        .putInt("duration", etDuration.text.toString().toIntOrNull() ?: 60)
                        .putBoolean("realistic", checkboxRealistic.isChecked)
                        .apply()

                    // Without permission the request is launched and this click ends; it does not
                    // wait for the user's answer.
                    if (!hasLocationPermission()) {
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                        showResourceToast(requireActivity(), R.string.gps_mock_error_permission_location)
                        return
                    }

                    if (!isMockLocationAllowed()) {
                        tvStatus.text = getString(R.string.gps_mock_error_mock_not_allowed)
                        showResourceToast(requireActivity(), R.string.gps_mock_error_mock_not_allowed)
                        return
                    }

                    val latVal = etLat.text.toString().trim().toDoubleOrNull()
                    val lngVal = etLng.text.toString().trim().toDoubleOrNull()
                    // Ranges are inclusive: latitude 90.0 and longitude -180.0 pass, while 90.0001
                    // or an empty field is rejected.
                    if (latVal == null || lngVal == null || latVal !in -90.0..90.0 || lngVal !in -180.0..180.0) {
                        showResourceToast(requireActivity(), R.string.gps_mock_error_invalid_coords)
                        return
                    }
                    val durationSeconds = etDuration.text.toString().trim().toIntOrNull()
                    // Duration must be 1 to 86400 seconds (24 × 60 × 60); 0 or 86401 is rejected.
                    if (durationSeconds == null || durationSeconds < 1 || durationSeconds > 24 * 60 * 60) {
                        showResourceToast(requireActivity(), R.string.gps_mock_error_invalid_duration)
                        return
                    }

                    val locationManager = requireContext().getSystemService(LocationManager::class.java) ?: run {
                        showResourceToast(requireActivity(), R.string.gps_mock_error_provider)
                        return
                    }

                    // Providers from an earlier run are cleared, so mockProviders ends up holding
                    // only the one registered now.
                    mockProviders.clear()
                    var ok = false
                    // Uses the first provider that can be registered as a test provider.
                    for (provider in listOf("gps", "network", "vpn_lib_mock")) {
                        try {
                            // An IllegalArgumentException from addTestProvider is ignored so that
                            // a name already registered as a test provider can still be enabled.
                            // Any other failure, including from setTestProviderEnabled, moves on
                            // to the next name.
                            try {
                                locationManager.addTestProvider(
                                    provider,
                                    false,
                                    false,
                                    false,
                                    false,
                                    false,
                                    true,
                                    true,
                                    Criteria.POWER_LOW,
                                    Criteria.ACCURACY_FINE
                                )
                            } catch (e: IllegalArgumentException) {
                            }
                            locationManager.setTestProviderEnabled(provider, true)
                        } catch (e: Exception) {
                            Log.e("GpsMockFragment", "enableTestProviderLikeNavigationSample($provider)", e)
                            continue
                        }
                        mockProviders.add(provider)
                        ok = true
                        break
                    }
                    if (!ok) {
                        Log.e("GpsMockFragment", "ensureMockProviders: none registered")
                        showResourceToast(requireActivity(), R.string.gps_mock_error_provider)
                        return
                    }

                    lat = latVal
                    lng = lngVal
                    // elapsedRealtime is unaffected by wall-clock changes. For example, 90 seconds
                    // gives now + 90000 ms, with the product computed as a Long to match the clock
                    // value.
                    endTimeMs = SystemClock.elapsedRealtime() + durationSeconds * 1000L
                    // Any earlier tick is removed from the handler before it is replaced, so the
                    // old runnable is no longer scheduled once the new one takes over.
                    tick?.let { handler.removeCallbacks(it) }
                    tick = MockTickRunnable(fragment, locationManager)
                    btnStart.isEnabled = false
                    btnStop.isEnabled = true
                    tvStatus.text = getString(
                        R.string.gps_mock_status_running,
                        getString(R.string.gps_mock_current_format, lat, lng),
                        durationSeconds
                    )
                    // The first tick runs on the handler's next loop, after the button and status
                    // updates above.
                    handler.post(tick!!)
                }

                2 -> {
                    stopMocking(R.string.gps_mock_status_stopped)
                }

                3 -> {
                    try {
                        // Developer settings may not open on some devices, so the general settings
                        // screen is tried next; if that also fails, the click does nothing.
                        startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        try {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        } catch (e: Exception) {
                        }
                    }
                }

                else -> {
                    // Visibility and the button label both follow the flipped flag, so the two
                    // stay in step.
                    instructionsVisible = !instructionsVisible
                    tvInstructions.visibility = if (instructionsVisible) View.VISIBLE else View.GONE
                    btnInstructions.text = getString(
                        if (instructionsVisible) R.string.diagnostics_hide_details else R.string.diagnostics_details_button
                    )
                }
            }
        }
    }
}

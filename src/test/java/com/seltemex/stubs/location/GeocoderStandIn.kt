/*
 * Stand-in for the phone's geocoder (android.location.Geocoder), which on a phone asks a location
 * service on the network for the place at a coordinate. It knows a few places and answers for a
 * coordinate within about a kilometre of one; elsewhere it finds nothing, as the service does at
 * sea. A test names it in @Config(shadows = ...).
 */
package com.seltemex.stubs.location

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale
import kotlin.math.abs

@Implements(Geocoder::class)
class GeocoderStandIn {

    /** A place: its coordinate and the city, region and country the service names. */
    class Place(val latitude: Double, val longitude: Double, val city: String, val region: String, val country: String)

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        PLACES.filter { abs(it.latitude - latitude) < 0.01 && abs(it.longitude - longitude) < 0.01 }
            .take(maxResults)
            .map { place ->
                Address(Locale.US).apply {
                    this.latitude = place.latitude
                    this.longitude = place.longitude
                    locality = place.city
                    adminArea = place.region
                    countryName = place.country
                }
            }

    companion object {
        val PLACES = listOf(
            Place(48.8584, 2.2945, "Paris", "Île-de-France", "France"),
            Place(40.6892, -74.0445, "New York", "New York", "United States")
        )
    }
}

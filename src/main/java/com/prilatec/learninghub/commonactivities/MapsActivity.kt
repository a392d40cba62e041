/*
 * Shows one location on a Google map, under a brand-coloured toolbar with a back arrow. onCreate
 * reads the coordinates and address text from the intent extras, then asks the map fragment for
 * its map asynchronously. When the map is ready, onMapReady centres the camera on that point and
 * adds a marker drawn from a vector drawable. The extras are read before getMapAsync is called
 * because onMapReady depends on them.
 */
package com.prilatec.learninghub.commonactivities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapsActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var map: GoogleMap
    private var coordinates: LatLng? = null
    private var addressDetails: String? = null

    /**
     * Map markers need a bitmap, so the vector drawable is drawn at its intrinsic size onto an
     * ARGB_8888 bitmap of the same size. The call throws if the resource gives no drawable.
     */
    private fun createMarkerIcon(context: Context, vectorResId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, vectorResId)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap =
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun setupToolbar() {
        window.statusBarColor = SharedPreferenceUtil.getBrandColor()
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        (findViewById<View>(R.id.toolbar) as Toolbar).setBackgroundColor(getBrandColor())
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = "Session Location"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        setupToolbar()

        // Throws if the activity is started without extras. A missing co_ordinates extra leaves
        // coordinates null, and onMapReady then fails at the marker's !!.
        val bundle = intent.extras!!
        coordinates = bundle.getParcelable("co_ordinates")
        addressDetails = bundle.getString("address_details")

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)
        (mapFragment as SupportMapFragment?)!!.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        // Clearing first removes any earlier markers, so at most one marker shows even if the
        // callback runs again.
        map.clear()
        // Zoom level 15 frames the point at about street level.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 15f))
        val marker = MarkerOptions()
        map.addMarker(
            marker.position(coordinates!!)
                .title(addressDetails)
                .icon(createMarkerIcon(this, R.drawable.ic_marker))
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {  // appbar back arrow
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        // The super result is returned even after the home item has been handled, so the event is
        // not reported as consumed here.
        return super.onOptionsItemSelected(item)
    }
}

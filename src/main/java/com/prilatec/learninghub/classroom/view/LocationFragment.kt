/*
 * Shows a training session's location inside SessionDetailActivity, which it casts its host to. It
 * reads everything from that host: the coordinates, address, directions, accommodation, other info
 * and location photos. onViewCreated first asks the child map fragment for its GoogleMap, which
 * arrives later through a callback, and then fills the text sections and photo list right away.
 * The callback places a marker at the session point. Tapping the map opens MapsActivity when
 * online, or shows a host message when offline. Empty optional sections are hidden.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LocationImageAdapter
import com.prilatec.learninghub.commonactivities.MapsActivity
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class LocationFragment : Fragment() {

    /**
     * Label texts looked up by key: functionality_not_available, direction_to_location,
     * suggested_accommodation and other_info. Filled once, when the fragment object is
     * constructed.
     */
    var labelMap: HashMap<String, String> = Utils.getLabelMap(activity)

    private fun initMap() {
        val supportMapFragment =
            childFragmentManager.findFragmentById(R.id.mapsViewFragment) as SupportMapFragment
        // getMapAsync returns at once, and showLocationOnMap runs later on the main thread. The
        // map fragment must exist in fragment_location under mapsViewFragment, or the cast fails.
        supportMapFragment.getMapAsync(OnMapReadyCallback { showLocationOnMap(it) })
    }

    private fun showLocationOnMap(googleMap: GoogleMap) {
        // The map may become ready after the view is destroyed, and requireView below would then
        // throw IllegalStateException.
        if (view == null) return
        googleMap?.apply {
            mapType = GoogleMap.MAP_TYPE_NORMAL
            clear() // remove old markers
        }
        // If sessionDetail or either coordinate is null, the else branch hides the whole map
        // layout and no click listener is set.
        val lattitude =
            (activity as SessionDetailActivity).sessionDetail?.lattitude?.toDouble()
        val longitude =
            (activity as SessionDetailActivity).sessionDetail?.longitude?.toDouble()
        if (lattitude != null && longitude != null) {
            requireView().findViewById<LinearLayout>(R.id.mapLayout).visibility = View.VISIBLE
            val latLng = LatLng(lattitude, longitude)
            // Zoom 15 centres the camera on the session point at street level.
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    15f
                )
            )

            googleMap.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title("put address here")
                    .icon(
                        createMarkerIcon(
                            requireActivity(),
                            R.drawable.ic_marker
                        )
                    )
            )
            // The click listener is attached only when a marker exists. It passes the session
            // coordinates, wherever the tap lands.
            googleMap.setOnMapClickListener {
                onMapClicked(latLng)
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.mapLayout).visibility = View.GONE
        }
    }

    /**
     * Turns a drawable resource into a marker icon by drawing it onto a canvas over an ARGB bitmap
     * at its intrinsic size. For example, a 48x48 drawable gives a 48x48 bitmap. A drawable with
     * no intrinsic size reports -1, which createBitmap rejects.
     */
    private fun createMarkerIcon(context: Context, vectorResId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, vectorResId)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    // Opens MapsActivity at the session point it is given, or shows a message when offline
    private fun onMapClicked(latLng: LatLng) {
        // Checking activity first keeps requireActivity from throwing when the fragment is
        // detached at tap time.
        if(activity!=null && isInternetAvailable(requireActivity())) {
            val intent = Intent(
                requireActivity(),
                MapsActivity::class.java
            )
            // LatLng is Parcelable, so it travels as a parcel extra, and MapsActivity must read
            // the same "co_ordinates" key.
            intent.putExtra(
                "co_ordinates",
                latLng
            )
            startActivity(intent)
            // Called right after startActivity, so the fade pair replaces the default transition
            // for this launch.
            requireActivity().overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out
            )
        }else{
            (requireActivity() as SessionDetailActivity).showMessage(labelMap["functionality_not_available"]!!)
        }

    }

    private fun populateViews() {
        // This label is fixed text, unlike the other labels, which come from labelMap.
        requireView().findViewById<TextView>(R.id.txtAddressLabel).text = "Address :\n"
        val addressView = requireView().findViewById<TextView>(R.id.txtAddress)
        addressView.text = (activity as SessionDetailActivity).sessionDetail?.address

        val direction = (activity as SessionDetailActivity).sessionDetail?.direction
        // isNullOrBlank also treats whitespace-only text as empty, so a direction of "  " hides
        // directionLayout.
        if (!direction.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.txtDirectionToLocationLabel).text =
                labelMap["direction_to_location"]
            val directionToLocationView =
                requireView().findViewById<TextView>(R.id.txtDirectionToLocation)
            // The field holds HTML. Legacy mode puts two newlines between block elements such as
            // paragraphs.
            directionToLocationView.text = HtmlCompat.fromHtml(
                (activity as SessionDetailActivity).sessionDetail?.direction!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.directionLayout).visibility = View.GONE
        }

        val accommodation = (activity as SessionDetailActivity).sessionDetail?.accommodation
        if (!accommodation.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.txtAccommodationLabel).text =
                labelMap["suggested_accommodation"]
            val accommodationView =
                requireView().findViewById<TextView>(R.id.txtAccommodation)
            // The blank check above means the ?: "" fallback is reached only if sessionDetail
            // changed in between.
            accommodationView.text = HtmlCompat.fromHtml(
                (activity as SessionDetailActivity).sessionDetail?.accommodation ?: "",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }else{
            requireView().findViewById<RelativeLayout>(R.id.accommodationLayout).visibility = View.GONE
        }

        val locationInfo =
            (activity as SessionDetailActivity).sessionDetail?.locationInfo
        if (!locationInfo.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.otherInformationTextLabel).text =
                labelMap["other_info"]
            val otherInformationView =
                requireView().findViewById<TextView>(R.id.otherInformationTextView)
            otherInformationView.text = HtmlCompat.fromHtml(
                (activity as SessionDetailActivity).sessionDetail?.locationInfo!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            // Only this section is set to VISIBLE explicitly, which sets it back if the layout had
            // it hidden.
            requireView().findViewById<RelativeLayout>(R.id.otherInformationLayout).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.otherInformationLayout).visibility = View.GONE
        }

        // The list is vertical and not reversed. Nested scrolling is off, so the list does not run
        // its own nested-scroll handling with the page around it.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos).isNestedScrollingEnabled =
            false
        // The adapter gets the host's locationList as it is when the view is created.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos).adapter =
            LocationImageAdapter(
                (activity as SessionDetailActivity).locationList,

                requireActivity()
            )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initMap only starts the asynchronous map request, so populateViews always fills the text
        // before the marker appears.
        initMap()
        populateViews()
    }
}

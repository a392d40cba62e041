/*
 * Shows the location part of a course session's detail screen: the address, up to three optional
 * HTML sections (directions, accommodation, other information), a vertical list of location
 * photos, and a map with a marker for the session. All data is read from the hosting
 * MyCoursesSessionDetailActivity, through its sessionDetail and locationList, so the fragment only
 * works inside that activity. onViewCreated either hides the map or starts initMap, then always
 * calls bindSessionDetails. Section labels and the offline message come from labelMap.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LocationImageAdapter
import com.prilatec.learninghub.commonactivities.MapsActivity
import com.prilatec.learninghub.components.PicassoImageGetter
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.fragment_location_session_detail.view.*

class CourseClassroomLocationFragment : Fragment() {

    // Fills the text sections and photo list from the activity's sessionDetail and wires the
    // show/hide buttons; it touches the view through requireView(), so it must run after the view
    // exists.
    private fun bindSessionDetails() {
        requireView().txtAddressLabel.text = "Address :\n"
        requireView().txtAddress.text = (activity as MyCoursesSessionDetailActivity).sessionDetail?.address


        // The same getter, built on txtDirectionToLocation, is passed to all three fromHtml calls
        // below for images inside the HTML.
        val imageGetter = PicassoImageGetter(requireView().txtDirectionToLocation)

        // isNullOrBlank already returns a non-null Boolean, so the elvis never applies; the branch
        // runs only when direction has non-whitespace text, which also makes the later !! on it
        // non-null. Example: direction "  " is blank, so directionLayout is hidden.
        if (!((activity as MyCoursesSessionDetailActivity).sessionDetail?.direction.isNullOrBlank() ?: false)) {
            requireView().txtDirectionToLocationLabel.text = labelMap["direction_to_location"]
            Log.e("direction", (activity as MyCoursesSessionDetailActivity).sessionDetail?.direction!!)

            // Legacy mode parses the stored HTML into styled text, and LinkMovementMethod below
            // makes its links tappable.
            requireView().txtDirectionToLocation.text = HtmlCompat.fromHtml(
                (activity as MyCoursesSessionDetailActivity).sessionDetail?.direction!!,
                HtmlCompat.FROM_HTML_MODE_LEGACY,
                imageGetter, null

            )
            requireView().txtDirectionToLocation.movementMethod = LinkMovementMethod.getInstance()

            requireView().directionLayout.visibility = View.VISIBLE
        } else {
            requireView().directionLayout.visibility = View.GONE
        }


        // Same test as directions; on blank text the whole accommodation block is hidden.
        if (!((activity as MyCoursesSessionDetailActivity).sessionDetail?.accommodation.isNullOrBlank() ?: false)) {
            requireView().txtAccommodationLabel.text = labelMap["suggested_accommodation"]
            Log.e("accomodation", (activity as MyCoursesSessionDetailActivity).sessionDetail?.accommodation!!)
            requireView().txtAccommodation.text = HtmlCompat.fromHtml((activity as MyCoursesSessionDetailActivity).sessionDetail?.accommodation!!, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
            requireView().txtAccommodation.movementMethod = LinkMovementMethod.getInstance()
        } else {
            requireView().accommodationLayout.visibility = View.GONE
        }

        // Same pattern again for other information; this branch also sets its layout visible
        // explicitly.
        if (!((activity as MyCoursesSessionDetailActivity).sessionDetail?.locationInfo.isNullOrBlank() ?: false)) {
            requireView().otherInformationTextLabel.text = labelMap["other_info"]
            Log.e("information", (activity as MyCoursesSessionDetailActivity).sessionDetail?.locationInfo!!)
            requireView().otherInformationTextView.text = HtmlCompat.fromHtml((activity as MyCoursesSessionDetailActivity).sessionDetail?.locationInfo!!, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
            requireView().otherInformationTextView.movementMethod = LinkMovementMethod.getInstance()
            requireView().otherInformationLayout.visibility = View.VISIBLE
        } else {
            requireView().otherInformationLayout.visibility = View.GONE
        }

        requireView().recyclerViewLocationPhotos.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().recyclerViewLocationPhotos.isNestedScrollingEnabled = false
        // The photos come from the activity's locationList rather than from sessionDetail.
        requireView().recyclerViewLocationPhotos.adapter = LocationImageAdapter((activity as MyCoursesSessionDetailActivity).locationList, requireActivity())

        // Each section has a hide and a show button; a click toggles the section's text and swaps
        // the buttons, so exactly one of the pair is visible afterwards.
        requireView().directionHide.setOnClickListener {
            requireView().txtDirectionToLocation.visibility = View.GONE
            requireView().directionShow.visibility = View.VISIBLE
            requireView().directionHide.visibility = View.GONE
        }

        requireView().directionShow.setOnClickListener {
            requireView().txtDirectionToLocation.visibility = View.VISIBLE
            requireView().directionShow.visibility = View.GONE
            requireView().directionHide.visibility = View.VISIBLE
        }

        requireView().accommodationHide.setOnClickListener {
            requireView().txtAccommodation.visibility = View.GONE
            requireView().accommodationShow.visibility = View.VISIBLE
            requireView().accommodationHide.visibility = View.GONE
        }

        requireView().accommodationShow.setOnClickListener {
            requireView().txtAccommodation.visibility = View.VISIBLE
            requireView().accommodationShow.visibility = View.GONE
            requireView().accommodationHide.visibility = View.VISIBLE
        }

        requireView().otherInformationHide.setOnClickListener {
            requireView().otherInformationTextView.visibility = View.GONE
            requireView().otherInformationShow.visibility = View.VISIBLE
            requireView().otherInformationHide.visibility = View.GONE
        }

        requireView().otherInformationShow.setOnClickListener {
            requireView().otherInformationTextView.visibility = View.VISIBLE
            requireView().otherInformationShow.visibility = View.GONE
            requireView().otherInformationHide.visibility = View.VISIBLE
        }


    }

    // Rasterises a drawable resource into an ARGB_8888 bitmap at its intrinsic size, because the
    // marker icon must be built from a bitmap. The !! throws if the resource cannot be loaded, and
    // Bitmap.createBitmap throws if the intrinsic width or height is not positive.
    private fun createMarkerIcon(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    // Fetches the child SupportMapFragment and sets up the map once it is ready; getMapAsync calls
    // back later, so the callback first returns if the fragment's view no longer exists.
    private fun initMap() {

        (childFragmentManager.findFragmentById(R.id.mapsViewFragment) as SupportMapFragment).getMapAsync { googleMap ->
            if (view == null) return@getMapAsync
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL

            // Clears any existing markers so another call does not stack a second marker.
            googleMap.clear()

            // Each coordinate is null when sessionDetail or that field is null.
            val lat = (activity as MyCoursesSessionDetailActivity).sessionDetail?.lattitude?.toDouble()
            val lng = (activity as MyCoursesSessionDetailActivity).sessionDetail?.longitude?.toDouble()

            // The map shows only when both coordinates are present; a latitude with a null
            // longitude hides mapLayout.
            if (lat != null && lng != null) {
                requireView().mapLayout.visibility = View.VISIBLE
                // Centres the camera on the session at zoom level 15.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))

                val markerOptions = MarkerOptions()
                markerOptions.position(LatLng(lat, lng))
                markerOptions.title("put address here")
                // Uses the bitmap from createMarkerIcon so the marker shows ic_marker instead of
                // the default pin.
                markerOptions.icon(createMarkerIcon(requireActivity(), R.drawable.ic_marker))
                googleMap.addMarker(markerOptions)

                // A tap anywhere on the map opens MapsActivity at the session location.
                googleMap.setOnMapClickListener {
                    // The check is true only when the fragment is still attached and
                    // isInternetAvailable reports a connection; otherwise the activity shows the
                    // localized "functionality not available" message.
                    if (activity?.let { currentActivity -> isInternetAvailable(currentActivity) } == true) {
                        val mapIntent = Intent(requireActivity(), MapsActivity::class.java)
                        // LatLng is Parcelable, so it travels as an extra, together with the
                        // address.
                        mapIntent.putExtra("co_ordinates", LatLng(lat, lng))
                        mapIntent.putExtra("address_details", (activity as MyCoursesSessionDetailActivity).sessionDetail?.address)
                        startActivity(mapIntent)
                        // Swaps the default activity transition for a fade in and fade out.
                        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } else {
                        (requireActivity() as MyCoursesSessionDetailActivity).showMessage(labelMap["functionality_not_available"]!!)
                    }
                }

            } else {
                requireView().mapLayout.visibility = View.GONE
            }
        }
    }

    // Label lookup table, built once when the fragment is constructed; each lookup returns null
    // when a key is absent.
    var labelMap: HashMap<String, String> = Utils.getLabelMap(activity)

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_location_session_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the latitude is tested here; initMap checks both coordinates again, and a latitude
        // that is present with a null longitude ends up hiding the map there.
        if ((activity as MyCoursesSessionDetailActivity).sessionDetail?.lattitude.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.mapLayout)?.visibility = View.GONE
        } else {
            initMap()
        }
        // Runs straight after starting the map setup; the map callback comes later, so the text
        // sections are filled before the marker appears.
        bindSessionDetails()
    }

}

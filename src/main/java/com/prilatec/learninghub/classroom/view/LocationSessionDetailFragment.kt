/*
 * Shows a session's location details inside its host activity: address, directions, suggested
 * accommodation and other information, each rendered from HTML, plus a list of location photos and
 * a map with a marker at the session's coordinates. All data is read from the host
 * `CatalogSessionDetailActivity` through its `sessionDetail` and `locationList`, so the fragment
 * only works inside that activity. Once the view exists, `onViewCreated` asks for the map
 * asynchronously and then fills in the text fields. The map is configured later in the
 * `getMapAsync` callback. Each text section has a pair of hide/show icons that collapse or expand
 * its body.
 */
package com.prilatec.learninghub.classroom.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Every data read casts `activity` to `CatalogSessionDetailActivity`, so attaching this fragment
 * to any other activity fails with a ClassCastException.
 */
class LocationSessionDetailFragment : Fragment() {
    /**
     * This initializer runs when the fragment is constructed, before it is attached, so `activity`
     * is still null at that point. Lookups below use keys such as "direction_to_location" and
     * "functionality_not_available".
     */
    var labelMap = Utils.getLabelMap(activity)
    /**
     * Needs the inflated view, since `requireView()` throws before `onCreateView` returns. A
     * section whose source string is null or blank has its whole layout set to GONE instead of
     * showing an empty label.
     */
    private fun populateDetails() {
        requireView().findViewById<TextView>(R.id.txtAddressLabel).text ="Address :" + "\n"

        requireView().findViewById<TextView>(R.id.txtAddress).text = (activity  as CatalogSessionDetailActivity)?.sessionDetail?.address
        var directionToLocation = (activity as CatalogSessionDetailActivity)?.sessionDetail?.direction
        // The blank check is what makes the `!!` on `direction` below safe to reach, because a
        // null direction takes the else branch.
        if (!directionToLocation.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.txtDirectionToLocationLabel).text =
                labelMap.get("direction_to_location")
            requireView().findViewById<TextView>(R.id.txtDirectionToLocation).text =
                HtmlCompat.fromHtml(
                    (activity as CatalogSessionDetailActivity)?.sessionDetail?.direction!!,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.directionLayout).visibility = View.GONE
        }
        var accommodation = (activity as CatalogSessionDetailActivity)?.sessionDetail?.accommodation
        if (!accommodation.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.txtAccommodationLabel).text =
                labelMap.get("suggested_accommodation")
            requireView().findViewById<TextView>(R.id.txtAccommodation).text = HtmlCompat.fromHtml(
                (activity as CatalogSessionDetailActivity)?.sessionDetail?.accommodation ?: "",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.accommodationLayout).visibility =
                View.GONE
        }
        // Unlike the two sections above, this one also sets its layout VISIBLE explicitly when it
        // has text, so the layout's default visibility doesn't decide the result.
        var sessionInfo = (activity as CatalogSessionDetailActivity)?.sessionDetail?.locationInfo
        if (!sessionInfo.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.otherInformationTextLabel).text =
                labelMap.get("other_info")
            requireView().findViewById<TextView>(R.id.otherInformationTextView).text =
                HtmlCompat.fromHtml(
                    (activity as CatalogSessionDetailActivity)?.sessionDetail?.locationInfo!!,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            requireView().findViewById<RelativeLayout>(R.id.otherInformationLayout).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.otherInformationLayout).visibility =
                View.GONE
        }

        // The photo list is laid out vertically, and nested scrolling is turned off so the list
        // doesn't scroll on its own inside an enclosing scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos)
            .setNestedScrollingEnabled(false)
        // Uses a plain cast rather than a safe call, so a wrong host activity throws here.
        // `locationList` is passed to the adapter as it is.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocationPhotos).adapter =
            LocationImageAdapter(
                (activity as CatalogSessionDetailActivity).locationList,
                requireActivity()
            )

        // Each section has one hide icon and one show icon. The handlers below swap which of the
        // two is visible, so after any click only one icon of the pair is showing.
        requireView().findViewById<ImageView>(R.id.directionHide).setOnClickListener {
            hideDirection(this, it)
        }
        requireView().findViewById<ImageView>(R.id.directionShow).setOnClickListener {
            showDirection(this, it)
        }
        requireView().findViewById<ImageView>(R.id.accommodationHide).setOnClickListener {
            hideAccommodation(this, it)
        }
        requireView().findViewById<ImageView>(R.id.accommodationShow).setOnClickListener {
            showAccommodation(this, it)
        }
        requireView().findViewById<ImageView>(R.id.otherInformationHide).setOnClickListener {
            hideOtherInformation(this, it)
        }
        requireView().findViewById<ImageView>(R.id.otherInformationShow).setOnClickListener {
            showOtherInformation(this, it)
        }

    }

    /**
     * Collapses the directions text and swaps the icons. `showDirection` reverses all three
     * visibility changes.
     */
    private fun hideDirection(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.txtDirectionToLocation).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.directionShow).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.directionHide).visibility = View.GONE
    }

    private fun showDirection(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.txtDirectionToLocation).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.directionShow).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.directionHide).visibility = View.VISIBLE
    }

    /**
     * Same pattern as the directions toggle, applied to the accommodation text and its two icons.
     */
    private fun hideAccommodation(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.txtAccommodation).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.accommodationShow).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.accommodationHide).visibility = View.GONE
    }
    private fun showAccommodation(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.txtAccommodation).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.accommodationShow).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.accommodationHide).visibility = View.VISIBLE
    }
    /**
     * Same pattern again, for the other-information text and its icons.
     */
    private fun hideOtherInformation(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.otherInformationTextView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.otherInformationShow).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.otherInformationHide).visibility = View.GONE
    }
    private fun showOtherInformation(fragment: LocationSessionDetailFragment, clickedView: View) {
        requireView().findViewById<TextView>(R.id.otherInformationTextView).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.otherInformationShow).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.otherInformationHide).visibility = View.VISIBLE
    }

    /**
     * Marker icons need a bitmap, so the drawable is painted onto an ARGB_8888 bitmap at its
     * intrinsic size. For example, a drawable whose intrinsic size is 48×48 px yields a 48×48
     * bitmap.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        // Bounds must be set before `draw()`, because a drawable with empty bounds paints nothing.
        // The `!!` fails if `getDrawable` returns null.
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Finds the map fragment nested in this fragment's layout, which is why `childFragmentManager`
     * is used. The cast throws if no `SupportMapFragment` has that id.
     */
    private fun initMap() {
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.mapsViewFragment) as SupportMapFragment
        // The callback can arrive after this fragment's view has been destroyed. The `view ==
        // null` check stops `configureMap` from calling `requireView()` and throwing in that case.
        mapFragment!!.getMapAsync { googleMap: GoogleMap ->
            if (view == null) return@getMapAsync
            configureMap(
                googleMap
            )
        }
    }

    /**
     * Resets the map to the normal type and clears earlier markers before adding the new one. If
     * either coordinate is missing, the whole map section is hidden.
     */
    private fun configureMap(googleMap: GoogleMap?) {
        googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        Log.e("maptype", "" + googleMap?.mapType)
        googleMap?.clear()
        Log.e("maptype", "" + googleMap?.mapType)
        val lati = if ((activity as CatalogSessionDetailActivity)?.sessionDetail?.lattitude.isNullOrEmpty()) null else (activity as CatalogSessionDetailActivity)?.sessionDetail?.lattitude?.toDouble()
        val  long = if ((activity as CatalogSessionDetailActivity)?.sessionDetail?.longitude.isNullOrEmpty()) null else (activity as CatalogSessionDetailActivity)?.sessionDetail?.longitude?.toDouble()

        // Both coordinates must be present for the map to be shown. A latitude without a longitude
        // still hides it.
        if(lati == null || long == null){
            requireView().findViewById<LinearLayout>(R.id.mapLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.mapLayout).visibility = View.VISIBLE
            // The camera jumps without animation to the session point at zoom 15, which is roughly
            // street level on Google Maps.
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        lati,
                        long
                    ), 15f
                )
            )
            Log.e("maptype", "" + googleMap)
            // Places a marker at the same coordinates as the camera. Its icon is the vector
            // `ic_marker`, converted by `bitmapDescriptorFromVector`.
            googleMap?.addMarker(
                MarkerOptions()
                    .position( // below line is use to add marker position.
                        LatLng(
                            lati,
                            long
                        )
                    ) // below line is use to add title to marker.
                    .title("put address here")
                    .icon(bitmapDescriptorFromVector(requireActivity(), R.drawable.ic_marker))
            )

            Log.e("maptype", "" + googleMap)
            // A tap anywhere on the map opens it at the session location.
            googleMap?.setOnMapClickListener {
                // The `activity != null` test runs first, so `requireActivity()` inside the branch
                // cannot throw. When there is no connection, a localized message is shown instead,
                // and its `!!` throws if the key is absent from `labelMap`.
                if (activity != null && activity?.let { isInternetAvailable(it) } == true) { //check for internet connection
                    val intent = Intent(requireActivity(), MapsActivity::class.java)
                    // `LatLng` is Parcelable, so it travels in the Intent. `MapsActivity` has to
                    // read it under the same "co_ordinates" key.
                    intent.putExtra("co_ordinates", LatLng(lati, long))
                    startActivity(intent)
                    // Must be called right after `startActivity` to replace the default transition
                    // with a fade.
                    requireActivity().overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                    )
                } else {
                    (requireActivity() as CatalogSessionDetailActivity).showMessage(
                        labelMap.get("functionality_not_available")!!
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager adds the returned view to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_location_session_detail, container, false)
    }

    /**
     * Both steps use `requireView()` or child fragments from the layout, so they can only run once
     * the view has been created here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMap()
        populateDetails()
    }


}

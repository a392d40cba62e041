/*
 * Shows a course module's slides as a horizontally scrolling list, with a "current/total" page
 * counter and a progress bar tinted in the brand colour. onViewCreated reads the fragment
 * arguments and wires the Previous and Next buttons. onResume reads the arguments again and calls
 * setUpSlider, which creates the view model, observes the slide data and installs a scroll
 * listener. The LiveData observer, the scroll listener and the two buttons all read and write the
 * same counters: currentSlide, page, index and countSlide. Each button reports the slide it is
 * moving to through setSliderImageStatus before it scrolls, and the buttons rely on setUpSlider
 * having already created courseDetailsViewModel during onResume.
 */
package com.prilatec.learninghub.learningobject.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.SliderConverterAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.SliderConverter
import com.prilatec.learninghub.models.Status
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class SlideConverterFragment : Fragment() {

    /**
     * Created in setUpSlider on every resume. It is shown when loading starts and hidden only
     * after a non-null result arrives.
     */
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    lateinit var courseId: String
    lateinit var moduleId: String
    lateinit var courseCompletionId: String
    lateinit var link: String
    lateinit var labelMap: HashMap<String, String>
    lateinit var gson: LaunchAssets
    private lateinit var sliderGson: SliderConverter
    /**
     * index holds the total number of slides, taken from imageCount, and countSlide is index minus
     * one. currentSlide and page are one-based and are normally kept equal.
     */
    var index: Int? = 0
    var countSlide: Int? = 0
    var currentSlide: Int? = 1
    var page: Int? = 1
    /**
     * Rebuilt on each data emission with one CarouselItem per image link. The RecyclerView adapter
     * is built from sliderGson.imageArray, not from this list.
     */
    val sliderImage: MutableList<CarouselItem> = ArrayList()

    /**
     * Every non-null emission resets the slide state, the indicator visibility, the adapter and
     * the restored bookmark. The observer is tied to viewLifecycleOwner, so it stops when the view
     * is destroyed.
     */
    private fun loadSliderConverter(courseId: String, moduleId: String, courseCompletionId: String) {
        loadingProgressBar.showProgress()
        requireView().findViewById<RecyclerView>(R.id.rvSlider).visibility = View.VISIBLE
        courseDetailsViewModel.getSliderConverterImage(courseId, moduleId, courseCompletionId)
            .observe(this@SlideConverterFragment.viewLifecycleOwner, Observer { moduleDetails ->
                if (moduleDetails != null) {
                    this.sliderImage.clear()
                    this.sliderGson = moduleDetails
                    // imageCount is a string here. A value that is not numeric makes toInt throw,
                    // and a null count makes index null, so the !! on the next line fails.
                    this.index = moduleDetails.modulesDetails?.imageCount?.toInt()
                    this.countSlide = index!! - 1
                    if (countSlide != 1) {
                        // For imageCount "5", index is 5 and countSlide is 4, so the loop runs
                        // from i = 1 to 5 and adds imageArray[0] through imageArray[4].
                        for (i in 1..countSlide!! + 1) {
                            this.sliderImage.add(
                                CarouselItem(
                                    this.sliderGson.imageArray!![i - 1].link.toString()
                                )
                            )
                        }
                    } else {
                        this.sliderImage.add(
                            CarouselItem(
                                this.sliderGson.imageArray!![0].link.toString()
                            )
                        )
                    }

                    // The slide-number bar is shown only when the flag is exactly "1". A null flag
                    // compares as not equal, so the counter is hidden.
                    if (sliderGson.modulesDetails?.sildeNumberBar
                            .equals("1")) {
                        requireView().findViewById<TextView>(R.id.txtPageCount)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.txtPageCount)
                            .visibility = View.GONE
                    }

                    if (sliderGson.modulesDetails?.progressBar
                            .equals("1")) {
                        requireView().findViewById<ProgressBar>(R.id.progressbar)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progressbar)
                            .visibility = View.GONE
                    }

                    requireView().findViewById<RecyclerView>(R.id.rvSlider).layoutManager =
                        LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
                    // The adapter gets the brand colour and the raw image array, and it is
                    // replaced with a new instance on every emission.
                    requireView().findViewById<RecyclerView>(R.id.rvSlider).adapter =
                        SliderConverterAdapter(getBrandColor(), sliderGson.imageArray!!)
                    requireView().findViewById<RecyclerView>(R.id.rvSlider).adapter!!.notifyDataSetChanged()

                    Log.e("index value", index.toString())
                    Log.e("count : ", countSlide.toString())
                    Log.e("imageLink:", sliderGson.imageArray!![0].link.toString())
                    try {
                        Log.e(
                            "current position : ",
                            sliderGson.completion?.slideBookmark.toString()
                        )
                        // A blank or missing bookmark starts at page 1. A non-zero bookmark is
                        // restored: bookmark "3" with 5 slides shows "3/5" and scrolls to position
                        // 2. A bookmark of "0" also starts at slide 1.
                        if (sliderGson.completion?.slideBookmark.isNullOrBlank()) {
                            page = 1
                            requireView().findViewById<TextView>(R.id.txtPageCount).text =
                                "$page/$index"
                        } else if (sliderGson.completion?.slideBookmark?.toInt() != 0) {
                            this.currentSlide = sliderGson.completion?.slideBookmark?.toInt()
                            this.page = currentSlide!!
                            requireView().findViewById<TextView>(R.id.txtPageCount).text =
                                "$currentSlide/$index"
                            Log.e(
                                "txtPageCount : ",
                                "$currentSlide/$index"
                            )
                            requireView().findViewById<RecyclerView>(R.id.rvSlider).layoutManager?.scrollToPosition(
                                currentSlide!! - 1
                            )
                            requireView().findViewById<RecyclerView>(R.id.rvSlider).adapter!!.notifyDataSetChanged()
                        } else {
                            this.currentSlide = 1
                            this.page = currentSlide!!
                            requireView().findViewById<TextView>(R.id.txtPageCount).text =
                                "$currentSlide/$index"
                        }
                    } catch (e: Exception) {
                        Log.e("current position : ", "Exception here")
                        page = 1
                        requireView().findViewById<TextView>(R.id.txtPageCount).text =
                            "$page/$index"
                    }
                    loadingProgressBar.hideProgress()
                }
            })
    }

    /**
     * Runs on every resume, so the view model and progress dialog are recreated each time. The
     * data arrives later through LiveData.
     */
    private fun setUpSlider() {
        labelMap = Utils.getLabelMap(requireActivity())
        loadingProgressBar = LoadingProgressBar(requireActivity())
        courseDetailsViewModel =
            ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        loadSliderConverter(courseId, moduleId, courseCompletionId)
        // Draws the progress with whatever page and index hold before the new data arrives.
        updateProgress(page!!.toString(), index!!)
        // Removing old listeners first stops a new listener from being added on top of the
        // previous ones at each resume.
        requireView().findViewById<RecyclerView>(R.id.rvSlider).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rvSlider)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // findFirstVisibleItemPosition is zero-based, so one is added to get the slide
                    // number. Every scroll event, including the programmatic scrolls from the
                    // buttons, overwrites currentSlide and page.
                    val currentPosition = getCurrentPosition(requireView().findViewById<RecyclerView>(R.id.rvSlider)) + 1
                    currentSlide = currentPosition
                    page = currentPosition
                    requireView().findViewById<TextView>(R.id.txtPageCount).text = "$currentPosition/$index"
                    updateProgress(currentPosition.toString(), index!!)
                }
            })
    }


    /**
     * Casts the layout manager to LinearLayoutManager. The list sets that type when data loads.
     */
    fun getCurrentPosition(recyclerView: RecyclerView?): Int {
        return (recyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    /**
     * Argument keys come from string resources. When a key is absent, its lateinit field is left
     * unassigned, and a later read of that field throws.
     */
    private fun readArguments() {
        requireArguments().get(getString(R.string.courseId))?.let {
            courseId = it as String
        }
        requireArguments().get(getString(R.string.moduleId))?.let {
            moduleId = it as String
        }
        requireArguments().get(getString(R.string.completionId))?.let {
            courseCompletionId = it as String
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_slide_converter, container, false)
    }

    override fun onResume() {
        super.onResume()

        readArguments()
        setUpSlider()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        // Only moves back from slide 2 or later. It sends currentSlide - 2, which
        // setSliderImageStatus turns into the number of the slide being moved to, then decrements
        // both counters.
        requireView().findViewById<ImageView>(R.id.imgPrevious).setOnClickListener {
            if (currentSlide!! > 1) {
                Log.e("currentSlide", currentSlide.toString())
                setSliderImageStatus(this.courseId, this.moduleId, (currentSlide!!-2).toString())

                this.currentSlide = this.currentSlide!! - 1
                this.page = this.page!! - 1

                // The scroll target is the zero-based position of the new currentSlide.
                requireView().findViewById<RecyclerView>(R.id.rvSlider).layoutManager?.scrollToPosition(currentSlide!! - 1)
                requireView().findViewById<RecyclerView>(R.id.rvSlider).adapter!!.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.txtPageCount).text =
                    "$page/$index"
                updateProgress(page!!.toString(), index!!)
            }
        }

        requireView().findViewById<ImageView>(R.id.imgNext).setOnClickListener {
            // Advancing is allowed while currentSlide is at most countSlide. With 5 slides, slide
            // 4 can move to 5, but slide 5 cannot move further.
            if (currentSlide!! <= countSlide!!) {
                Log.e("currentSlide", currentSlide.toString())
                // Sends the current slide number, which becomes currentSlide + 1, the slide being
                // moved to.
                setSliderImageStatus(this.courseId, this.moduleId, currentSlide!!.toString())

                this.currentSlide = this.currentSlide!! + 1
                this.page = this.page!! + 1
                requireView().findViewById<RecyclerView>(R.id.rvSlider).layoutManager?.scrollToPosition(currentSlide!! - 1)
                requireView().findViewById<RecyclerView>(R.id.rvSlider).adapter!!.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.txtPageCount).text =
                    "$page/$index"
                updateProgress(page!!.toString(), index!!)
            }
        }
    }


    /**
     * Tints the progress layer of the bar's LayerDrawable with the brand colour and sets the
     * progress to current / index * 100. For example, slide 2 of 5 gives 40.
     */
    private fun updateProgress(current: String, index: Int) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressbar)
        // This cast requires the progress bar's progressDrawable to be a LayerDrawable.
        val layerDrawable = progressBar?.progressDrawable as LayerDrawable
        val progressBarDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
        val color = SharedPreferenceUtil.getBrandColor()
        progressBarDrawable.colorFilter = PorterDuffColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
        val percent = (current.toDouble() / index) * 100
        try {
            Log.e("percentage ", percent.toString())
            progressBar.progress = percent.toInt()
        } catch (e: Exception) {
        }
    }

    /**
     * Only logs when a non-null status comes back; nothing else reacts to the result.
     */
    private fun onStatusUpdated(status: Status?) {
        if (status != null) {
            Log.e("Status updated", "line no 166")
        }
    }
    /**
     * Sends slideCount + 1 to the view model and observes the returned status. When no connection
     * is available, it shows a short toast and sends nothing. Exceptions inside the try are
     * discarded.
     */
    fun setSliderImageStatus(courseIdValue: String, moduleIdValue: String, slideCount: String) {
        // toInt runs outside the try, so a slideCount that is not numeric throws from here.
        Log.e("SlideCount :", slideCount.toInt().toString())
        try {
            if (isInternetAvailable(requireActivity())) {
                // The server receives slideCount + 1. From slide 3, Previous sends "2" and Next
                // sends "4".
                courseDetailsViewModel.setSliderImageStatus(
                    courseIdValue,
                    moduleIdValue,
                    (slideCount.toInt() + 1).toString()
                )
                    .observe(
                        this@SlideConverterFragment.viewLifecycleOwner,
                        Observer {
                            onStatusUpdated(it)
                        })
            } else {

                Toast.makeText(
                    requireActivity(),
                    "finish",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
        }
    }

}

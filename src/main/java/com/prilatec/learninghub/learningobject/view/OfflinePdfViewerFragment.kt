/*
 * Shows a PDF stored on the device in a PDFView, opened with the first page shown, vertical
 * scrolling and double-tap zoom. The file path comes from the argument whose key is the
 * R.string.link resource string, and an optional "password" argument decides which of two load
 * chains runs. If no file exists at the path, nothing is loaded and the view stays blank. A
 * PdfPasswordException from either chain shows the "please_enter_valid_password" label as a toast,
 * and other load errors show nothing.
 */
package com.prilatec.learninghub.learningobject.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.Utils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.shockwave.pdfium.PdfPasswordException
import java.io.File

class OfflinePdfViewerFragment : Fragment() {
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var courseDetailsViewModel: CourseDetailsViewModel
    lateinit var link:String

    var password=""
    /**
     * Built while the fragment is being constructed, before it has a context; onViewCreated
     * replaces it with the map read from the attached context.
     */
    var labelMap = Utils.getLabelMap(getContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offline_pdf_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingProgressBar = LoadingProgressBar(requireActivity())
        courseDetailsViewModel = ViewModelProvider.NewInstanceFactory().create(CourseDetailsViewModel::class.java)
        labelMap = Utils.getLabelMap(context)
        // Required: the cast fails when the argument is missing, and the key is the text of the
        // R.string.link resource, not the resource id.
        link = requireArguments().get(getString(R.string.link)) as String
        Log.e("link==",link)


        // Stays an empty string when no password argument is given, which selects the branch that
        // loads without a password.
        if (requireArguments().get("password") != null) {
            password = requireArguments().get("password") as String
        }
        // With no password, a protected file cannot open and reaches onError as
        // PdfPasswordException.
        if (password.length == 0) {
            // A missing file returns silently, leaving an empty viewer with no message.
            if(!File(link).exists())
                return
           requireView().findViewById<PDFView>(R.id.pdfView)
                    .fromFile(File(link))
                    .onError(object : OnErrorListener {
                        override fun onError(t: Throwable?) {
                            // Only password failures are reported to the user; other Throwables
                            // reach this listener and are ignored.
                            if (t is PdfPasswordException) {
                                val newIntent = Intent()
                                newIntent.putExtra(getString(R.string.link), link)
                                Log.e("Pdf", "password error")
                                Toast.makeText(requireActivity(),labelMap["please_enter_valid_password"].toString(),Toast.LENGTH_SHORT).show()

                            }
                        }
                    })
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .load()
        }else{
            // This branch passes the supplied password, so a wrong password raises the same
            // PdfPasswordException and the same toast.
            if(!File(link).exists())
                return
           requireView().findViewById<PDFView>(R.id.pdfView)
                    .fromFile(File(link))
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .onError(object : OnErrorListener {
                        override fun onError(t: Throwable?) {
                            if (t is PdfPasswordException) {
                                Toast.makeText(requireActivity(),labelMap["please_enter_valid_password"].toString(),Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .password(password)
                    .load()
        }


    }

}

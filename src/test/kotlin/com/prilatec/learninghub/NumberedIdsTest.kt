/*
 * Checks which sibling a view's ConstraintLayout constraint points at after a user action: the
 * catalog list's top constraint once the search box is opened, and a chat file row's name end
 * constraint before and after its size label is tapped. Each test builds real screens under
 * Robolectric, reads the constraint id from the view's layout params and resolves it with
 * findViewById inside the same parent. The assertions therefore compare view identity, not raw id
 * numbers. StandIn.freshApp and StandIn.network(true) run before each test and StandIn.settled
 * after it.
 */
package com.prilatec.learninghub

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.adapters.QueriesChatAdapter
import com.prilatec.learninghub.models.querydetails.AllComment
import com.prilatec.learninghub.navigation.views.NavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Constraints that the code sets on view ids that the first commit named by number (pinned in res/values/public.xml). */
@RunWith(RobolectricTestRunner::class)
class NumberedIdsTest {

    @Before
    fun fresh() {
        StandIn.freshApp()
        StandIn.network(true)
    }

    /** A reply that came after the test would run in the next test's setup, on this test's screens. */
    @After
    fun settle() = StandIn.settled()

    /**
     * Casts without a check, so it only works on views whose parent is a ConstraintLayout; any
     * other parent throws ClassCastException.
     */
    private val View.params get() = layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun theCatalogListMovesBelowTheOpenedSearchBox() {
        val shell = Robolectric.buildActivity(NavigationActivity::class.java, StandIn.signedIn("learner", "Learn@123")).setup().get()
        val drawer = shell.findViewById<RecyclerView>(R.id.navigationRecyclerView)
        fun rows(): List<View> {
            // measure(0, 0) passes UNSPECIFIED specs, and a 4000-pixel-tall layout lets the
            // RecyclerView bind a holder for each drawer row; rows still without a holder give
            // null and mapNotNull drops them.
            drawer.measure(0, 0); drawer.layout(0, 0, 1000, 4000)
            return (0 until drawer.adapter!!.itemCount).mapNotNull { drawer.findViewHolderForAdapterPosition(it)?.itemView }
        }
        fun catalogRow() = rows().firstOrNull { it.findViewById<android.widget.TextView>(R.id.tvNavigation).text == "Catalog" }
        // The drawer rows are polled, so the Catalog row is waited for before it is clicked.
        StandIn.runUntil("the drawer's Catalog row") { catalogRow() != null }
        catalogRow()!!.findViewById<View>(R.id.rowLayout).performClick()
        StandIn.runUntil("the catalog") { shell.findViewById<View>(R.id.txtSearch) != null }
        shell.findViewById<View>(R.id.txtSearch).performClick()
        val search = shell.findViewById<View>(R.id.layoutSearch)
        assertEquals(View.VISIBLE, search.visibility)
        val list = shell.findViewById<View>(R.id.swipeRefreshLayout)
        // topToBottom holds the id of the view the list sits under. Resolving it inside
        // rootCatalog and comparing by identity shows that the list hangs below the opened search
        // layout.
        assertSame(search, shell.findViewById<View>(R.id.rootCatalog).findViewById(list.params.topToBottom))
    }

    @Test
    fun aFileRowsNameEndsAtItsSizeLabelThenAtItsProgressBar() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two comments, from users 2 and 9. The adapter is given "9" as the third argument, so
        // position 0 is read with the admin ids and position 1 with the user ids in the loop
        // below.
        val comments = listOf("2", "9").map { from ->
            AllComment().apply { id = from.toInt(); fromUser = from; fileName = "http://127.0.0.1:9/files/notes$from.pdf"; description = "" }
        }
        val chat = RecyclerView(host).apply {
            layoutManager = LinearLayoutManager(host)
            adapter = QueriesChatAdapter(host, ArrayList(comments), "9")
        }
        host.setContentView(chat)
        // EXACTLY specs of 1080 by 4000 fix the chat's size, so both rows are bound and
        // findViewHolderForAdapterPosition does not return null.
        chat.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        chat.layout(0, 0, 1080, 4000)
        // The admin's file row, then the user's own.
        for ((position, names) in listOf(
            0 to listOf(R.id.txtAdminFileName, R.id.txtAdminFileSizeToDownload, R.id.pbAdminFileDownloading),
            1 to listOf(R.id.txtUserFileName, R.id.txtUserFileSizeToDownload, R.id.pbUserFileDownloading))) {
            val row = chat.findViewHolderForAdapterPosition(position)!!.itemView
            val (name, size, progress) = names.map { row.findViewById<View>(it) }
            // Before the tap the name ends at the size label; after the size label is clicked, the
            // same endToStart must point at the progress bar.
            assertSame(size, row.findViewById(name.params.endToStart))
            size.performClick()
            assertSame(progress, row.findViewById(name.params.endToStart))
        }
    }
}

/*
 * Scroll listener that asks for more data when a linear list nears its end, and switches clicks
 * off while the list moves. onScrolled keeps two values between calls: the item count seen after
 * the last load and a waiting flag. Together they make onLoadMore fire once per batch rather than
 * on every scroll event. Subclasses supply onLoadMore, disableClicks and enableClicks.
 */
package com.prilatec.learninghub.listeners

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
    var mPreviousTotal: Int = 0 // The total number of items in the dataset after the last load
    var mLoading: Boolean = true // True if we are still waiting for the last set of data to load.

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleThreshold = 5 // The minimum amount of items to have below your current scroll position before mLoading more.
        val visibleItemCount = recyclerView.childCount
        // Throws if no layout manager is attached. itemCount is the adapter's full item count,
        // while childCount above counts only the views currently laid out.
        val totalItemCount = recyclerView.layoutManager!!.itemCount
        Log.d("itemvi endless", visibleItemCount.toString())
        Log.d("itemto endless", totalItemCount.toString())

        // The cast fails for any layout manager that is not a LinearLayoutManager or a subclass of
        // it.
        var firstVisibleItem =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        Log.d("itemfi endless", firstVisibleItem.toString())
        Log.d("itempr endless", mPreviousTotal.toString())
        Log.d("itemlo endless", mLoading.toString())
        // A load counts as finished once the item count grows past the last total. If a load adds
        // nothing, or the list shrinks, the flag stays true and no further onLoadMore fires until
        // the count exceeds the old total.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false
            mPreviousTotal = totalItemCount
        }

        // Example: 20 items with 8 on screen and the first visible at 7 gives 12 <= 12, so a load
        // starts; at first visible 6 it gives 12 <= 11 and nothing happens.
        if (!mLoading &&
            ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
        ) {

            println("onload more is called ")
            println(
                (StringBuilder().append(
                    "onload more is mLoading is  " + (!mLoading &&
                            ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)))
                )).toString()
            )
            println(
                "mLoading  " + mLoading + "  " +
                        "(totalItemCount - visibleItemCount)  " + (totalItemCount - visibleItemCount) + "  " +
                        "(firstVisibleItem + visibleThreshold) " + (firstVisibleItem + visibleThreshold)
            )
            onLoadMore()
            mLoading = true
        }
    }

    abstract fun onLoadMore()

    abstract fun disableClicks()

    abstract fun enableClicks()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> disableClicks()
            RecyclerView.SCROLL_STATE_IDLE -> enableClicks()
            RecyclerView.SCROLL_STATE_SETTLING -> disableClicks()
            else -> {
            }
        }

    }
}

package com.syrilin.idak.browse

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.model.Listing
import com.syrilin.idak.texts
import com.syrilin.idak.ui.landing.SliderRoutingActivity
import com.syrilin.idak.waitUntil
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the browse tests. */
object Browse {
    val app get() = RuntimeEnvironment.getApplication() as IdakApplzication

    /** A type bound in the app's Kodein graph, as the screens get it. */
    inline fun <reified T : Any> bound(): T = app.kodein.direct.instance()

    /** The row of [list] with a text containing [label] (the list may be in a closed drawer). */
    fun row(list: RecyclerView, label: String): View {
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { texts(it, false).any { t -> t.contains(label) } } }
        waitUntil { rows().isNotEmpty() }
        return rows().first()
    }

    /** Waits for a paged list other than [before] that holds the listings titled [titles], some shown. */
    fun reloaded(list: RecyclerView, before: PagedList<Listing>?, titles: List<String>) {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as PagedListAdapter<Listing, *>
        val shown = { adapter.currentList?.map { it.title } }
        try {
            // while the new list is diffed, currentList is a copy of the old one on the old source
            waitUntil { adapter.currentList?.dataSource.let { it != null && it !== before?.dataSource } &&
                shown() == titles && (titles.isEmpty() || list.childCount > 0) }
        } catch (e: AssertionError) {
            throw AssertionError("expected $titles, have ${shown()} (${list.childCount} shown)")
        }
    }

    /** Pulls [activity]'s list down to refresh it and gives the list shown before. */
    fun refresh(activity: Activity, list: RecyclerView): PagedList<Listing>? {
        val before = current(list)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return before
    }

    @Suppress("UNCHECKED_CAST")
    fun current(list: RecyclerView) = (list.adapter as PagedListAdapter<Listing, *>).currentList

    /** The Intent that slider routing (as the landing list) builds to browse a sub-category. */
    fun browseIntent(subCategoryId: String): Intent {
        val routing = Robolectric.buildActivity(SliderRoutingActivity::class.java,
            Intent(app, SliderRoutingActivity::class.java).putExtra("subcategoryid", subCategoryId)).setup().get()
        var next: Intent? = null
        waitUntil { shadowOf(routing).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** The next intent [activity] starts, past permission requests. */
    fun started(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it }?.let { it.action != PERMISSIONS } == true }
        return next!!
    }

    private const val PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
}

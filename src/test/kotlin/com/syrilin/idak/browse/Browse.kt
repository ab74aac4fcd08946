package com.syrilin.idak.browse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.model.Listing
import com.syrilin.idak.ui.landing.SliderRoutingActivity
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** Shared steps of the browse tests. */
object Browse {
    val app get() = RuntimeEnvironment.getApplication() as IdakApplzication

    /** A type bound in the app's Kodein graph, as the screens get it. */
    inline fun <reified T : Any> bound(): T = app.kodein.direct.instance()

    /** Runs the main looper, with real time for the server calls, until [done] holds (at most 10 s). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The texts of the shown text views under [view] (of all of them when not [shownOnly]: a snackbar on its way in). */
    fun texts(view: View, shownOnly: Boolean = true): List<String> = when {
        shownOnly && !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), shownOnly) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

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
            waitUntil { adapter.currentList !== before && shown() == titles && (titles.isEmpty() || list.childCount > 0) }
        } catch (e: IllegalStateException) {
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

    /** Starts the screen that [from] started for a result, runs [act] on it and hands its result back. */
    fun answer(from: Activity, act: (Activity) -> Unit) {
        var request = shadowOf(from).nextStartedActivityForResult.intent
        while (request.component == null) request = shadowOf(from).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(request.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, request).setup().get()
        act(screen)
        waitUntil { screen.isFinishing }
        shadowOf(from).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        waitUntil { true }
    }

    /** Signs in a new account and gives its uid. */
    fun signIn(): String = FirebaseAuth.getInstance()
        .createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secret1").result.user!!.uid
}

package com.syrilin.idak.addListing

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.google.gson.JsonElement
import com.syrilin.idak.backend
import com.syrilin.idak.waitUntil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Small helpers shared by the listing-form tests. */
object FormKit {

    /** Starts [screen] with the extras that its caller puts. */
    fun <T : Activity> start(screen: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).apply(extras)).setup().get()

    /** The form as CategoryClickHandler opens it for a main category. */
    fun openForm(mainId: String, name: String) =
        start(AddListingActivity::class.java) { putExtra("data", mainId); putExtra("title1", name) }

    /** The view of row [position] of [list], laid out on a phone-sized area first. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits until [from] starts [screen] and gives that Intent (earlier starts are passed over). */
    fun started(from: Activity, screen: Class<*>): Intent {
        var found: Intent? = null
        waitUntil("${screen.simpleName} to start") {
            found = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    /** Reads the backend replacement directly, as a check of what the app stored there. */
    fun server(path: String, postBody: String? = null): JsonElement = JsonParser.parseString(backend(path, postBody))

    /**
     * Taps [rowId] on [form], checks that it starts [screen] for a result, and hands back [result]
     * as that screen does when it finishes with RESULT_OK. Gives the Intent the form sent.
     */
    fun answer(form: Activity, rowId: Int, screen: Class<*>, result: Intent): Intent {
        form.findViewById<View>(rowId).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result)
        return started.intent
    }
}

package com.syrilin.idak.account

import android.view.View
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.MyAdsActivity
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.syrilin.idak.signIn

/** My ads: the user's promoted listings, on a screen that the host starts. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    @Before
    fun setUp() = AccountSupport.freshBackend()

    @Test
    fun listsTheUsersBoostedListings() {
        val uid = signIn()
        val id = listingOf(uid, bought = true)
        val title = JSONObject(AccountSupport.get("listings/status?listingId=$id")).getJSONObject("listing").getString("title")
        AccountSupport.topUpOf(uid, id, "sc_apartment")

        val screen = open(MyAdsActivity::class.java)
        waitUntil("the boosted listing") { title in texts(screen.window.decorView) }
        assertFalse(screen.findViewById<View>(R.id.noData).isShown)
    }
}

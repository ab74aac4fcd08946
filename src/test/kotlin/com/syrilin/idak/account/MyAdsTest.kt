package com.syrilin.idak.account

import android.view.View
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.post
import com.syrilin.idak.account.AccountSupport.texts
import com.syrilin.idak.account.AccountSupport.waitFor
import com.syrilin.idak.ui.monetization.MyAdsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My ads: the user's promoted listings, on a screen that the host starts. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    @Before
    fun setUp() = AccountSupport.freshBackend()

    @Test
    fun listsTheUsersBoostedListings() {
        val uid = AccountSupport.signedInUser()
        val id = listingOf(uid, bought = true)
        val title = JSONObject(AccountSupport.get("listings/status?listingId=$id")).getJSONObject("listing").getString("title")
        // a top-up bought and paid on the backend
        val pay = post("payment/init", JSONObject().put("listingId", id).put("firebaseId", uid).put("amount", 150)
            .put("rateCardIds", JSONArray(listOf("rc_topup_3:sc_apartment"))))
        post("payment/complete", JSONObject().put("paymentRequestId", pay.getString("_id")).put("paymentNo", 1))

        val screen = open(MyAdsActivity::class.java)
        waitFor("the boosted listing") { title in texts(screen) }
        assertFalse(screen.findViewById<View>(R.id.noData).isShown)
    }
}

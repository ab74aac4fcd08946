package com.syrilin.idak.account

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.titleOf
import com.syrilin.idak.landing.startLanding
import com.syrilin.idak.landing.tap
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.MyAdsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.syrilin.idak.signIn

/** My ads: the user's promoted listings, from the landing screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    @Before
    fun setUp() = AccountSupport.freshBackend()

    @Test
    fun drawerListsTheSignedInUsersBoostedListings() {
        val landing = startLanding(signedIn = true)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val id = listingOf(uid, bought = true)
        val title = titleOf(id)
        AccountSupport.topUpOf(uid, id, "sc_apartment")

        landing.tap(R.id.btnMenu)
        val ads = open(MyAdsActivity::class.java, landing.tap(R.id.btnMyAds)!!)
        waitUntil("the boosted listing") { title in texts(ads.window.decorView) }
        assertFalse(ads.findViewById<View>(R.id.noData).isShown)

        signIn()
        val none = open(MyAdsActivity::class.java, landing.tap(R.id.btnMyAds)!!)
        waitUntil("the empty list") { "You have no ads." in texts(none.window.decorView) }

        FirebaseAuth.getInstance().signOut()
        assertNull(landing.tap(R.id.btnMyAds))
    }
}

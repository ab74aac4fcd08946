/*
 * Runs the app's listing and payment repositories against StubServer under Robolectric, taking
 * them from the application's Kodein graph. Before each test the server is started if needed, its
 * in-memory state is reset, and the filter map shared on IdakApplzication is cleared. Calls return
 * ResultWrapper values, which value and assertError unwrap. The paging tests drive each data
 * source through pages, which feeds loadInitial and loadAfter callbacks into a queue and waits for
 * every page before asking for the next.
 */
package com.syrilin.idak.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.landing.data.ListingDataSourceFactory
import com.syrilin.idak.ui.listing.data.ListingDataSource
import com.syrilin.idak.ui.listing.ListingViewModel
import com.syrilin.idak.ui.listing.ListingViewModelFactory
import com.syrilin.idak.ui.monetization.checkout.RateCard
import com.syrilin.idak.ui.search.newDesign.SearchNewDataFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.util.concurrent.LinkedBlockingQueue

/** The app's repositories, resolved from its Kodein graph as the screens get them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BackendReposTest {
    /**
     * JUnit makes a new instance per test, so these lookups run again for each test against the
     * same application graph.
     */
    private val kodein = (RuntimeEnvironment.getApplication() as IdakApplzication).kodein
    private val listingRepo = kodein.direct.instance<ListingRepo>()
    private val paymentRepo = kodein.direct.instance<PaymentRepo>()

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
        // applyFilters and the browse test both write this shared map, so clearing it keeps one
        // test's filters out of the next.
        IdakApplzication.listingFilterParams.clear()
    }

    /**
     * A failed call becomes an assertion error whose cause is the server's exception; a Value
     * holding null fails on the !! instead.
     */
    private fun <V> value(result: ResultWrapper<Exception, V>): V {
        if (result is ResultWrapper.Error) throw AssertionError("call failed", result.error)
        return (result as ResultWrapper.Value).value!!
    }

    /**
     * Passes only for an Error whose message contains text; for any other result the failure
     * message shows that result.
     */
    private fun assertError(result: ResultWrapper<Exception, *>, text: String) {
        val message = (result as? ResultWrapper.Error)?.error?.message ?: "no error: $result"
        assertTrue(message, message.contains(text))
    }

    @Test
    fun createdAndPaidListingIsFoundByItsCategoryWithTheFiltersTheAppSends() {
        val model = CreateListingAdParamsModel(
            title = "Pressure washer", name = "Washer", userId = "u-lister", description = "1800 W, 10 m hose.",
            categories = arrayListOf("sc_tools"), tags = arrayListOf("tg_tools_power"),
            rental = arrayListOf(Rental("daily", 2500.0, "")), address = Address("", "Temple Street", "Kandy", 2),
            locationId = "2", lat = 7.29, lang = 80.63
        )
        val created = value(runBlocking { listingRepo.createListingAd(model) })
        assertEquals("PendingPayment", created.status)
        val card = RateCard(true, "rc_buy_30", "Purchase", 500.0, null, 30)
        // The amount has to equal the total of the chosen cards: one card at 500.0 gives 500.0,
        // while the third test sends 100.0 and is refused.
        val request = value(runBlocking { paymentRepo.initPayment(created._id, "u-lister", listOf(card), null, 500.0, "card") })
        // The searches below run only after this call has completed the payment that the listing
        // was created waiting for.
        value(runBlocking {
            paymentRepo.completePayment(request._id, "sig", 9001, "ref-1", "Paid", created._id, listOf(card), null, "card")
        })

        // The filter screen's model, turned into the shared query by the listing screen's view model.
        val viewModel = kodein.direct.instance<ListingViewModelFactory>().create(ListingViewModel::class.java)
        viewModel.listingFilterModel = ListingFilterModel(
            category = SubCategory(_id = "sc_tools"), mainCategoryId = "mc_things", minPrice = 2000.0, maxPrice = 3000.0,
            cityId = "2", tags = arrayListOf("tg_tools_power")
        )
        viewModel.applyFilters()
        // A lambda rather than a value, so each call reads the map as the latest applyFilters left
        // it.
        val found = { value(runBlocking { listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams) }).map { it._id } }
        // The only rental costs 2500, which lies within 2000–3000, so the new listing is the
        // single hit.
        assertEquals(listOf(created._id), found())
        viewModel.listingFilterModel.maxPrice = 2400.0
        viewModel.applyFilters()
        // With the maximum at 2400, the 2500 rental falls outside the range and nothing matches.
        assertEquals(emptyList<String>(), found())
    }

    @Test
    fun landingAndSearchPagesAskForTheNextOffset() {
        val places = listOf("lst_1001", "lst_1003", "lst_1002", "lst_1004")
        val landing = ListingDataSourceFactory(listingRepo, MainCategory(_id = "mc_places"), MutableLiveData(),
            MutableLiveData(), MutableLiveData()).create()
        // Size 2 gives [lst_1001, lst_1003] and then [lst_1002, lst_1004]; paging stops at the
        // first empty page or missing next key.
        assertEquals(listOf(places.take(2), places.drop(2)), pages(landing as PageKeyedDataSource<Int, Listing>, 2))
        val search = SearchNewDataFactory(listingRepo, MutableLiveData(), MutableLiveData(), MutableLiveData(),
            hashMapOf(ApiParameters.ListingFilters.mainCategoryId to "mc_places")).create()
        assertEquals(listOf(places.take(2), places.drop(2)), pages(search as PageKeyedDataSource<Int, Listing>, 2))
        // ListingDataSource takes no filter argument, so the category goes into the shared map
        // before it is built.
        IdakApplzication.listingFilterParams["mainCategoryId"] = "mc_places"
        val browse = ListingDataSource(listingRepo, MutableLiveData(), MutableLiveData(), MutableLiveData())
        // With size 1, each of the four listings should arrive as a page of its own, in the same
        // order.
        assertEquals(places.map { listOf(it) }, pages(browse, 1))
    }

    @Test
    fun failedCallsComeBackAsErrorsWithTheServersMessage() {
        assertError(runBlocking { listingRepo.getListingById("lst_gone") }, "Unknown listing: lst_gone")
        val card = RateCard(true, "rc_buy_30", "Purchase", 500.0, null, 30)
        // 100.0 against a card priced 500.0 has to be refused, with the total named in the
        // message.
        val unpaid = runBlocking { paymentRepo.initPayment("lst_1011", "demo-owner", listOf(card), null, 100.0, "card") }
        assertError(unpaid, "does not match the total 500.0")
    }

    /** Pages through a source as the paged list does: first page, then each next key until none or an empty page. */
    private fun pages(source: PageKeyedDataSource<Int, Listing>, size: Int): List<List<String>> {
        // Callbacks can run on another thread; the queue hands each page to the test thread in
        // arrival order.
        val results = LinkedBlockingQueue<Pair<List<Listing>, Int?>>()
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(size, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Listing>() {
            // The positioned form forwards to the plain one, so either form of the initial result
            // gets queued.
            override fun onResult(data: List<Listing>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) =
                onResult(data, previousPageKey, nextPageKey)
            override fun onResult(data: List<Listing>, previousPageKey: Int?, nextPageKey: Int?) {
                results.add(data to nextPageKey)
            }
        })
        val loaded = ArrayList<List<String>>()
        // The limit of 10 pages ends the loop even if a source keeps returning next keys.
        while (loaded.size < 10) {
            waitUntil("a page") { results.isNotEmpty() }
            val (data, next) = results.poll()!!
            if (data.isEmpty()) break
            loaded.add(data.map { it._id })
            // A null next key breaks out of the loop before loadAfter is called.
            source.loadAfter(PageKeyedDataSource.LoadParams(next ?: break, size), object : PageKeyedDataSource.LoadCallback<Int, Listing>() {
                override fun onResult(data: List<Listing>, adjacentPageKey: Int?) {
                    results.add(data to adjacentPageKey)
                }
            })
        }
        return loaded
    }
}

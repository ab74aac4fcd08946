/*
 * Declares the app's backend REST API as a Retrofit interface of suspend functions, each returning
 * retrofit2.Response. Paths have no leading slash, so they resolve relative to the path of
 * whatever base URL the Retrofit instance was built with. Inputs arrive as single @Query values,
 * @QueryMap maps or prebuilt JSON RequestBody objects. One multipart call uploads a bank slip
 * file, and payment, coupon and boost calls close the interface.
 */
package com.syrilin.idak.network

import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.model.BankSlipRequest
import com.syrilin.idak.model.BoostOptionResult
import com.syrilin.idak.model.FaqModel
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingStatus
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.ListingVisibilityChangeResult
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.MyAdModel
import com.syrilin.idak.model.Notification
import com.syrilin.idak.model.Payment
import com.syrilin.idak.model.PaymentRequest
import com.syrilin.idak.model.Property
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.model.RecentListing
import com.syrilin.idak.model.ReportReason
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.User
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.ui.monetization.checkout.CheckOutOptions

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every method suspends, so it must be called from a coroutine. A non-2xx status does not throw;
 * it returns a Response with isSuccessful false and an errorBody, while network failures throw
 * IOException.
 */
interface RetrofitService {
    @GET("mobile/homepage")
    @Headers("Content-Type: application/json")
    suspend fun getHome(@Query("userId") userId: String?): Response<HomeData>

    @GET("mainCategory")
    @Headers("Content-Type: application/json")
    suspend fun getMainCategories(): Response<List<MainCategory>>

    @GET("subCategory/byMainCategory")
    @Headers("Content-Type: application/json")
    suspend fun getSubCategoriesByMainId(
        @Query("mainCategoryId") mainCategoryId: String?
    ): Response<List<SubCategory>>

    @GET("listings")
    @Headers("Content-Type: application/json")
    suspend fun getPropertiesByMainCategory(
        @QueryMap parms: Map<String, String?>
    ): Response<List<Property>>

    @GET("subCategory/byId")
    @Headers("Content-Type: application/json")
    suspend fun getSubCategory(@QueryMap parms: Map<String, String?>): Response<SubCategory>

    @GET("property/byArea")
    @Headers("Content-Type: application/json")
    suspend fun getNearByProperties(@QueryMap parms: Map<String, String?>): Response<List<Property>>

    /**
     * Sends URL query parameters and a JSON body in one POST. The map's value type is non-null
     * String, so the compiler rejects null values here.
     */
    @POST("listings/find")
    @Headers("Content-Type: application/json")
    suspend fun getListings(
        @QueryMap query: Map<String, String>,
        @Body body: RequestBody
    ): Response<List<Listing>>

    @GET("listings/byId")
    @Headers("Content-Type: application/json")
    suspend fun getListingsById(@QueryMap parms: Map<String, String?>): Response<SingleListingResultModel>

    @GET("listings/byArea")
    @Headers("Content-Type: application/json")
    suspend fun getNearByListing(@QueryMap parms: Map<String, String?>): Response<List<Listing>>

    @GET("property")
    @Headers("Content-Type: application/json")
    suspend fun getPropertiesWithFilters(@QueryMap parms: Map<String, String?>): Response<List<Property>>

    @GET("propertyCategory")
    @Headers("Content-Type: application/json")
    suspend fun getPropertyCategories(): Response<List<PropertyCategory>>

    @POST("property/locations")
    @Headers("Content-Type: application/json")
    suspend fun getCities(): Response<List<AddressLocation>>

    /**
     * The result is declared as ArrayList rather than List, so callers get a mutable list typed
     * that way.
     */
    @POST("listingTags/byCategory")
    @Headers("Content-Type: application/json")
    suspend fun getListingTagsByCategory(
        @Body parms: RequestBody
    ): Response<ArrayList<ListingTagsByCategory>>

    @GET("vehicleType")
    @Headers("Content-Type: application/json")
    suspend fun getVehicleTypes(): Response<List<VehicleType>>

    @GET("user/userDetails")
    @Headers("Content-Type: application/json")
    suspend fun getUser(@Query("firebaseId") firebaseId: String?): Response<User>

    @POST("user")
    @Headers("Content-Type: application/json")
    suspend fun setUser(@Body parms: RequestBody): Response<User>

    /**
     * Response<Any> makes Gson parse whatever JSON comes back into generic maps, lists, strings,
     * doubles or booleans. Callers needing only the outcome read the status code.
     */
    @PUT("mobile/updateAdStatus")
    @Headers("Content-Type: application/json")
    suspend fun changeUserAdStatus(@Body parms: RequestBody): Response<Any>

    @GET("user/ads")
    @Headers("Content-Type: application/json")
    suspend fun getUserAds(@Query("userId") userId: String?): Response<List<MyAdModel>>

    @Headers("Content-Type: application/json")
    @POST("property")
    suspend fun createPropertyAd(@Body parms: RequestBody): Response<Any>

    @PUT("property")
    @Headers("Content-Type: application/json")
    suspend fun updatePropertyAd(@Body parms: RequestBody): Response<Any>

    /**
     * DELETE carries no body here, so the property's identifying values travel only as URL query
     * parameters from the map.
     */
    @DELETE("property")
    @Headers("Content-Type: application/json")
    suspend fun deleteProperty(@QueryMap parms: Map<String, String?>): Response<Any>

    /**
     * Unlike the property and vehicle ad calls, which return Any, listing create and update parse
     * the reply as a Listing.
     */
    @Headers("Content-Type: application/json")
    @POST("listings")
    suspend fun createListingAd(@Body parms: RequestBody): Response<Listing>

    @Headers("Content-Type: application/json")
    @PUT("listings")
    suspend fun updateListingAd(@Body parms: RequestBody): Response<Listing>

    @Headers("Content-Type: application/json")
    @POST("vehicle/shared")
    suspend fun createSharedTransportAd(@Body parms: RequestBody): Response<Any>

    @Headers("Content-Type: application/json")
    @POST("vehicle/rent")
    suspend fun createRentalTransportAd(@Body parms: RequestBody): Response<Any>

    @Headers("Content-Type: application/json")
    @PUT("vehicle")
    suspend fun updateTransportAd(@Body parms: RequestBody): Response<Any>

    @GET("user/listings")
    @Headers("Content-Type: application/json")
    suspend fun getMyListings(@Query("userId") userId: String?): Response<List<Listing>>

    @POST("user/updateFirebaseToken")
    @Headers("Content-Type: application/json")
    suspend fun updateToken(@Body parms: RequestBody): Response<Any>

    @GET("user/wishList")
    @Headers("Content-Type: application/json")
    suspend fun getWishList(@Query("userId") userId: String?): Response<List<Listing>>

    /**
     * Adding to and removing from the wish list both parse the reply as BoostOptionResult, the
     * same type getBoostOptions returns.
     */
    @POST("user/wishList")
    @Headers("Content-Type: application/json")
    suspend fun addToWishList(@Body parms: RequestBody): Response<BoostOptionResult>

    @POST("user/wishListRemove")
    @Headers("Content-Type: application/json")
    suspend fun removeFromWishList(@Body parms: RequestBody): Response<BoostOptionResult>

    /**
     * The map's values are non-null String, so a missing value must be dropped from the map rather
     * than set to null.
     */
    @GET("mobile/recentListing")
    @Headers("Content-Type: application/json")
    suspend fun getRecentListing(
        @QueryMap parms: Map<String, String>
    ): Response<List<RecentListing>>

    @GET("property/recent")
    @Headers("Content-Type: application/json")
    suspend fun getRecentProperty(): Response<List<Property>>

    @POST("user/reportListing")
    @Headers("Content-Type: application/json")
    suspend fun reportListingAds(@Body parms: RequestBody): Response<Any>

    @GET("user/notificationLogsById")
    @Headers("Content-Type: application/json")
    suspend fun getNotifications(@Query("firebaseId") firebaseId: String?): Response<List<Notification>>

    // ---------------- Monetization ---------------------- //
    @GET("payment/checkout")
    @Headers("Content-Type: application/json")
    suspend fun getCheckOutOptions(
        @Query("listingId") listingId: String?,
        @Query("firebaseId") firebaseId: String?
    ): Response<CheckOutOptions>

    /**
     * A null listingId omits the parameter entirely rather than sending an empty value.
     */
    @GET("listings/status")
    @Headers("Content-Type: application/json")
    suspend fun getListingStatus(
        @Query("listingId") listingId: String?
    ): Response<ListingStatus>

    @Headers("Content-Type: application/json")
    @POST("payment/init")
    suspend fun initPayment(
        @Body parms: RequestBody
    ): Response<PaymentRequest>

    @Multipart
    @POST("payment/uploadBankSlip")
    suspend fun uploadBankSlip(
        @Part("listingId") listingId: RequestBody?,
        @Part("paymentRequestId") paymentRequestId: RequestBody?,
        @Part file: MultipartBody.Part?
    ): Response<BankSlipRequest>

    /**
     * Parses the reply as a Payment, while initPayment returns a PaymentRequest and the slip
     * upload returns a BankSlipRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("payment/complete")
    suspend fun completePayment(
        @Body parms: RequestBody
    ): Response<Payment>

    @Headers("Content-Type: application/json")
    @POST("user/changeListingVisibility")
    suspend fun changeListingVisibility(
        @Body parms: RequestBody
    ): Response<ListingVisibilityChangeResult>

    /**
     * The coupon details travel in the JSON body, and the server's verdict comes back as
     * ApplyCouponCodeResult.
     */
    @Headers("Content-Type: application/json")
    @POST("couponCode/validate")
    suspend fun applyCouponCode(
        @Body parms: RequestBody
    ): Response<ApplyCouponCodeResult>

    @GET("boost/options")
    @Headers("Content-Type: application/json")
    suspend fun getBoostOptions(
        @Query("listingId") listingId: String?
    ): Response<BoostOptionResult>

    /**
     * As with listing tags, the result is declared as ArrayList rather than List.
     */
    @GET("faq")
    @Headers("Content-Type: application/json")
    suspend fun getFAQ(): Response<ArrayList<FaqModel>>

    /**
     * Report reasons are read from the mobile/reviewReasons path, so a change to the server route
     * must be made in this path string, not in the method name.
     */
    @GET("mobile/reviewReasons")
    @Headers("Content-Type: application/json")
    suspend fun getReportReasons(): Response<List<ReportReason>>
}

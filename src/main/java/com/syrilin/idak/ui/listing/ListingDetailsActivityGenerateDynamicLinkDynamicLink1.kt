package com.syrilin.idak.ui.listing

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters

/**
 * Configures a dynamic link for sharing the current listing.
 */
internal class ListingDetailsActivityGenerateDynamicLinkDynamicLink1 constructor(private val activity: ListingDetailsActivity, private val url: String) : Function1<DynamicLink.Builder, Unit> {
    override fun invoke(builder: DynamicLink.Builder) {
        // The given url is the deep link target the dynamic link opens.
        builder.link = Uri.parse(url)
        builder.domainUriPrefix = "https://links.example"
        builder.androidParameters("com.syrilin.idak") { }
        builder.googleAnalyticsParameters {
            source = "iDakApp"
            medium = "share"
            campaign = "share"
        }
        builder.iosParameters("com.syrilin.mnk.Idak") { }
        builder.socialMetaTagParameters {
            // A null title or description becomes an empty string instead of failing.
            title = activity.listingDetails.title ?: ""
            description = activity.listingDetails.description ?: ""
            // Throws if imageUrls is null or empty; the first URL becomes the preview image.
            imageUrl = Uri.parse(activity.listingDetails.imageUrls!![0])
        }
    }
}

// Stand-in for the Kotlin extensions of Firebase Dynamic Links (com.google.firebase.dynamiclinks.ktx):
// the SDK is not on the class path. Each parameter block is run on its builder, and the values it set
// (empty ones left out) become query parameters of the link.
package com.google.firebase.dynamiclinks.ktx

import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks get() = FirebaseDynamicLinks.getInstance()

fun FirebaseDynamicLinks.shortLinkAsync(init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> =
    createDynamicLink().apply(init).buildShortDynamicLink()

fun DynamicLink.Builder.androidParameters(packageName: String, init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    parameters["apn"] = DynamicLink.AndroidParameters.Builder(packageName).apply(init).packageName
}

fun DynamicLink.Builder.iosParameters(bundleId: String, init: DynamicLink.IosParameters.Builder.() -> Unit) {
    parameters["ibi"] = DynamicLink.IosParameters.Builder(bundleId).apply(init).bundleId
}

fun DynamicLink.Builder.googleAnalyticsParameters(init: DynamicLink.GoogleAnalyticsParameters.Builder.() -> Unit) {
    val analytics = DynamicLink.GoogleAnalyticsParameters.Builder().apply(init)
    mapOf("utm_source" to analytics.source, "utm_medium" to analytics.medium, "utm_campaign" to analytics.campaign)
        .filterValues { it.isNotEmpty() }.let { parameters.putAll(it) }
}

fun DynamicLink.Builder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.Builder.() -> Unit) {
    val tags = DynamicLink.SocialMetaTagParameters.Builder().apply(init)
    mapOf("st" to tags.title, "sd" to tags.description, "si" to (tags.imageUrl?.toString() ?: ""))
        .filterValues { it.isNotEmpty() }.let { parameters.putAll(it) }
}

// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the SDK is not on the class
// path and its link-shortening service cannot be reached. The builder collects the link and its
// parameters; the "short" link is the long dynamic link itself, domainUriPrefix/?link=...&..., which
// carries every parameter and leads to the same target.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Names the builders of a dynamic link.
 */
class DynamicLink private constructor() {

    class Builder internal constructor() {
        /** The deep link the dynamic link opens. */
        var link: Uri? = null
        /** The address the dynamic link starts with, such as https://example.page.link. */
        var domainUriPrefix: String? = null
        /** Query parameters added by the parameter builders, in the order they were set. */
        internal val parameters = LinkedHashMap<String, String>()

        /**
         * Builds the long link; fails when the link or the domain prefix is missing.
         */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val target = link ?: return Tasks.forException(IllegalArgumentException("The link to open is missing."))
            val prefix = domainUriPrefix?.trimEnd('/')
                ?: return Tasks.forException(IllegalArgumentException("The domain URI prefix is missing."))
            val uri = Uri.parse("$prefix/").buildUpon().appendQueryParameter("link", target.toString())
            parameters.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
            val longLink = uri.build()
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink: Uri = longLink
            })
        }
    }

    class AndroidParameters private constructor() {
        /** For the app with [packageName] (parameter apn). */
        class Builder(internal val packageName: String)
    }

    class IosParameters private constructor() {
        /** For the app with [bundleId] (parameter ibi). */
        class Builder(internal val bundleId: String)
    }

    class GoogleAnalyticsParameters private constructor() {
        /** Campaign values carried as utm_source, utm_medium and utm_campaign. */
        class Builder {
            var source = ""
            var medium = ""
            var campaign = ""
        }
    }

    class SocialMetaTagParameters private constructor() {
        /** The preview shown where the link is shared (parameters st, sd and si). */
        class Builder {
            var title = ""
            var description = ""
            var imageUrl: Uri? = null
        }
    }
}

/**
 * The link to share, made by [DynamicLink.Builder.buildShortDynamicLink].
 */
interface ShortDynamicLink {
    val shortLink: Uri?
}

/**
 * Starts dynamic links.
 */
class FirebaseDynamicLinks private constructor() {

    fun createDynamicLink() = DynamicLink.Builder()

    companion object {
        private val shared by lazy { FirebaseDynamicLinks() }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = shared
    }
}

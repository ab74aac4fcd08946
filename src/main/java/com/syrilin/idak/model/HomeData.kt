package com.syrilin.idak.model

/**
 * The landing page content; also cached as JSON in LandingPageData.
 */
data class HomeData(
    var categories: List<MainCategory>? = null,
    var sliders: List<MainSliders>? = null,
    var notificationCount: Int = 0,
    var hotlineNumber: String? = null
)

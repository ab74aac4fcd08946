// Stand-in for PageIndicatorView's AnimationType (com.rd.animation.type): no registry here serves
// that library. Only the styles the app picks are listed.
package com.rd.animation.type

/** How [com.rd.PageIndicatorView] draws its dots: NONE fills every dot, FILL rings the unselected ones. */
enum class AnimationType { NONE, FILL }

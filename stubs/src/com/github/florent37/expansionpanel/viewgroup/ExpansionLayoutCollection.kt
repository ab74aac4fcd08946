// Stand-in for ExpansionPanel's ExpansionLayoutCollection
// (com.github.florent37.expansionpanel.viewgroup): no registry here serves that library. It groups
// ExpansionLayouts so that, when asked, opening one collapses the others.
package com.github.florent37.expansionpanel.viewgroup

import com.github.florent37.expansionpanel.ExpansionLayout

/** Holds each added layout once; with [openOnlyOne] on, expanding one collapses every other. */
class ExpansionLayoutCollection {
    private val expansions = mutableListOf<ExpansionLayout>()
    private var openOnlyOne = true

    private val listener = ExpansionLayout.Listener { layout, expanded ->
        if (expanded && openOnlyOne) {
            expansions.filter { it !== layout && it.isExpanded }.forEach { it.collapse(true) }
        }
    }

    fun add(expansionLayout: ExpansionLayout): ExpansionLayoutCollection {
        if (expansions.none { it === expansionLayout }) {
            expansions.add(expansionLayout)
            expansionLayout.addListener(listener)
        }
        return this
    }

    fun openOnlyOne(openOnlyOne: Boolean): ExpansionLayoutCollection {
        this.openOnlyOne = openOnlyOne
        return this
    }
}

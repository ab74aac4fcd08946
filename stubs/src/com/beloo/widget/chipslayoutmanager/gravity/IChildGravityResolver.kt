// Stand-in for ChipsLayoutManager's IChildGravityResolver
// (com.beloo.widget.chipslayoutmanager.gravity): no registry here serves that library.
package com.beloo.widget.chipslayoutmanager.gravity

/** Gives the android.view.Gravity of the item at a position within its row. */
interface IChildGravityResolver {
    fun getItemGravity(position: Int): Int
}

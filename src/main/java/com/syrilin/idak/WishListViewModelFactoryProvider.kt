/*
 * Creates the wish-list view-model factory around the user repository taken from the container's
 * untagged binding. Nothing else is resolved, so this is the factory's only dependency.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.wishlist.WishListViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object WishListViewModelFactoryProvider: (NoArgBindingKodein<*>) -> WishListViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): WishListViewModelFactory {
        val repository: UserRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<UserRepo>() {}
                ),
                tag = null
            )

        // A new factory is returned on each call.
        return WishListViewModelFactory(
            repository
        )
    }
}

package com.syrilin.idak.ui.wishlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.UserRepo

import kotlinx.coroutines.Dispatchers

/**
 *   Factory class for [WishListViewModel]
 **/
@Suppress("UNCHECKED_CAST")
class WishListViewModelFactory(
    var userRepo: UserRepo
) : ViewModelProvider.Factory {
    /**
     * Builds a WishListViewModel on the main dispatcher, which it needs because it sets LiveData
     * values directly.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return WishListViewModel(userRepo, Dispatchers.Main) as T
    }
}

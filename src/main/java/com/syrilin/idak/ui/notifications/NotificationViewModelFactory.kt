package com.syrilin.idak.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.NotificationRepo

import kotlinx.coroutines.Dispatchers

/**
 *   Factory class for [NotificationViewModel]
 **/
@Suppress("UNCHECKED_CAST")
class NotificationViewModelFactory(
    var notificationRepo: NotificationRepo,
    var appDatabase: AppDatabase
) : ViewModelProvider.Factory {
    /**
     * Builds a NotificationViewModel on the main dispatcher, which it needs because it sets
     * LiveData values directly.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return NotificationViewModel(notificationRepo, appDatabase, Dispatchers.Main) as T
    }
}

/*
 * Fetches a user's notifications through the repository and publishes the list, an empty-list
 * flag, progress and errors through read-only LiveData views of private mutable states.
 * Separately, it resets the unread counter kept in the local database by deleting the table's rows
 * and inserting a fresh one. The two calls are independent; each starts its own coroutine with
 * launch on the context given to the base class.
 */
package com.syrilin.idak.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.Notification
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.repository.NotificationRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

/**
 * Loads the notification log of a user and clears the stored unread count.
 */
class NotificationViewModel(
    private val notificationRepo: NotificationRepo,
    private val appDatabase: AppDatabase,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * The mutable states stay private and screens observe only the getters below, so only this
     * class writes them.
     */
    private val errorMessageState = MutableLiveData<Exception>()
    private val progressState = MutableLiveData<Boolean>()
    private val notificationListState = MutableLiveData<List<Notification>>()
    private val noNotificationsAvailableState = MutableLiveData<Boolean>()

    val errorMessage: LiveData<Exception> get() = errorMessageState
    val progressObservable: LiveData<Boolean> get() = progressState
    val notificationListObserver: LiveData<List<Notification>> get() = notificationListState
    val noNotificationsAvailableObserver: LiveData<Boolean> get() = noNotificationsAvailableState

    /**
     * Progress is cleared on both branches. An empty or null list reports no notifications.
     */
    fun getNotifications(uid: String) = launch {
        progressState.value = true
        when (val response = notificationRepo.getNotifications(uid)) {
            is ResultWrapper.Value -> {
                // A null value becomes an empty list, so observers still receive a list and the
                // empty flag turns true instead of nothing being posted.
                val notifications = response.value ?: emptyList()
                notificationListState.value = notifications
                noNotificationsAvailableState.value = notifications.isEmpty()
                progressState.value = false
            }
            is ResultWrapper.Error -> {
                // On error the list and the empty flag keep their previous values; only the error
                // and progress change.
                errorMessageState.value = response.error
                progressState.value = false
            }
        }
    }

    /**
     * Keeps the single counter row (id 1) that the landing screen reads, with a count of 0.
     */
    fun clearNotificationCount() = launch {
        // The drop call runs before the insert so the inserted row is the one that remains; in the
        // other order the new row could be removed with the rest.
        appDatabase.notificationDao().drop()
        appDatabase.notificationDao().insert(NotificationModel(1, 0))
    }
}

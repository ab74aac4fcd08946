/*
 * Assembles the notification view-model factory from the notification repository and the app
 * database, both looked up in the container by their full type. A missing binding for either stops
 * construction with a resolution error.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.NotificationRepo
import com.syrilin.idak.ui.notifications.NotificationViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object NotificationViewModelFactoryProvider: (NoArgBindingKodein<*>) -> NotificationViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): NotificationViewModelFactory {
        val repository: NotificationRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<NotificationRepo>() {}
                ),
                tag = null
            )
        val database: AppDatabase =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<AppDatabase>() {}
                ),
                tag = null
            )

        // The repository comes before the database, matching the constructor's parameter order.
        return NotificationViewModelFactory(
            repository,
            database
        )
    }
}

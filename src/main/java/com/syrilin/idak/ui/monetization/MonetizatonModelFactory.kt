/*
 * Builds MonetizationViewModel for ViewModelProviders, passing in the three repositories it
 * receives and the Main dispatcher.
 */
package com.syrilin.idak.ui.monetization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.PaymentRepo
import com.syrilin.idak.repository.UserRepo
import kotlinx.coroutines.Dispatchers

class MonetizatonModelFactory(
    private val boostingRepo: BoostingRepo ,
    private val userRepo: UserRepo,
    private val paymentRepo: PaymentRepo
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {


        // Returns MonetizationViewModel whatever modelClass asks for. The unchecked cast only fits
        // requests for that class.
        return MonetizationViewModel(boostingRepo,userRepo, paymentRepo, Dispatchers.Main) as T

    }
}

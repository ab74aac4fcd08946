package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.network.RetrofitService
import com.syrilin.idak.repository.PropertyCategoryRepoImpl
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

//BINDINGS
internal val PropertyCategoryRepoImplBinding: NoArgSimpleBindingKodein<*>.() -> PropertyCategoryRepoImpl = {
    PropertyCategoryRepoImpl(instance<RetrofitService>() ,instance<AppDatabase>())
}

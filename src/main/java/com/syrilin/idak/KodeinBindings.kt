/*
 * Registers the app's dependency-injection graph by running against a Kodein builder; the class is
 * a one-argument function, so it can be handed to Kodein as its builder block. The network
 * service, the database, the application object and every repository are bound as singletons,
 * while every view model is bound as a provider. Each `instance()` call is resolved from the
 * constructor parameter type it fills, and only when the binding's lambda runs, so the order of
 * the bindings does not matter.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.network.RetrofitService
import com.syrilin.idak.repository.PropertyRepoImpl
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * Kodein Bindings. Use for dependency injections.
 *
 * @property applzication - IdakApplzication instance for DI.
 */
class KodeinBindings(private val applzication: IdakApplzication) : Function1<Kodein.MainBuilder, Unit> {

    /**
     * Bind object in dependency injection.
     * @param mainBuilder - Kodein.MainBuilder.
     */
    override fun invoke(mainBuilder: Kodein.MainBuilder) {

        /**
         * Bind services, database and repositories of project, as singleton in the builder's scope.
         *
         * # e.g.
         *
         * **bind<interface of object>() with singleton { <implementation of object> }**
         */
        mainBuilder.run {
            // A singleton lambda runs once, on first retrieval, and every later retrieval gets
            // that same object.
            bind<RetrofitService>() with singleton { createNetApi() }

            // Which dependency `instance()` fetches depends on the type of `CountryRepoImpl`'s
            // single constructor parameter, so every retriever shares one repository.
            bind<CountryRepo>() with singleton { CountryRepoImpl(instance()) }

            // Returns the object passed to this class rather than building one, so code that
            // injects `IdakApplzication` gets that exact object.
            bind<IdakApplzication>() with singleton { applzication }

            bind<StateRepo>() with singleton { StateRepoImpl(instance()) }

            bind<CityRepo>() with singleton { CityRepoImpl(instance()) }

            bind<TypeRepo>() with singleton { TypeRepoImpl(instance()) }

            bind<TypeValueRepo>() with singleton { TypeValueRepoImpl(instance()) }

            // The database is created on first request, so `applzication.appContext` is read then,
            // not when this builder runs.
            bind<AppDatabase>() with singleton { AppDatabase.create(applzication.appContext, false) }

            bind<PropertyRepo>() with singleton { PropertyRepoImpl(instance()) }

            bind<PropertyFavRepo>() with singleton { PropertyFavRepoImpl(instance()) }

            bind<PropertyCityRepo>() with singleton { PropertyCityRepoImpl(instance()) }

            bind<FirmTypeRepo>() with singleton { FirmTypeRepoImpl(instance()) }

            bind<ProfileTypeRepo>() with singleton { ProfileTypeRepoImpl(instance()) }

            bind<CounselingRepo>() with singleton { CounselingRepoImpl(instance()) }

            bind<PictureCounselingRepo>() with singleton { PictureCounselingRepoImpl(instance()) }

            bind<CountyRepo>() with singleton { CountyRepoImpl(instance()) }

            bind<ValueCountyRepo>() with singleton { ValueCountyRepoImpl(instance()) }

            bind<ValueStateRepo>() with singleton { ValueStateRepoImpl(instance()) }

            bind<ProfileRepo>() with singleton { ProfileRepoImpl(instance()) }

            /**
             * Bind viewmodels, as provider.
             *
             * # e.g.
             *
             * **bind() from provider { <implementation of object>(instance()) }**
             */
            bind() from provider { VMFavorites(instance()) }

            // A repository bound among the view models still works, because lookups happen only
            // when a view model is retrieved.
            bind<AdHolderRepo>() with singleton { AdHolderRepoImpl(instance()) }

            // `bind()` with no type argument takes `VMMain` from the lambda's result, and a
            // provider builds a fresh view model on every retrieval.
            bind() from provider { VMMain(instance(), instance(), instance(), instance()) }

            bind() from provider { VMCounties(instance(), instance()) }

            bind() from provider { VMOptions(instance(), instance()) }

            bind() from provider { VMValuesCounty(instance(), instance()) }

            bind() from provider { VMValuesState(instance(), instance()) }

            bind() from provider { VMAdHolder(instance(), instance(), instance()) }

            bind() from provider { VMAddHolder(instance(), instance(), instance()) }

            bind() from provider { VMProfile(instance(), instance(), instance(), instance()) }

            bind() from provider { VMProfileEdit(instance(), instance(), instance(), instance(), instance()) }

            bind() from provider { VMCounseling(instance(), instance()) }

            // If any of the six parameter types has no binding, Kodein throws when `VMFilter` is
            // retrieved, not while this graph is built.
            bind() from provider { VMFilter(instance(), instance(), instance(), instance(), instance(), instance()) }

            bind() from provider { VMMapList(instance(), instance()) }

            bind() from provider { VMProperty(instance(), instance()) }

            bind() from provider { VMCity(instance(), instance()) }

        }
    }
}

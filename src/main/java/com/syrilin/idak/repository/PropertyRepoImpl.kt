/*
 * Wraps the Retrofit property endpoints behind the PropertyRepo contract, turning each HTTP call
 * into a ResultWrapper. Every method follows one path: make the suspend Retrofit call, put a
 * successful body into ResultWrapper.build, and otherwise throw an Exception inside a build block.
 * The three write operations first build a JSON RequestBody with Gson, or an id map for delete. No
 * state is shared between calls apart from the injected RetrofitService, so the methods can be
 * called in any order.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.CreatePropertyAdParamsModel
import com.syrilin.idak.model.Property
import com.syrilin.idak.network.RetrofitService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Failures never escape as thrown exceptions from these methods; both HTTP errors and exceptions
 * from the call itself end up thrown inside a ResultWrapper.build lambda.
 */
class PropertyRepoImpl (private val retrofitService: RetrofitService) : PropertyRepo {

    override suspend fun getNearByProperty(parms: HashMap<String, String>): ResultWrapper<Exception, List<Property>> {
        return try {
            val response: Response<List<Property>> = retrofitService.getNearByProperties(parms)

            if (response.isSuccessful) {
                // Passes through whatever body() returns, which Retrofit leaves null for a
                // successful response without content, such as a 204.
                ResultWrapper.build { response.body() }
            } else {
                ResultWrapper.build {
                    // The message is the raw error body text; if there is no error body, the
                    // template renders the text "null".
                    throw  Exception("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception) {
            // Catches errors from the call itself, such as network or JSON conversion failures,
            // and rethrows them inside build so they take the same route as HTTP errors.
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun getRecentProperty(): ResultWrapper<Exception, List<Property>> {
        return try {
            val response: Response<List<Property>> = retrofitService.getRecentProperty()

            if (response.isSuccessful) {
                // Same nullable-body behaviour as getNearByProperty; only the endpoint differs,
                // and it takes no query parameters.
                ResultWrapper.build { response.body() }
            } else {
                ResultWrapper.build {
                    throw  Exception("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun getPropertiesByCategory(filterParams: HashMap<String, String>): ResultWrapper<Exception, List<Property>> {
        return try {
            // filterParams is handed to Retrofit unchanged; the endpoint defines how the keys are
            // encoded.
            val response: Response<List<Property>> = retrofitService.getPropertiesByMainCategory(filterParams)

            if (response.isSuccessful) {
                ResultWrapper.build { response.body() }
            } else {
                ResultWrapper.build {
                    throw  Exception("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun getPropertyWithFilters(filterParms: HashMap<String, String>): ResultWrapper<Exception, List<Property>> {
        return try {
            val response: Response<List<Property>> = retrofitService.getPropertiesWithFilters(filterParms)
            if (response.isSuccessful) {
                // Unlike the three fetches above, a successful but empty body makes !! throw a
                // NullPointerException inside the build block.
                ResultWrapper.build { response.body()!! }
            } else {
                ResultWrapper.build {
                    // Uses the HTTP status message rather than the error body, so server-side
                    // error details are not kept here.
                    throw  Exception("${response.message().toString()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun createPropertyAd(paramsModel: CreatePropertyAdParamsModel): ResultWrapper<Exception, Any> {

        return try {
            val gson: Gson = Gson()
            // Serializes using the declared CreatePropertyAdParamsModel type, so Gson reads that
            // class's fields.
            val json = gson.toJson(paramsModel, CreatePropertyAdParamsModel::class.java)

            // The JSON is sent as the raw request body with an explicit UTF-8 JSON content type
            // instead of through a Retrofit converter.
            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
            )
            val response: Response<Any> = retrofitService.createPropertyAd(body)

            if (response.isSuccessful) {
                ResultWrapper.build { response.body()!! }
            } else {
                ResultWrapper.build {
                    // raw().toString() gives OkHttp's summary of the response (protocol, code,
                    // message, URL), not its body.
                    throw  Exception("${response.raw().toString()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun updatePropertyAd(
        propertyId: String,
        paramsModel: CreatePropertyAdParamsModel
    ): ResultWrapper<Exception, Any> {
        return try {
            // The request body has the shape {"id": propertyId, "data": {…model fields…}}, so the
            // id travels next to the payload rather than in the URL.
            val hashMap: HashMap<String, Any> = HashMap()
            hashMap["id"] = propertyId
            hashMap["data"] = paramsModel

            val gson: Gson = Gson()
            val json = gson.toJson(hashMap)

            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
            )
            val response: Response<Any> = retrofitService.updatePropertyAd(body)

            if (response.isSuccessful) {
                ResultWrapper.build { response.body()!! }
            } else {
                ResultWrapper.build {
                    throw  Exception("${response.raw().toString()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

    override suspend fun deleteProperty(propertyId: String): ResultWrapper<Exception, Any> {
        return try {
            // The map holds only the id key; how it is encoded depends on the deleteProperty
            // declaration in RetrofitService.
            val hashMap: HashMap<String, String?> = HashMap()
            hashMap["id"] = propertyId

            val response: Response<Any> = retrofitService.deleteProperty(hashMap)

            if (response.isSuccessful) {
                // As with the other write calls, a successful response with no body makes !! throw
                // inside build.
                ResultWrapper.build { response.body()!! }
            } else {
                ResultWrapper.build {
                    throw  Exception("${response.raw().toString()}")
                }
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw  e
            }
        }
    }

}

/*
 * Wraps the Retrofit interface BaseApiService in one object. Each public method builds its call on
 * the shared service and passes it to enqueue, which runs the call asynchronously and reports back
 * through the listener on the main thread. The service is built lazily on first use. It is dropped
 * whenever baseUrl changes, so the next call rebuilds it for the new server. On failure, the login
 * calls show a toast, and submitOrder does so only when a context is given.
 */
package com.renvara.ultramed_kotlin.connection

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.JsonObject
import `in`.almerio.virgofabricator.model.CategorySecondModel
import `in`.almerio.virgofabricator.model.CityModel
import `in`.almerio.virgofabricator.model.DistrictModel
import `in`.almerio.virgofabricator.model.FirmTypeModel
import `in`.almerio.virgofabricator.model.KYCModel
import `in`.almerio.virgofabricator.model.LoginResponse
import `in`.almerio.virgofabricator.model.OrderDetailsRequestModel
import `in`.almerio.virgofabricator.model.PinModel
import `in`.almerio.virgofabricator.model.ProductsModel
import `in`.almerio.virgofabricator.model.StateModel
import `in`.almerio.virgofabricator.model.StatementModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One call per API use: each enqueues its BaseApiService call and hands (response, null) to the
 * listener, or (null, message) when the call fails before an answer arrives.
 */
@Suppress("UNCHECKED_CAST")
object ApiClient {

    /** The API server; by default the stand-in of stubs/ on this machine. */
    var baseUrl: String = "http://127.0.0.1:8080/api/"
        set(value) {
            field = value
            // Clearing the cached service makes the next service() call build a new Retrofit with
            // this URL; without it, calls would keep going to the old server. Retrofit requires
            // the URL to end in a slash.
            service = null
        }

    /** Built once per base URL and shared by every call. */
    private var service: BaseApiService? = null

    /**
     * Returns the cached service, or builds one and stores it through also. Callers never keep the
     * service themselves, so the next call picks up a rebuilt one.
     */
    private fun service(): BaseApiService = service ?: Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        // Answers on the main thread as on a device (Retrofit only does that itself on Dalvik).
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(BaseApiService::class.java)
        .also { service = it }

    /**
     * Only callers that pass a context get a failure toast; the listener is told in either case.
     */
    private fun <T> enqueue(call: Call<T>, listener: APIResultLitener<T>, context: Context? = null) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Retrofit calls onResponse for any HTTP answer, error codes included, so
                // listeners must check isSuccessful or the error body themselves.
                listener.onAPIResult(response, null)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A Throwable may carry no message; its toString, which names the exception class,
                // is used instead, so a failure never reports a null message.
                val message = t.message ?: t.toString()
                // This runs on the main thread through the callback executor, where a Toast can be
                // shown.
                context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                listener.onAPIResult(null, message)
            }
        })
    }

    /**
     * The login calls always take a context, so their failures are always toasted.
     */
    fun loginValidation(param: Map<String, String>, listener: APIResultLitener<JsonObject>, context: Context) =
        enqueue(service().loginValidation(param), listener, context)

    fun login(param: Map<String, String>, listener: APIResultLitener<LoginResponse>, context: Context) =
        enqueue(service().login(param), listener, context)

    fun logout(token: String?, param: Map<String, String>, listener: APIResultLitener<JsonObject>) =
        enqueue(service().logout(token, param), listener)

    /**
     * The cast only changes the static body type to nullable. Generic casts are unchecked at run
     * time, which the class-wide UNCHECKED_CAST suppression covers.
     */
    fun getState(token: String?, param: Map<String, String>, listener: APIResultLitener<StateModel?>) =
        enqueue(service().getstate(token, param) as Call<StateModel?>, listener)

    fun getDistrict(token: String?, param: Map<String, String>, listener: APIResultLitener<DistrictModel?>) =
        enqueue(service().getDistrict(token, param) as Call<DistrictModel?>, listener)

    fun getCity(token: String?, param: Map<String, String>, listener: APIResultLitener<CityModel?>) =
        enqueue(service().getCityList(token, param) as Call<CityModel?>, listener)

    fun getPin(token: String?, param: Map<String, String>, listener: APIResultLitener<PinModel?>) =
        enqueue(service().getPinCodes(token, param) as Call<PinModel?>, listener)

    fun getFirmType(token: String?, param: Map<String, String>, listener: APIResultLitener<FirmTypeModel?>) =
        enqueue(service().getFirmType(token, param) as Call<FirmTypeModel?>, listener)

    fun addNewCustomer(token: String?, param: Map<String, String>, listener: APIResultLitener<JsonObject?>) =
        enqueue(service().addNewCustomer(token, param) as Call<JsonObject?>, listener)

    fun getCustomerList(token: String?, param: Map<String, String>, listener: APIResultLitener<KYCModel>) =
        enqueue(service().getCustomersList(token, param), listener)

    fun dashboard(token: String?, param: Map<String, String>, listener: APIResultLitener<JsonObject>) =
        enqueue(service().dashboard(token, param), listener)

    fun getDistributorSales(token: String?, param: Map<String, String>, listener: APIResultLitener<StatementModel>) =
        enqueue(service().getDistributorSales(token, param), listener)

    fun productcategory2(token: String?, param: Map<String, String>, listener: APIResultLitener<CategorySecondModel>) =
        enqueue(service().productcategory2(token, param), listener)

    fun productcategory3(token: String?, param: Map<String, String>, listener: APIResultLitener<CategorySecondModel>) =
        enqueue(service().productcategory3(token, param), listener)

    fun products(token: String?, param: Map<String, String>, listener: APIResultLitener<ProductsModel>) =
        enqueue(service().products(token, param), listener)

    /**
     * Unlike the other authenticated calls, this one sends a model object rather than a form map,
     * and it may show a failure toast.
     */
    fun submitOrder(token: String?, request: OrderDetailsRequestModel, listener: APIResultLitener<JsonObject>, context: Context? = null) =
        enqueue(service().submitOrder(token, request), listener, context)
}

/*
 * Declares the Retrofit endpoints of the backend API, each returning a Call that the caller must
 * execute or enqueue. Paths are relative to the base URL of the Retrofit instance that builds this
 * interface. Every method except login and loginValidation takes a nullable Authorization header,
 * and Retrofit leaves out a header whose value is null. Form-encoded POSTs send the map as form
 * fields, GETs send it as URL-encoded query parameters, and submitOrder sends a typed JSON body.
 * Endpoints typed JsonObject hand back raw Gson trees that the caller has to read field by field.
 */
package com.renvara.ultramed_kotlin.connection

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
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface BaseApiService {

    /**
     * Credentials go as form fields, and no Authorization header is sent here.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@FieldMap param: Map<String, String>): Call<LoginResponse>


    @FormUrlEncoded
    @POST("logout")
    fun logout(@Header("Authorization") Authorization: String?, @FieldMap param: Map<String, String>): Call<JsonObject>

    @GET("getcitylist")
    fun getCityList(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<CityModel>

    @GET("getdistricts")
    fun getDistrict(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<DistrictModel>


    @FormUrlEncoded
    @POST("addNewCustomer")
    fun addNewCustomer(@Header("Authorization") Authorization :String?, @FieldMap param: Map<String, String>) : Call<JsonObject>

    @GET("getpincodes")
    fun getPinCodes(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<PinModel>

    /**
     * Like login, this sends no Authorization header.
     */
    @FormUrlEncoded
    @POST("loginvalidation")
    fun loginValidation(@FieldMap param: Map<String, String>):Call<JsonObject>

    @GET("getstate")
    fun getstate(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<StateModel>

    /**
     * Unlike the other lookups, this one is a form-encoded POST, so the map travels in the body
     * and not in the URL.
     */
    @FormUrlEncoded
    @POST("getcustomerslist")
    fun getCustomersList(@Header("Authorization") Authorization :String?, @FieldMap param: Map<String, String>):Call<KYCModel>


    /**
     * Both redemption calls are GETs, so their parameters show up in the request URL.
     */
    @GET("getschemeredeemption")
    fun getschemeredeemption(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<JsonObject>

    @GET("schemeredeemption")
    fun schemeredeemption(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<JsonObject>

    @GET("getFirmType")
    fun getFirmType(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<FirmTypeModel>


    @GET("products")
    fun products(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<ProductsModel>


    @GET("loyaltydashboard")
    fun dashboard(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<JsonObject>

    @GET("getdistributorsales")
    fun getDistributorSales(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<StatementModel>

    /**
     * Both this call and productcategory3 parse into the same CategorySecondModel type.
     */
    @GET("productcategory2")
    fun productcategory2(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<CategorySecondModel>

    @GET("productcategory3")
    fun productcategory3(@Header("Authorization") Authorization :String?, @QueryMap param: Map<String, String>):Call<CategorySecondModel>


    /**
     * The only endpoint with a typed request body. The configured converter serializes
     * OrderDetailsRequestModel, and the fixed header declares it as JSON.
     */
    @POST("insertdistributorsales")
    @Headers("Content-Type: application/json")
    fun submitOrder(@Header("Authorization") Authorization :String?, @Body request: OrderDetailsRequestModel):Call<JsonObject>



}

/*
 * Callback taking a nullable Retrofit response and a nullable error message.
 */
package com.renvara.ultramed_kotlin.connection

import retrofit2.Response

interface APIResultLitener<T> {
    fun onAPIResult(response: Response<T>?, errorMessage: String?)
}

/*
 * Gson fills these fields by reflection, matching each SerializedName key, so Kotlin names such as
 * firmName read snake_case keys such as firm_name. Every field is nullable or has a default, so a
 * missing key leaves null or the default rather than failing. @Expose only takes effect with a
 * Gson built to exclude unexposed fields.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the login call: the status, its message and the logged-in user with the access token
 * that the later calls send.
 */
class LoginResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * A missing userinfo key keeps this empty UserInfo, because Gson calls the no-argument
     * constructor, which runs the initializer.
     */
    @SerializedName("userinfo")
    @Expose
    var userinfo: UserInfo = UserInfo()

    class UserInfo {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("firm_name")
        @Expose
        var firmName: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("state_name")
        @Expose
        var stateName: String? = null

        @SerializedName("district_name")
        @Expose
        var districtName: String? = null

        @SerializedName("city_name")
        @Expose
        var cityName: String? = null

        @SerializedName("pincode_name")
        @Expose
        var pincodeName: String? = null

        @SerializedName("region_id")
        @Expose
        var regionId: Int? = null

        @SerializedName("customer_type")
        @Expose
        var customerType: Int? = null

        @SerializedName("access_token")
        @Expose
        var accessToken: String? = null
    }
}

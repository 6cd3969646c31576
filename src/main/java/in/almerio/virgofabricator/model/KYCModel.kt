/*
 * Maps a JSON response with a "customers" array and a "status" string. Each Customer carries
 * identity, contact, firm, document and location details. Gson fills the public Customer
 * properties by their @SerializedName keys, and fills the outer list and status through private
 * fields that have getters and setters. Every value is nullable and stays null when its key is
 * absent.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KYCModel {
    @SerializedName("customers")
    @Expose
    private var customers: List<Customer>? = null

    /**
     * This response-level status is a String, while each Customer has its own Int status under the
     * same key, so the two cannot be compared directly.
     */
    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getCustomers(): List<Customer>? {
        return customers
    }

    fun setCustomers(customers: List<Customer>) {
        this.customers = customers
    }

    inner class Customer {

        @SerializedName("customer_id")
        @Expose
        var customerId: Int? = null

        @SerializedName("customer_type")
        @Expose
        var customerType: Int? = null

        @SerializedName("customer_type_name")
        @Expose
        var customerTypeName: String?=null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("associated_customer_id")
        @Expose
        var associatedCustomerId: Int? = null

        @SerializedName("associated_customer_name")
        @Expose
        var associatedCustomerName: String? = null

        @SerializedName("first_name")
        @Expose
        var firstName: String? = null

        @SerializedName("middle_name")
        @Expose
        var middleName: String? = null

        @SerializedName("last_name")
        @Expose
        var lastName: String? = null

        /**
         * Typed Any so Gson accepts whatever JSON value arrives: a string stays a String, a number
         * becomes a Double, an object becomes a map, an array becomes a list, and JSON null gives
         * null. Callers must check the runtime type before using it.
         */
        @SerializedName("email")
        @Expose
        var email: Any? = null

        @SerializedName("firm_name")
        @Expose
        var firmName: String? = null

        /**
         * Typed Any for the same reason as email, so its runtime type depends on the JSON value
         * received.
         */
        @SerializedName("avatar")
        @Expose
        var avatar: Any? = null

        /**
         * Each identity document has its own number field and image field, and each is nullable on
         * its own, so a number can be present without its image.
         */
        @SerializedName("aadhar_no")
        @Expose
        var  aadhar_no: String? = null

        @SerializedName("aadhar_image")
        @Expose
        var aadhar_image: String? = null

        @SerializedName("pan_no")
        @Expose
        var pan_no: String? = null

        @SerializedName("pan_image")
        @Expose
        var  pan_image: String? = null

        @SerializedName("voter_id_no")
        @Expose
        var  voter_id_no: String? = null

        @SerializedName("voter_id_image")
        @Expose
        var voter_id_image: String? = null

        @SerializedName("gst_no")
        @Expose
        var gst_no: String? = null

        @SerializedName("gst_image")
        @Expose
        var gst_image: String? = null

        @SerializedName("other_id_name")
        @Expose
        var other_id_name: String? = null

        @SerializedName("other_id_image")
        @Expose
        var other_id_image: String? = null

        /**
         * The pincode, city, district and state ids come in separate fields from their display
         * strings, and nothing in this class keeps an id and its text consistent.
         */
        @SerializedName("pincode_id")
        @Expose
        var pincodeId: Int? = null

        @SerializedName("pincode")
        @Expose
        var pincode: String? = null

        @SerializedName("firm_address")
        @Expose
        var firmAddress: String? = null

        @SerializedName("city_id")
        @Expose
        var cityId: Int? = null

        @SerializedName("city_name")
        @Expose
        var cityName: String? = null

        @SerializedName("district_id")
        @Expose
        var districtId: Int? = null

        @SerializedName("district_name")
        @Expose
        var districtName: String? = null

        @SerializedName("state_id")
        @Expose
        var stateId: Int? = null

        @SerializedName("state_name")
        @Expose
        var stateName: String? = null

        @SerializedName("firm_type_name")
        @Expose
        var firm_type_name: String? = null

        @SerializedName("status")
        @Expose
        var status: Int? = null

    }

}

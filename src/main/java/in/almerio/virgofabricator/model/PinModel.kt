/*
 * Receives a pincode list response through Gson: status and the pincodes array fill private fields
 * that explicit getters and setters expose, and each PIN pairs an integer id with a name.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PinModel {

    @SerializedName("status")
    @Expose
    private var status: String? = null

    @SerializedName("pincodes")
    @Expose
    private var pins: List<PIN>? = null

    fun getStatus(): String? = status

    fun setStatus(status: String) {
        this.status = status
    }

    fun getPins(): List<PIN>? = pins

    fun setPins(pins: List<PIN>) {
        this.pins = pins
    }

    inner class PIN {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

    }

}

/*
 * Maps a JSON response whose "firmtype" array lists firm types next to a "status" string. Each
 * element becomes a FirmtypeArr that pairs an integer id with a display name, and Gson fills the
 * fields by their @SerializedName keys.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FirmTypeModel {
    @SerializedName("firmtype")
    @Expose
    private var firmtype: List<FirmtypeArr>? = null

    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getFirmtype(): List<FirmtypeArr>? {
        return firmtype
    }

    fun setFirmtype(firmtype: List<FirmtypeArr>) {
        this.firmtype = firmtype
    }
    inner class FirmtypeArr {

        @SerializedName("firmtype_id")
        @Expose
        var firmtypeId: Int? = null

        @SerializedName("firm_type_name")
        @Expose
        var firmTypeName: String? = null

    }

}

/*
 * Maps a JSON response with a "districts" array and a "status" string through Gson. Each array
 * element becomes a District with a nullable id and name, and any key missing from the JSON leaves
 * its field null.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DistrictModel {
    @SerializedName("districts")
    @Expose
    private var districts: List<District>? = null

    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getDistricts(): List<District>? {
        return districts
    }

    fun setDistricts(districts: List<District>) {
        this.districts = districts
    }

    inner class District {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

    }

}

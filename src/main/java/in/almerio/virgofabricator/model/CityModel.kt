/*
 * Maps a JSON response with a "cities" array and a "status" string through Gson. Each array
 * element becomes a City with a nullable id and name, and an absent key leaves its field null.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityModel {
    @SerializedName("cities")
    @Expose
    private var cities: List<City>? = null

    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getCities(): List<City>? {
        return cities
    }

    fun setCities(cities: List<City>) {
        this.cities = cities
    }

    inner class City {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

    }

}

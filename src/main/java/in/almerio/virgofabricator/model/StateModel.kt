/*
 * Receives a states list response through Gson. states is a val that only Gson's reflective field
 * write fills, and StateArr is a nested class, so it needs no enclosing StateModel.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateModel {

    @SerializedName("status")
    @Expose
    var status: String? = null
        private set

    @SerializedName("states")
    @Expose
    val states: List<StateArr>? = null

    class StateArr {

        @SerializedName("id")
        @Expose
        var id: Int? = null
            private set

        @SerializedName("name")
        @Expose
        var name: String? = null
            private set

    }

}

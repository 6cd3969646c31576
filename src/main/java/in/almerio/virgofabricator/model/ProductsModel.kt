/*
 * Receives a product catalogue response through Gson, holding a status and a list of Product
 * entries. Product properties have private setters, so only Gson's reflective field writes fill
 * them, and other Kotlin code can only read them.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductsModel {

    @SerializedName("status")
    @Expose
    private var status: String? = null

    @SerializedName("products")
    @Expose
    var products: ArrayList<Product> = ArrayList()

    fun getStatus(): String? = status

    fun setStatus(status: String) {
        this.status = status
    }

    inner class Product {

        @SerializedName("product_id")
        @Expose
        var productId: Int = 0
            private set

        @SerializedName("product_name")
        @Expose
        var productName: String? = null
            private set

        /**
         * Typed Any, so whatever JSON value arrives is kept in Gson's generic form, such as a map,
         * list, string or number.
         */
        @SerializedName("product_detail")
        @Expose
        var productDetail: Any? = null
            private set

        @SerializedName("category_id")
        @Expose
        var categoryId: Int? = null
            private set

        @SerializedName("category_name")
        @Expose
        var categoryName: String? = null
            private set

        @SerializedName("quantity")
        @Expose
        var quantity: Int? = null
            private set

        @SerializedName("list_price")
        @Expose
        var listPrice: String? = null
            private set

        @SerializedName("product_image")
        @Expose
        var productImage: Any? = null
            private set

        @SerializedName("mrp")
        @Expose
        var mrp: String? = null
            private set

    }

}

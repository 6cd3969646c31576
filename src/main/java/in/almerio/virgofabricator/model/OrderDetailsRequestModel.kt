/*
 * Holds an order as Gson maps it to and from JSON: each annotated property becomes the snake_case
 * key in its @SerializedName, and product lines and image entries are nested as lists of the two
 * inner classes. Amounts, quantities and most ids are strings, while checkin_id and distributor_id
 * are integers. Both nested classes are inner, so Kotlin code needs an enclosing
 * OrderDetailsRequestModel to create one.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderDetailsRequestModel {

    @SerializedName("customer_id")
    @Expose
    var customer_id: String? = null

    @SerializedName("parent_id")
    @Expose
    var parent_id: String? = null



    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("invoice_no")
    @Expose
    var invoiceNo: String? = null

    @SerializedName("invoice_value")
    @Expose
    var invoice_value: String? = null

    @SerializedName("project_name")
    @Expose
    var project_name: String? = null

    @SerializedName("project_image1")
    @Expose
    var project_image1: String? = null

    @SerializedName("project_image2")
    @Expose
    var project_image2: String? = null

    @SerializedName("subtotal")
    @Expose
    var subtotal: String? = null

    @SerializedName("grandtotal")
    @Expose
    var grandtotal: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("checkin_id")
    @Expose
    var checkinId: Int? = null

    @SerializedName("employee_id")
    @Expose
    var employeeId: String? = null

    @SerializedName("added_by")
    @Expose
    var addedBy: String? = null

    @SerializedName("retailer_id")
    @Expose
    var retailerId: String? = null

    @SerializedName("distributor_id")
    @Expose
    var distributorId: Int? = null

    /**
     * Private with no getter, so Kotlin code fills this list only through setOrderDetails, while
     * Gson reads the field by reflection and writes it under the products key.
     */
    @SerializedName("products")
    @Expose
    private var orderDetail: List<OrderDetails>? = null

    @SerializedName("orderimages")
    @Expose
    private var orderImages: List<OrderImages>? = null

    fun setOrderImages(orderImages: List<OrderImages>) {
        this.orderImages = orderImages
    }

    fun setOrderDetails(orderDetail: List<OrderDetails>) {
        this.orderDetail = orderDetail
    }


    /**
     * One product line of the order. All six values, including quantity, price and total, are
     * strings, so any arithmetic on them needs parsing first.
     */
    inner class OrderDetails {

        @SerializedName("product_id")
        @Expose
        var productId: String? = null

        @SerializedName("category_id")
        @Expose
        var categoryId: String? = null

        @SerializedName("quantity")
        @Expose
        var quantity: String? = null

        @SerializedName("unit")
        @Expose
        var unit: String? = null

        @SerializedName("price")
        @Expose
        var price: String? = null

        @SerializedName("total")
        @Expose
        var total: String? = null

    }

    /**
     * One entry of the orderimages list, holding a single string under the images key.
     */
    inner class OrderImages {

        @SerializedName("images")
        @Expose
        var images: String? = null


    }


}

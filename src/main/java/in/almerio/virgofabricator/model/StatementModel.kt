/*
 * Receives a statement response through Gson: a status plus a list of Statement entries, each
 * describing one invoice with its customer, distributor, points, payment and approval details.
 * Both top-level properties have private setters, so only Gson fills them. Status codes arrive as
 * integers, and payment_status also comes with a readable name in payment_status_name.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatementModel {

    @SerializedName("status")
    @Expose
    var status: String? = null
        private set

    @SerializedName("statement")
    @Expose
    var statement: List<Statement>? = null
        private set

    /**
     * Inner class, so creating one from Kotlin needs an enclosing StatementModel. Unlike the outer
     * properties, its properties are publicly settable.
     */
    inner class Statement {

        @SerializedName("invoice_no")
        @Expose
        var invoiceNo: String? = null

        @SerializedName("unique_key")
        @Expose
        var uniqueKey: String? = null

        @SerializedName("parent_id")
        @Expose
        var parentId: Int? = null

        @SerializedName("points")
        @Expose
        var points: Int? = null

        @SerializedName("customer_name")
        @Expose
        var customerName: String? = null

        @SerializedName("distributor_name")
        @Expose
        var distributorName: String? = null

        @SerializedName("customer_id")
        @Expose
        var customerId: Int? = null

        @SerializedName("subtotal")
        @Expose
        var subtotal: String? = null

        @SerializedName("invoice_value")
        @Expose
        var invoiceValue: String? = null

        @SerializedName("invoice_image")
        @Expose
        var invoiceImage: String? = null

        /**
         * Typed Any, so Gson keeps whatever JSON type arrives, and a JSON number would come back
         * as a Double.
         */
        @SerializedName("added_by")
        @Expose
        var addedBy: Any? = null

        @SerializedName("provisional_match")
        @Expose
        var provisionalMatch: Int? = null

        @SerializedName("payment_status")
        @Expose
        var paymentStatus: Int? = null

        @SerializedName("payment_status_name")
        @Expose
        var paymentStatusName: String? = null

        @SerializedName("approval_status")
        @Expose
        var approvalStatus: Int? = null

        @SerializedName("sale_id")
        @Expose
        var saleId: Int? = null

        @SerializedName("project_name")
        @Expose
        var project_name: String? = null

        @SerializedName("invoice_date")
        @Expose
        var invoiceDate: String? = null

        @SerializedName("fiscal_year")
        @Expose
        var fiscalYear: String? = null

        @SerializedName("invoice_type")
        @Expose
        var invoiceType: String? = null

        /**
         * Elements are untyped, so each product arrives in Gson's generic form, typically a map of
         * its keys.
         */
        @SerializedName("products")
        @Expose
        var products: List<Any>? = null

    }
}

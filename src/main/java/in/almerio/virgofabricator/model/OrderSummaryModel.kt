/*
 * Plain order-line holder without Gson annotations, in which numeric fields default to 0 and
 * quantity is a string that defaults to empty.
 */
package `in`.almerio.virgofabricator.model

class OrderSummaryModel() {

    var categoryId : String? = null

    var productId = 0

    var product : String? = null

    var brand : String? = null

    var size : String? = null

    var mrp = 0

    var quantity: String = ""

    var productTotal = 0

}

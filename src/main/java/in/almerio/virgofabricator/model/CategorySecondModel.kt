/*
 * Holds a parsed JSON response where Gson turns the "categories" array into Category objects and
 * keeps the "status" string beside it. Gson writes the private fields by their @SerializedName
 * keys, and callers read or replace them through the getter and setter pairs. Every field starts
 * as null and stays null when its key is missing, so callers must null-check both the list and
 * each value in it.
 */
package `in`.almerio.virgofabricator.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategorySecondModel {
    @SerializedName("categories")
    @Expose
    private var categories: List<Category>? = null

    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getCategories(): List<Category>? {
        return categories
    }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }

    /**
     * One category entry that links a name to two category ids and a product id. As an inner
     * class, each instance holds a reference to an enclosing CategorySecondModel.
     */
    inner class Category {
        @SerializedName("category_name")
        @Expose
        private var categoryName: String? = null

        @SerializedName("category1_id")
        @Expose
        private var category1Id: Int? = null

        @SerializedName("category2_id")
        @Expose
        private var category2Id: Int? = null

        @SerializedName("product_id")
        @Expose
        private var productId: Int? = null

        fun setProductId(productId: Int?) {
            this.productId = productId
        }

        fun getCategoryName(): String? {
            return categoryName
        }

        fun getProduct_id(): Int? {
            return productId
        }

        fun setCategoryName(categoryName: String) {
            this.categoryName = categoryName
        }

        fun getCategory1Id(): Int? {
            return category1Id
        }

        fun getCategory2Id(): Int? {
            return category2Id
        }

        fun setCategory1Id(category1Id: Int?) {
            this.category1Id = category1Id
        }

    }

}

// Stand-in for Play Billing's parameter classes and their builders: PendingPurchasesParams, QueryProductDetailsParams,
// QueryPurchasesParams, SkuDetailsParams, BillingFlowParams and AcknowledgePurchaseParams.
package com.android.billingclient.api

class PendingPurchasesParams private constructor() {
    class Builder internal constructor() {
        fun enableOneTimeProducts() = this

        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {

    class Product private constructor(internal val productId: String) {
        class Builder internal constructor() {
            private var productId = ""

            fun setProductId(productId: String) = apply { this.productId = productId }

            fun setProductType(productType: String) = this

            /**
             * The type is dropped and an unset id builds as an empty string, while the library
             * requires both.
             */
            fun build() = Product(productId)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList: List<Product> = emptyList()

        fun setProductList(productList: List<Product>) = apply { this.productList = productList.toList() }

        /**
         * An empty list builds here, while the library rejects it.
         */
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor() {
    class Builder internal constructor() {
        /**
         * Both arguments are ignored and there is no build(), unlike the library's Builder.
         */
        fun setSkusList(skusList: List<String>) = this

        fun setType(type: String) = this
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val productId: String) {

    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }

            fun build() = ProductDetailsParams(requireNotNull(productDetails) { "ProductDetails não definido" })
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productId: String? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { productId = skuDetails.sku }

        /**
         * Keeps only the first entry's id, where the library keeps every entry.
         */
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productId = list.firstOrNull()?.productDetails?.productId }

        fun build() = BillingFlowParams(requireNotNull(productId) { "Nenhum produto no fluxo de compra" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

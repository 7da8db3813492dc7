package com.telranix.android.sealink.taran.ProductCart.Model;

/** One cart line sent (as Gson JSON) to applyprocode. */
public class ApplyCouponModel {
    /**
     * Gson uses these field names as the JSON keys; renaming one changes the request.
     */
    private String product_id;
    private String offer_price;

    public ApplyCouponModel(String product_id, String offer_price) {
        this.product_id = product_id;
        this.offer_price = offer_price;
    }
}

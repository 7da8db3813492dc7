/*
 * Every field starts as an empty string, an empty list or an empty details object, so a newly
 * built instance returns no nulls from its getters. The outer price and finalprice cover the whole
 * cart, each Productwiseprice row carries one product's discount and final price, and
 * Procodedetails holds the applied code.
 */
package com.telranix.android.sealink.taran.ProductCart.Model;

import java.util.ArrayList;
import java.util.List;

/** The server's evaluation of a coupon for the cart (applyprocode); an empty one stands for "no coupon". */
public class PromoCodeModel {
    private String price = "";
    private String finalprice = "";
    private List<Productwiseprice> productwiseprice = new ArrayList<>();
    private Procodedetails procodedetails = new Procodedetails();

    public String getPrice() {
        return price;
    }

    public String getFinalprice() {
        return finalprice;
    }

    public List<Productwiseprice> getProductwiseprice() {
        return productwiseprice;
    }

    public Procodedetails getProcodedetails() {
        return procodedetails;
    }

    /**
     * One product's share of the coupon result. Each value defaults to "" rather than null.
     */
    public static class Productwiseprice {
        private String product_id = "";
        private String discount = "";
        private String final_price = "";

        public String getProduct_id() {
            return product_id;
        }

        public String getDiscount() {
            return discount;
        }

        public String getFinal_price() {
            return final_price;
        }
    }

    public static class Procodedetails {
        private String code = "";

        public String getCode() {
            return code;
        }
    }
}

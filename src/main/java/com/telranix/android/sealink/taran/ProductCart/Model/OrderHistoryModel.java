/*
 * Plain holder for one order-history entry: product name, bought info, prices, image, address and
 * currency fields, all kept as the strings given, with a no-argument constructor, a full
 * constructor and a getter and setter per field.
 */
package com.telranix.android.sealink.taran.ProductCart.Model;

public class OrderHistoryModel {
    private String product_name;
    private String product_bought;
    private String display_price;
    private String product_image;
    private String address;
    private String currency;
    private String currency_symbol;
    private String price;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public OrderHistoryModel() {
    }

    /**
     * All eight parameters are Strings, so swapping two of them still compiles. display_price
     * comes third, before product_image, and price comes last.
     */
    public OrderHistoryModel(String product_name, String product_bought, String display_price, String product_image, String address, String currency, String currency_symbol, String price) {
        this.product_name = product_name;
        this.product_bought = product_bought;
        this.display_price = display_price;
        this.product_image = product_image;
        this.address = address;
        this.currency = currency;
        this.currency_symbol = currency_symbol;
        this.price = price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_bought() {
        return product_bought;
    }

    public void setProduct_bought(String product_bought) {
        this.product_bought = product_bought;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returned exactly as stored; the class never derives it from price or currency_symbol.
     */
    public String getDisplay_price() {
        return display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

/*
 * Product record holding identifiers, descriptions, category, pricing, currency, purchase state,
 * media links and country code, with a getter and setter per field. Every field is a String except
 * discount_percentage, which is an int. The class implements Serializable, so whole objects can
 * pass through Java serialization. Code outside the class can only build one through the full
 * 24-argument constructor.
 */
package com.telranix.android.sealink.taran.ProductCart.Model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes it, and objects serialized before the change will then fail to
 * deserialize.
 */
public class Product implements Serializable {
    private String product_id;
    private String product_filter;
    private String product_name;
    private String product_short_description;
    private String product_description;
    private String category;
    private String category_slug;
    private String product_slug;
    private String price;
    private String offer_price;
    private String display_price;
    private String display_offer_price;
    private String currency;
    private String currency_symbol;
    /**
     * The only primitive field, defaulting to 0. Nothing here computes it from price and
     * offer_price, so the three can disagree.
     */
    private int discount_percentage;
    private String product_duration;
    private String payment_link;
    private String course_id;
    /**
     * Kept as text; the class does no conversion to a boolean, so callers must agree on the stored
     * form.
     */
    private String is_purchased;
    private String product_type;
    private String product_image;
    private String category_id;
    private String video_link;
    private String countryCode;

    /**
     * Private, so outside code cannot create an empty Product. Java serialization does not call it
     * either, since it uses the nearest non-serializable superclass constructor.
     */
    private Product() {
    }

    /**
     * Arguments are positional and mostly Strings, so a swapped pair compiles silently.
     * discount_percentage is the fifteenth argument, and countryCode is the last.
     */
    public Product(String product_id, String product_filter, String product_name, String product_short_description, String product_description, String category, String category_slug, String product_slug, String price, String offer_price, String display_price, String display_offer_price, String currency, String currency_symbol, int discount_percentage, String product_duration, String payment_link, String course_id, String is_purchased, String product_type, String product_image, String category_id, String video_link, String countryCode) {
        this.product_id = product_id;
        this.product_filter = product_filter;
        this.product_name = product_name;
        this.product_short_description = product_short_description;
        this.product_description = product_description;
        this.category = category;
        this.category_slug = category_slug;
        this.product_slug = product_slug;
        this.price = price;
        this.offer_price = offer_price;
        this.display_price = display_price;
        this.display_offer_price = display_offer_price;
        this.currency = currency;
        this.currency_symbol = currency_symbol;
        this.discount_percentage = discount_percentage;
        this.product_duration = product_duration;
        this.payment_link = payment_link;
        this.course_id = course_id;
        this.is_purchased = is_purchased;
        this.product_type = product_type;
        this.product_image = product_image;
        this.category_id = category_id;
        this.video_link = video_link;
        this.countryCode = countryCode;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_filter() {
        return product_filter;
    }

    public void setProduct_filter(String product_filter) {
        this.product_filter = product_filter;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_short_description() {
        return product_short_description;
    }

    public void setProduct_short_description(String product_short_description) {
        this.product_short_description = product_short_description;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_slug() {
        return category_slug;
    }

    public void setCategory_slug(String category_slug) {
        this.category_slug = category_slug;
    }

    public String getProduct_slug() {
        return product_slug;
    }

    public void setProduct_slug(String product_slug) {
        this.product_slug = product_slug;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    /**
     * Stored exactly as given; the class does not format it from price, currency or
     * currency_symbol.
     */
    public String getDisplay_price() {
        return display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }

    public String getDisplay_offer_price() {
        return display_offer_price;
    }

    public void setDisplay_offer_price(String display_offer_price) {
        this.display_offer_price = display_offer_price;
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

    public int getDiscount_percentage() {
        return discount_percentage;
    }

    /**
     * No range check: values such as 150 or -5 are stored unchanged.
     */
    public void setDiscount_percentage(int discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public String getProduct_duration() {
        return product_duration;
    }

    public void setProduct_duration(String product_duration) {
        this.product_duration = product_duration;
    }

    /**
     * Kept as given; the class does not check that it is a well-formed address.
     */
    public String getPayment_link() {
        return payment_link;
    }

    public void setPayment_link(String payment_link) {
        this.payment_link = payment_link;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getIs_purchased() {
        return is_purchased;
    }

    public void setIs_purchased(String is_purchased) {
        this.is_purchased = is_purchased;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    /**
     * Like the other getters, returns the stored reference and may be null if the constructor
     * received null.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}

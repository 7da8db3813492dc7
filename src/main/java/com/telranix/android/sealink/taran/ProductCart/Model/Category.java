/*
 * Serializable shop category whose five fields are set once by the constructor. Only the id and
 * the display name are readable; slug, image and product count are stored but never read here.
 */
package com.telranix.android.sealink.taran.ProductCart.Model;

import java.io.Serializable;

/** One shop category (getonlineproducts categories.categoriesList); "All" is made by the list itself. */
public class Category implements Serializable {
    private String id;
    private String category_name;
    private String category_slug;
    private String category_image;
    private String product_count;

    public Category(String id, String category_name, String category_slug, String category_image, String product_count) {
        this.id = id;
        this.category_name = category_name;
        this.category_slug = category_slug;
        this.category_image = category_image;
        this.product_count = product_count;
    }

    public String getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }
}

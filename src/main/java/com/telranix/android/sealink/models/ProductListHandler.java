/*
 * Holds a product's name and id together with its total and attempted test counts.
 */
package com.telranix.android.sealink.models;

public class ProductListHandler {

    /**
     * The accessors use camel-case names (getProductName) while the fields are snake case, so
     * search by the accessor name.
     */
    String product_name, product_id;
    /**
     * Both counts start at 0, so a product whose counts are never set reports 0 tests.
     */
    int total_tests, total_attempted;

    public String getProductName() {
        return product_name;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public String getProductId() {
        return product_id;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public int getTotalTests() {
        return total_tests;
    }

    public void setTotalTests(int total_tests) {
        this.total_tests = total_tests;
    }

    public void setTotalAttempted(int total_attempted) {
        this.total_attempted = total_attempted;
    }

}

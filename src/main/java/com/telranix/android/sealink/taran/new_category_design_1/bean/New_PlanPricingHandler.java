package com.telranix.android.sealink.taran.new_category_design_1.bean;

/** A plan of a category on sale: its name, its price and the lines that describe it. */
public class New_PlanPricingHandler {
    /**
     * getDesc returns the array itself, not a copy; desc is null until filled.
     */
    private String name;
    private String pricing;
    private String[] desc;

    public String getName() {
        return name;
    }

    public String getPricing() {
        return pricing;
    }

    public String[] getDesc() {
        return desc;
    }
}

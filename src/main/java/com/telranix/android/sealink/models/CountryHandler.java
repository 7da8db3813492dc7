/*
 * Holds one country's display name, its dialling area code and its short name as strings, for
 * country lists.
 */
package com.telranix.android.sealink.models;

public class CountryHandler {
    private String countryName;
    /**
     * The area code is kept as a string, so any leading plus sign or zeros stay exactly as given.
     */
    private String countryAreaCode;
    private String countryShortName;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }
}

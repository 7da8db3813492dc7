// Stand-in for com.beastwall:localisation's Country (the library is not served by Maven Central): only the members
// the app calls, filled by Gson from the app's raw resource countries_states.json.
package com.beastwall.localisation.model;

import java.util.ArrayList;
import java.util.List;

public class Country {
    private String name;
    private String iso2;
    private String phone_code;
    private String emoji;
    private List<State> states = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getIso2() {
        return iso2;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getEmoji() {
        return emoji;
    }

    public List<State> getStates() {
        return states;
    }
}

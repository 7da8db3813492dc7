// Stand-in for com.beastwall:localisation's State (the library is not served by Maven Central): only the member the app calls.
package com.beastwall.localisation.model;

public class State {
    private String name;

    public String getName() {
        return name;
    }
}

/*
 * Carries a detected name as one Data item of user input.
 */
package org.galrotor.entities;

public class DetectorData implements Data {
    private String mName;

    public DetectorData(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

}

package com.tordatix.clubapp.my_model;

/**
 * Item of a MultiSelectionSpinner: its label and whether it starts checked.
 */
public final class SpinnerItem {
    private final String name;
    private final boolean value;

    public SpinnerItem(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean getValue() {
        return value;
    }
}

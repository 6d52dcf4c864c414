/*
 * Holds one named analytics value; the label is fixed at construction and setValue replaces the
 * value in place.
 */
package com.vallenex.android.models;

/**
 * A label and value row of the player analytics.
 */
public class PlayerAnalyticsEntry {
    private final String label;
    private String value;

    public PlayerAnalyticsEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

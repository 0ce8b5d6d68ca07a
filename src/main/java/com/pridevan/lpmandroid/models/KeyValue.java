package com.pridevan.lpmandroid.models;

/**
 * An immutable pair of texts: a label and its value.
 */
public final class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

package com.pridevan.lpmandroid.security;

/**
 * A store listing of one in-app product, as the store describes it.
 */
public class Product {
    public String id;
    public String title;
    public String description;
    /** price as display text, formatted by the store */
    public String price;
}

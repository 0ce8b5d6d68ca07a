package com.pridevan.lpmandroid.security;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's answer to an inventory query: the listed products and the owned purchases, each
 * keyed by product id.
 */
public class Inventory {
    public final Map<String, Product> products = new HashMap<String, Product>();
    public final Map<String, ProductDetails> purchases = new HashMap<String, ProductDetails>();
}

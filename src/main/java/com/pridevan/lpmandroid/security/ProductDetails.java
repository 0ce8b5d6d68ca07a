package com.pridevan.lpmandroid.security;

/**
 * One purchase owned at the store. Plain fields: IapManager keeps these in a Gson-serialised,
 * encrypted map.
 */
public class ProductDetails {
    public String productId;
    /** the developer payload given when the product was bought */
    public String payload;
    /** the store's token, needed to consume the purchase */
    public String purchaseToken;
}

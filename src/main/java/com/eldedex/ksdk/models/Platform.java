/*
 * Mutable bean for one platform entry: name, enable flag, identifier, an int image value, display
 * text, public key, product list and payment-related strings, each with a plain getter and setter.
 * toString prints every field, including the contents of the product array.
 */
package com.eldedex.ksdk.models;

import java.util.Arrays;

public class Platform {
    private String name;
    private boolean enable;
    private String platformId;
    private int platformImg;
    private String platformText;
    private String publicKey;
    private String products[];
    private String resPay;
    private String payCountry;
    private String productType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public int getPlatformImg() {
        return platformImg;
    }

    public void setPlatformImg(int platformImg) {
        this.platformImg = platformImg;
    }

    public String getPlatformText() {
        return platformText;
    }

    public void setPlatformText(String platformText) {
        this.platformText = platformText;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this object;
     * setProducts likewise keeps the caller's array rather than a copy.
     */
    public String[] getProducts() {
        return products;
    }

    public void setProducts(String[] products) {
        this.products = products;
    }

    public String getResPay() {
        return resPay;
    }

    public void setResPay(String resPay) {
        this.resPay = resPay;
    }

    public String getPayCountry() {
        return payCountry;
    }

    public void setPayCountry(String payCountry) {
        this.payCountry = payCountry;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Arrays.toString prints the product elements instead of the array's identity hash, and prints
     * "null" for an unset array. String fields appear in single quotes, so an unset one shows as
     * 'null', e.g. Platform{name='x', enable=true, ...}.
     */
    @Override
    public String toString() {
        return "Platform{" +
                "name='" + name + '\'' +
                ", enable=" + enable +
                ", platformId='" + platformId + '\'' +
                ", platformImg=" + platformImg +
                ", platformText='" + platformText + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", products=" + Arrays.toString(products) +
                ", resPay='" + resPay + '\'' +
                ", payCountry='" + payCountry + '\'' +
                ", productType='" + productType + '\'' +
                '}';
    }
}

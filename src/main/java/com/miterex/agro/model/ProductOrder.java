/*
 * Holds one cart line as CarttListActivity builds it: name, short description, image, product id,
 * and a variation string that already has the quantity joined on.
 */
package com.miterex.agro.model;

public class ProductOrder {
    private String variation;
    private String name;
    private String short_desc;
    private String image;
    /**
     * Written by the cart screen but has no getter.
     */
    private String product_id;

    public String getVariation() {
        return variation;
    }

    public void setVariation(String variation) {
        this.variation = variation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}

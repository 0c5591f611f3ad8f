/*
 * Holds one product variation: its product and variation ids, label, price and selling price as
 * strings, plus an addCart flag. Only the variation id and addCart can be read back; the other
 * fields have setters only.
 */
package com.miterex.agro.model;

public class Variation {
    private String product_id;
    private String product_variation_id;
    private String variation;
    private String price;
    private String selling_price;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean addCart;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_variation_id() {
        return product_variation_id;
    }

    public void setProduct_variation_id(String product_variation_id) {
        this.product_variation_id = product_variation_id;
    }

    public void setVariation(String variation) {
        this.variation = variation;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public boolean isAddCart() {
        return addCart;
    }

    public void setAddCart(boolean addCart) {
        this.addCart = addCart;
    }
}

package com.miterex.agro.model;

/**
 * Holds one offer's id, name, offer text and image. OfferListAdapter reads the last three.
 */
public class Offer {
    /**
     * id has a setter but no getter, so it can be written but not read back from outside.
     */
    private String id;
    private String image;
    private String name;
    private String offer;

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}

/*
 * Holds one product's id, name, short text, long text and image URL. HomeActivity fills all but
 * the long text from the product list, and ProductInfoAdapter shows name, desc and image.
 */
package com.miterex.agro.model;

public class PInfo {
    private String id;
    private String desc;
    private String image;
    /**
     * The home list fill does not set this field, so it stays null there.
     */
    private String longdesc;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLongdesc() {
        return longdesc;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

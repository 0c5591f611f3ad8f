/*
 * Holds one company as plain get/set fields. CompanySelectionListAdapter reads the name, owner,
 * type and image for its rows, while company_id and the document flag are only stored and returned
 * by this class.
 */
package com.miterex.agro.model;

public class Company {
    private String company_id;
    private String image;
    private String company_name;
    private String company_type_name;
    private String owner_name;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean is_document_uploaded;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_type_name() {
        return company_type_name;
    }

    public void setCompany_type_name(String company_type_name) {
        this.company_type_name = company_type_name;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public boolean isIs_document_uploaded() {
        return is_document_uploaded;
    }

    public void setIs_document_uploaded(boolean is_document_uploaded) {
        this.is_document_uploaded = is_document_uploaded;
    }
}

/*
 * Holds one order's payment, company, owner and amount fields as strings, as received, with no
 * parsing or arithmetic. OrderListAdapter reads the company name, owner name and photo, grand
 * amount and creation time. paid_amount, is_paid, remaining_amount and company_id have setters
 * only.
 */
package com.miterex.agro.model;

public class Order {
    private String payment_id;
    private String company_id;
    /**
     * The amounts are strings, so any sum or comparison needs parsing first; rows show them
     * unchanged.
     */
    private String grand_amount;
    private String paid_amount;
    /**
     * is_paid is a string as well, not a boolean.
     */
    private String is_paid;
    private String owner_name;
    private String company_name;
    private String owner_photo;
    private String remaining_amount;
    private String created_at;

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getGrand_amount() {
        return grand_amount;
    }

    public void setGrand_amount(String grand_amount) {
        this.grand_amount = grand_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getOwner_photo() {
        return owner_photo;
    }

    public void setOwner_photo(String owner_photo) {
        this.owner_photo = owner_photo;
    }

    public void setRemaining_amount(String remaining_amount) {
        this.remaining_amount = remaining_amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}

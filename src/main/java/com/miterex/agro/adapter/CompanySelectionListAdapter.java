/*
 * Shows each Company in RowAdapter's shared row: the company name as title, owner and company type
 * as text, and the company image.
 */
package com.miterex.agro.adapter;

import com.miterex.agro.model.Company;

import java.util.List;

public class CompanySelectionListAdapter extends RowAdapter<Company> {

    public CompanySelectionListAdapter(List<Company> list) {
        super(list);
    }

    @Override
    String title(Company item) {
        return item.getCompany_name();
    }

    @Override
    String text(Company item) {
        // With owner A and type B the text reads "A · B".
        return item.getOwner_name() + " · " + item.getCompany_type_name();
    }

    @Override
    String image(Company item) {
        return item.getImage();
    }
}

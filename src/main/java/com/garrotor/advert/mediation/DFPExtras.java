package com.garrotor.advert.mediation;

import android.os.Bundle;

import com.garrotor.advert.Category;

/**
 * What a DFP request hands on to the Verve banner custom event: the partner keyword and the content category.
 */
public class DFPExtras {
    private String partnerKeyword;
    private Category category;

    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerKeyword", partnerKeyword);
        bundle.putString("category", category == null ? null : category.name());
        return bundle;
    }
}

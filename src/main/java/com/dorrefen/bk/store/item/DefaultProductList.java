package com.dorrefen.bk.store.item;

import android.content.Context;

public class DefaultProductList extends ProductList {
    /**
     * The constant serial version UID.
     */
    private static final long serialVersionUID = -7154021735118725925L;

    /**
     * Every item is kept; this list applies no filtering for any context.
     */
    @Override
    public void filterProductItems(Context context) {
        //do nothing;
    }
}

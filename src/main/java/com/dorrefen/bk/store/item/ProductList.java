package com.dorrefen.bk.store.item;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Locale;

/**
 * The type Product list.
 */
public abstract class ProductList extends ArrayList<ProductItem> {
    private final Currency currency;

    /**
     * Instantiates a new Product list.
     */
    public ProductList(Collection<? extends ProductItem> collection) {
        super(collection);
        // The currency is fixed at construction from the default locale. Currency.getInstance
        // throws IllegalArgumentException when that locale has no supported country.
        currency = Currency.getInstance(Locale.getDefault());
    }

    /**
     * Instantiates a new Product list.
     */
    public ProductList(int detectDefaultCount) {
        super(detectDefaultCount);
        currency = Currency.getInstance(Locale.getDefault());
    }

    /**
     * Instantiates a new Product list.
     */
    public ProductList() {
        super();
        currency = Currency.getInstance(Locale.getDefault());
    }

    /**
     * Gets current currency.
     *
     * @return the currency
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Subclasses decide which items remain in this list.
     */
    public abstract void filterProductItems(Context context);
}

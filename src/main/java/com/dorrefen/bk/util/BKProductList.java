/*
 * Filters the store's product list down to this build's gold products. filterProductItems rebuilds
 * the list in place. It splits an id with a "|" suffix into a product id and an internal id, and
 * keeps only ids that match the build's prefix pattern or start with "android.test". It then drops
 * repeated ids and labels each kept item with its sort value and the localized gold word.
 */
package com.dorrefen.bk.util;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BKProductList extends ProductList {
    public BKProductList (){
        super();
    }

    public BKProductList (Collection<? extends ProductItem> collection){
        super(collection);
    }

    public BKProductList (int capacity){
        super(capacity);
    }

    @Override
    public void filterProductItems(Context context) {
        BkLog.i(BKProductList.class.getName(), "filter products by: product prefix:" +  context.getString(R.string.product_prefix) + " pattern: bkandroid\\." + context.getString(R.string.product_prefix) + "\\..*\\.gold\\.\\d*");
        // With prefix "p", "bkandroid.p.pack.gold.500" matches; because of \\d*, an id ending in
        // ".gold." with no digits also matches.
        Pattern pattern  = Pattern.compile("bkandroid\\." + context.getString(R.string.product_prefix) + "\\..*\\.gold\\.\\d*");
        // The copy is taken before clear(), so the loop reads the old items while this list
        // collects the kept ones.
        ArrayList<ProductItem> tmpList = new ArrayList<ProductItem>(this);
        this.clear();

        Set<String> tmpUniqueProducts = new HashSet<String>();

        for (ProductItem p : tmpList) {
            int pipeIdx = p.getId().lastIndexOf("|");
            if (pipeIdx != -1) {
                // "bkandroid.p.pack.gold.500|abc" becomes id "bkandroid.p.pack.gold.500" with
                // internal id "abc"; an item already kept with that id also gets "abc", so a later
                // duplicate's internal id replaces the earlier one before the duplicate itself is
                // dropped.
                for (ProductItem product : this) {
                    if (product.getId().equals(p.getId().substring(0,pipeIdx))) {
                        product.setInternalProductId(p.getId().substring(pipeIdx + 1,p.getId().length()));
                        break;
                    }
                }
                p.setInternalProductId(p.getId().substring(pipeIdx + 1, p.getId().length()));
                p.setId(p.getId().substring(0, pipeIdx));
            }
            Matcher matcher = pattern.matcher(p.getId());
            if (matcher.matches() || p.getId().startsWith("android.test")) {
                // The first item with a given id is kept, and later items with the same id are
                // skipped.
                if (! tmpUniqueProducts.contains(p.getId())) {
                    this. add(p);
                    tmpUniqueProducts.add(p.getId());
                    p.setDisplayName(p.getSort() + " " + context.getString(R.string.gold));

                }
            }
        }
    }
}

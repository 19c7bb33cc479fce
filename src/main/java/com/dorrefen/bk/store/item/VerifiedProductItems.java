package com.dorrefen.bk.store.item;

import java.util.ArrayList;

/**
 * The class represents an array of parameters of in-app purchase verification.
 */
public class VerifiedProductItems extends ArrayList<VerifiedProductItem> {
}

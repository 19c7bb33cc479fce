// Stand-in for the MobileAppTracker (MAT) SDK's MATEventItem: one item of a measured event.
package com.mobileapptracker;

public class MATEventItem {
    public MATEventItem(String item, int quantity, double unitPrice, double revenue) {
    }
}

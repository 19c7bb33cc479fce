/*
 * A list of alliance reports with one extra operation, sortByDate, which reorders the list in
 * place.
 */
package com.dorrefen.bk.model.alliance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class AllianceReports extends ArrayList<AllianceReport> {
    public AllianceReports() {}

    public AllianceReports(int size) {
        super(size);
    }

    public AllianceReports(Collection<AllianceReport> collection) {
        super(collection);
    }

    /**
     * Sorts the reports by date, newest first.
     */
    public void sortByDate() {
        Comparator<AllianceReport> cmp = new Comparator<AllianceReport>() {
            public int compare(AllianceReport lhs, AllianceReport rhs) {
                int compareTo = 0;
                try {
                    // The reversed operands put the newest report first; if the comparison throws,
                    // for example on a null date, the exception is printed and the pair counts as
                    // equal.
                    compareTo = rhs.date.compareTo(lhs.date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compareTo;
            }
        };
        Collections.sort(this, cmp);
    }
}

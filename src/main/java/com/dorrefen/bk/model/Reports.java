/*
 * Keeps reports in a CopyOnWriteArrayList ordered newest first. Static helpers turn a SparseArray
 * of reports into such a list, optionally filtered by type and sorted, or just count the matches;
 * instance methods re-sort, filter and format the ids. All filtering goes through one predicate,
 * which routes BATTLE_ROUND_FINISHED reports to the CONQUEST or the ATTACK_WARNING filter by
 * battle type.
 */
package com.dorrefen.bk.model;

import android.util.SparseArray;

import com.dorrefen.bk.util.BkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reports extends CopyOnWriteArrayList<Report> {
    /**
     * Puts newer dates first by comparing destination to source. A comparison that throws, for
     * example on a null date, is logged and counted as equal, so the sort carries on.
     */
    private static final Comparator<Report> sortByDateComparator = new Comparator<Report>() {
        @Override
        public int compare(Report source, Report destination) {
            int returnValue = 0;
            try {
                returnValue = destination.getDate().compareTo(source.getDate());
            } catch (Exception e) {
                BkLog.e(Reports.class.getName(), "Exception sorting.", e);
            }
            return returnValue;
        }
    };

    private Map<Integer, Integer> mPaginationCount = new HashMap<>();

    private int mCurrentFilter;

    public Reports() {
    }

    public Reports(Collection<Report> pList) {
        super(pList);
    }

    /**
     * Collects values in the SparseArray's key order, then sorts them newest first.
     */
    public static Reports createReportsFromSparseArray(SparseArray<Report> pReportValues) {
        Report tmpReport;
        List<Report> tmpReports = new ArrayList<>();
        for (int i = 0; i < pReportValues.size(); i++) {
            tmpReport = pReportValues.valueAt(i);
            tmpReports.add(tmpReport);
        }
        Collections.sort(tmpReports, sortByDateComparator);

        return new Reports(tmpReports);
    }

    public void setPaginationCount(Map<Integer, Integer> pPaginationCount) {

    }


    /**
     * Sorts a snapshot and swaps it in. A reader running between clear and addAll sees an empty
     * list.
     */
    public void sort() {
        List<Report> list = new ArrayList<>(this);
        Collections.sort(list, sortByDateComparator);
        this.clear();
        this.addAll(list);
    }

    /**
     * Keeps the current order. Iteration runs over a snapshot, so reports added during the loop
     * are not included.
     */
    public synchronized Reports filterByType(EnumSet<Report.Type> pTypes) {
        List<Report> returnValue = new ArrayList<>();
        for (Report tmpReport : this) {
            if (isReportContainedInTypes(pTypes, tmpReport)) {
                returnValue.add(tmpReport);
            }
        }
        return new Reports(returnValue);
    }

    /**
     * Applies the same filter to SparseArray values, which stay in key order unless pSort is set.
     */
    public static Reports filterReportsByType(EnumSet<Report.Type> pTypes, SparseArray<Report> pReports, boolean pSort) {
        List<Report> returnValue = new ArrayList<>();
        Report tmpReport;
        for (int i = 0; i < pReports.size(); i++) {
            tmpReport = pReports.valueAt(i);
            if (isReportContainedInTypes(pTypes, tmpReport)) {
                returnValue.add(tmpReport);
            }
        }
        if (pSort) {
            Collections.sort(returnValue, sortByDateComparator);
        }
        return new Reports(returnValue);
    }

    /**
     * Counts matches with the same predicate, without building a list.
     */
    public static int countFilterReportsByType(EnumSet<Report.Type> pTypes, SparseArray<Report> pReports) {
        int returnValue = 0;

        Report tmpReport;
        for (int i = 0; i < pReports.size(); i++) {
            tmpReport = pReports.valueAt(i);
            if (isReportContainedInTypes(pTypes, tmpReport)) {
                returnValue++;
            }
        }
        return returnValue;
    }

    /**
     * The report's type must be in pTypes, and a null type never is. A BATTLE_ROUND_FINISHED
     * report also needs CONQUEST in the set when its battleType is 2, and ATTACK_WARNING
     * otherwise. For example, with {BATTLE_ROUND_FINISHED, ATTACK_WARNING}, battleType 1 matches
     * and battleType 2 does not.
     */
    private static boolean isReportContainedInTypes(EnumSet<Report.Type> pTypes, Report pReport) {
        boolean returnValue = false;
        if (pTypes.contains(pReport.getType())) {
            if (pReport.getType().ordinal() == Report.Type.BATTLE_ROUND_FINISHED.ordinal()) {
                if (pReport.getBattleType() == Report.BATTLE_TYPE_ATTACK && pTypes.contains(Report.Type.CONQUEST)) {
                    returnValue = true;
                } else if (pReport.getBattleType() != Report.BATTLE_TYPE_ATTACK && pTypes.contains(Report.Type.ATTACK_WARNING)) {
                    returnValue = true;
                }
            } else {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Writes the ids comma-separated inside parentheses. For example, reports 12 and 34 give
     * (12,34), and an empty list gives ().
     */
    public String idsToUrlString() {
        StringBuilder tmpIds = new StringBuilder();
        tmpIds.append("(");
        int i = 0;
        for (Report tmpReport : this) {
            if (i == this.size() - 1) {
                tmpIds.append(tmpReport.getId());
            } else {
                tmpIds.append(tmpReport.getId()).append(",");
            }
            i++;
        }
        tmpIds.append(")");
        return tmpIds.toString();
    }
}

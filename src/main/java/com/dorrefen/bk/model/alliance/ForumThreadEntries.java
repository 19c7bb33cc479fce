/*
 * A CopyOnWriteArrayList of forum entries that adds a creation-date comparator, lookup and removal
 * by id, and a formatter that joins the ids.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BkDate;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForumThreadEntries extends
        CopyOnWriteArrayList<ForumThreadEntry> {

    /**
     * Orders entries by ascending creation date; if an exception is thrown, for example by a null
     * date, it is printed and the pair counts as equal.
     */
    public static Comparator<ForumThreadEntry> ENTRY_COMPARATOR = new Comparator<ForumThreadEntry>() {
        public int compare(ForumThreadEntry lhs, ForumThreadEntry rhs) {
            int compareTo = 0;
            try {
                BkDate lhsDate = lhs.getCreationDate();
                BkDate rhsDate = rhs.getCreationDate();
                compareTo = lhsDate.compareTo(rhsDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compareTo;
        }
    };

    public ForumThreadEntries(Collection<ForumThreadEntry> entries) {
        super(entries);
    }

    public ForumThreadEntries() {}

    public ForumThreadEntry findById(String id) {
        for (ForumThreadEntry en : this) {
            if (en.getId().equals(id)) { return en; }
        }
        return null;
    }

    /**
     * Joins the ids with commas inside parentheses; e.g. entries 4, 7 and 9 give (4,7,9), and an
     * empty list gives ().
     */
    public String keysToUrlString() {
        StringBuilder str = new StringBuilder();
        str.append("(");
        int i = 0;
        for (ForumThreadEntry en : this) {
            if (i == size() - 1) {
                // last
                str.append(en.getId());
            } else {
                str.append(en.getId()).append(",");
            }
            i++;
        }
        str.append(")");
        return str.toString();
    }

    /**
     * Removes the forum thread entries with the provided key.
     * 
     * @param entryId
     *            Primary key.
     */
    public void removeById(int entryId) {
        String entryIdString = String.valueOf(entryId);
        // The iterator walks a snapshot of the array, so removing inside the loop does not disturb
        // it, and every entry with a matching id is removed.
        for (ForumThreadEntry en : this) {
            if (en.getId().equals(entryIdString)) {
                remove(en);
            }
        }
    }
}

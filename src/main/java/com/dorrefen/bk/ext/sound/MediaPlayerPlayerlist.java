/*
 * Copies a list of resource ids and hands them out round robin, returning 0 when the list is
 * empty.
 */
package com.dorrefen.bk.ext.sound;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerPlayerlist {
    private final List<Integer> ints = new ArrayList<Integer>();
    private int current = -1;

    public MediaPlayerPlayerlist(final List<Integer> tracks) {
        ints.addAll(tracks);
    }

    public boolean isEmpty() {
        return ints.isEmpty();
    }

    public int next() {
        final int i;
        if (ints.isEmpty()) {
            i = 0;
        } else {
            // current starts at -1, so with three tracks the ids come from indexes 0, 1, 2, 0 and
            // so on.
            current++;
            i = ints.get(current % ints.size());
        }
        return i;
    }
}

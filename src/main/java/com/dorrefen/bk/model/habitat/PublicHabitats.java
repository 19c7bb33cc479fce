/*
 * Keeps public habitats in a sparse array keyed by id and caches an array of those ids ordered by
 * habitat name. Each mutating override clears the cache, and getSortedListOfIds rebuilds it on the
 * next call.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.bk.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicHabitats extends SparseArray<PublicHabitat> {
    private transient int[] mSortedIds;

    @Override
    public void delete(int key) {
        super.delete(key);
        this.mSortedIds = null;
    }

    @Override
    public void remove(int key) {
        super.remove(key);
        this.mSortedIds = null;
    }

    @Override
    public void put(int key, PublicHabitat value) {
        super.put(key, value);
        this.mSortedIds = null;
    }


    public PublicHabitats() {
        super();
    }

    public PublicHabitats(int capacity) {
        super(capacity);
    }

    @Override
    public void setValueAt(int index, PublicHabitat value) {
        super.setValueAt(index, value);
        mSortedIds = null;
    }


    @Override
    public void clear() {
        super.clear();
        mSortedIds = null;
    }


    @Override
    public void append(int key, PublicHabitat value) {
        super.append(key, value);
        mSortedIds = null;
    }


    public PublicHabitat get(Integer id) {
        return super.get(id);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public int first() {
        // Returns the id of the habitat at index 0, which holds the smallest key.
        return valueAt(0).getId();
    }

    @Deprecated
    public List<PublicHabitat> asList() {
        List<PublicHabitat> list = new ArrayList<PublicHabitat>();
        for (int i = 0; i < size(); i++) {
            list.add(valueAt(i));
        }
        // Builds a new name-sorted list on each call instead of using the cache.
        Collections.sort(list, new Comparator<PublicHabitat>() {
            @Override
            public int compare(PublicHabitat x, PublicHabitat y) {
                return x.getName().compareTo(y.getName());
            }
        });

        return list;
    }

    public int[] getSortedListOfIds() {
        if (mSortedIds == null) {
            int[] list = new int[size()];
            for (int i = 0; i < size(); i++) {
                list[i] = valueAt(i).getId();
            }
            ArrayUtils.sort(list, new ArrayUtils.IntComparator() {
                @Override
                public int compare(int x, int y) {
                    // The comparator looks habitats up by id through get, so it relies on each key
                    // equaling its habitat's id.
                    return get(x).getName().compareTo(get(y).getName());
                }
            });
            // The cached array itself is returned, so callers share it until the next mutation
            // clears it.
            mSortedIds = list;
        }
        return mSortedIds;
    }

}

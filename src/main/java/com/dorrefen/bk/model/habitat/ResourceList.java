package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.util.ResourceCalculationObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resources keyed by resource id.
 */
public class ResourceList extends HashMap<Integer, Resource> {
    private static List<Integer> TRADABLE_IDS = Arrays.asList(1, 2, 3);

    /**
     * The returned set has no defined order.
     */
    public Collection<Resource> tradable() {
        Collection<Resource> ret = new HashSet<Resource>();
        for (Resource r : values()) {
            if (TRADABLE_IDS.contains(r.getResourceId())) {
                ret.add(r);
            }
        }
        return ret;
    }


    /**
     * Calculates which resources can be combined together without exceeding the max
     * storage capacity, by repeatedly increasing each resource by one step while
     * checking the used capacity.
     *
     * @param resources   list of input resources that can be merged together. call {@link com.dorrefen.bk.util.ResourceCalculationObject#getCurrentStep()} to
     *                    get the corresponding output value
     * @param maxCapacity the maximum storage capacity
     * @return The resultant map with resource id and step count.
     */
    public static Map<Integer, Integer> calculateResourceMax(final List<ResourceCalculationObject> resources, int maxCapacity) {

        // Mutates the passed objects by increasing their steps. An empty list returns an empty map
        // after one pass.
        Map<Integer, Integer> ret = new HashMap<Integer, Integer>();
        Set<Integer> fullList = new HashSet<Integer>();

        // first count the capacity used by the current steps of the resources
        int usedCapacity = 0;
        // Each pass gives every resource not yet marked full one more step if it still fits. E.g.
        // capacity 10 with step rates 3 and 2, both starting at 0: the passes reach 3, 5, 8, 10,
        // then both are marked full, giving 2 steps each.
        do {
            for (ResourceCalculationObject res : resources) {
                if (!ret.containsKey(res.getResourceId())) {
                    // Counted only on a resource's first visit, so the starting steps use capacity
                    // exactly once.
                    usedCapacity += res.getCurrentStep() * res.getStepRate();
                    ret.put(res.getResourceId(), res.getCurrentStep());
                }
                if (!fullList.contains(res.resourceId)) {
                    if (res.canIncrease() && maxCapacity >= usedCapacity + res.getStepRate()) {
                        res.increaseStep();
                        ret.put(res.getResourceId(), res.getCurrentStep());
                        usedCapacity += res.getStepRate();
                    } else {
                        fullList.add(res.getResourceId());
                    }
                    if (res.isFull()) {
                        fullList.add(res.getResourceId());
                    }
                }
            }
        } while (!(fullList.size() == resources.size()));
        return ret;
    }

}

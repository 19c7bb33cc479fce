/*
 * Holds discussion entries as a plain ArrayList. When parsing finishes, onCreate orders them by
 * creation date.
 */
package com.dorrefen.bk.model;

import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DiscussionEntries extends ArrayList<DiscussionEntry> implements IParseableObject {

	public DiscussionEntries(DiscussionEntries entries) {
		super(entries);
	}

	public DiscussionEntries(int pInitialCapacity) {
		super(pInitialCapacity);
	}

	public DiscussionEntries() {
		super();
	}

	/**
	 * Returns the first entry whose id equals the argument, or null when none matches.
	 */
	public DiscussionEntry findById(String id) {
		DiscussionEntry result = null;
		for (DiscussionEntry entry : this) {
			if (entry.getId().equals(id)) {
				result = entry;
				break;
			}
		}
		return result;
	}

	public void sort() {
		Comparator<DiscussionEntry> cmp = new Comparator<DiscussionEntry>() {

			@Override
			public int compare(DiscussionEntry entry0, DiscussionEntry entry1) {
				// A pair whose comparison throws, such as a null creation date, is treated as
				// equal instead of stopping the sort.
				int result = 0;
				try {
					BkDate date0 = entry0.getCreationDate();
					BkDate date1 = entry1.getCreationDate();
					result = date0.compareTo(date1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		Collections.sort(this, cmp);
	}

	@Override
	public void onCreate() {
		sort();
	}

	@Override
	public void onUpdate(IParseableObject object) {
	}

}

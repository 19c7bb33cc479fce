package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A collection of messages.
 * 
 */
public class Messages<T extends AbstractMessage> extends CopyOnWriteArrayList<T>
{
	/**
	 * Compares rhs against lhs, so the newest last entry date sorts first.
	 */
	public static final Comparator<AbstractMessage> MESSAGE_COMPARATOR = new Comparator<AbstractMessage>()
																{
																	@Override
																	public int compare(AbstractMessage lhs, AbstractMessage rhs) 
																	{
																		BkDate leftEntryDate = lhs.getLastEntryDate();
																		BkDate rightEntryDate = rhs.getLastEntryDate();
																		return rightEntryDate.compareTo(leftEntryDate);
																	}
																};
	
	/**
	 * A message whose id is already present is merged into the existing one through onUpdate
	 * rather than added twice. Always returns true.
	 */
	@Override
	public boolean add(T newMessage) 
	{
		T oldMessage = findById(newMessage.getId());
		if (oldMessage == null)
		{
			super.add(newMessage);
		}
		else
		{
			oldMessage.onUpdate(newMessage);
		}
		return true;
	}

	/**
	 * Sort the messages by last entry date. In order of descending date; newer messages first.
	 */
	public void sort() 
	{
		Comparator<T> comparator = new Comparator<T>()
		{

			@Override
			public int compare(T lhs, T rhs) {
				BkDate leftEntryDate = lhs.getLastEntryDate();
				BkDate rightEntryDate = rhs.getLastEntryDate();
				return rightEntryDate.compareTo(leftEntryDate);
			}
		};
		
		// This list's iterators reject set(). The sort therefore runs on a plain copy, which then
		// replaces the contents.
		ArrayList<T> tmp = new ArrayList<T>(this);
		Collections.sort(tmp, comparator);
		clear();
		addAll(tmp);
	}
	
	/**
	 * Find message with provided identifier.
	 * 
	 * @param id
	 *            Message identifier.
	 * 
	 * @return the message or null when not found.
	 */
	public T findById(String id) 
	{
		// Linear scan; the first message with an equal id is returned.
		for (T t : this) 
		{
			if (t.getId().equals(id)) 
			{
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Returns all message ids in an URL-format.
	 * <p>
	 * An empty string ("()") is returned if no messages exist.
	 * </p>
	 * 
	 * @return the message ids in proper format for server request.
	 */
	public String keysToUrlString() 
	{
		StringBuilder result = new StringBuilder();
		result.append("(");
		int pos = 0;
		for (T t : this) 
		{
			// Every id but the last gets a trailing comma, so ids a, b, c give "(a,b,c)".
			if (pos == this.size() - 1) 
			{
				result.append(t.getId());
			} 
			else 
			{
				result.append(t.getId()).append(",");
			}
			pos++;
		}
		result.append(")");

		return result.toString();
	}
}

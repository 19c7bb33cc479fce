/*
 * Keeps forum threads in a list that can be searched by id and reordered by each thread's last
 * message date.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BkDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class ForumThreadList extends ArrayList<ForumThread>
{
    
    public ForumThreadList(Collection<ForumThread> forumThreadList)
    {
        super(forumThreadList);
    }
    
    public ForumThreadList()
    {
    }
    
    /**
     * Scans the list in order and returns the first thread whose id equals the given one, or null
     * when none matches.
     */
    public ForumThread findById(String id)
    {
        for (ForumThread thread : this)
        {
            String subjectId = thread.getId();
            if (subjectId.equals(id))
            {
                return thread;
            }
        }
        return null;
    }
    
    /**
     * Sorts a copy, then clears this list and refills it from the copy in the new order.
     */
    public void sort()
    {
        ArrayList<ForumThread> tmpThreads = new ArrayList<ForumThread>(this);
        sort(tmpThreads);
        clear();
        addAll(tmpThreads);
    }
    
    public static void sort(ArrayList<ForumThread> tmpThreads)
    {
        Comparator<ForumThread> cmp = new Comparator<ForumThread>()
        {
            public int compare(ForumThread lhs, ForumThread rhs)
            {
                int compare = 0;
                try
                {
                    BkDate lhsDate = lhs.getLastMessageDate();
                    BkDate rhsDate = rhs.getLastMessageDate();
                    // The operands are swapped, so threads come out in reverse of BkDate's natural
                    // order. If reading or comparing the dates throws, the trace is printed and
                    // the pair counts as equal.
                    compare = rhsDate.compareTo(lhsDate);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return compare;
            }
        };
        Collections.sort(tmpThreads, cmp);
    }
    
}

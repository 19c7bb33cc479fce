package com.dorrefen.bk.ui.common.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic adapter that can distinct between section items in order to display categories /
 * sections. The logic for inflating and feeding the view is implemented by the class that
 * extends this one.
 * 
 * @see #createViewItem(String, int, SectionItem, ViewGroup)
 * 
 */
public abstract class AbstractCategorizedListAdapter extends BaseAdapter implements
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private OnAbstractItemClickListener mClickListener;
    protected final BkContext context;
    protected final BkActivity mActivity;
    protected final List<SectionItem> dataList;
    /**
     * Maps each named item type to the integer view type that the ListView recycles by.
     */
    private final Map<String, Integer> mDataListTypes;

    public AbstractCategorizedListAdapter(BkActivity pActivity, final List<SectionItem> pDataList) {
        this.mActivity = pActivity;
        this.context = pActivity.context();
        this.dataList = pDataList;

        // Initialize view type mapping. This maps the named type to a unique identifier per adapter.
        mDataListTypes = new HashMap<String, Integer>();
        // Ids are handed out in order of first appearance, giving 0..n-1 as ListView requires.
        // Example: types A, B, A, C give A=0, B=1, C=2 and a count of 3. A type not present in the
        // list at construction has no id.
        for (int aNextIdentifier = 0, i = 0, len = dataList.size(); i < len; i++) {
            SectionItem anItem = dataList.get(i);
            if (!mDataListTypes.containsKey(anItem.getType())) {
                mDataListTypes.put(anItem.getType(), aNextIdentifier++);
            }
        }
    }

    /**
     * Method to set the {@link AbstractCategorizedListAdapter.OnAbstractItemClickListener}.
     * 
     * @param pAbstractItemClickListener
     *            the click listener.
     */
    public void setOnAbstractItemClickListener(
        final OnAbstractItemClickListener pAbstractItemClickListener) {
        this.mClickListener = pAbstractItemClickListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Null items count as enabled; otherwise the item's own clickable flag decides.
        SectionItem item = dataList.get(position);

        // check if underlying list allowed a disabled state on item
        return (item == null || item.isClickable()) && super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        String anItemType = dataList.get(position).getType();
        return mDataListTypes.get(anItemType);
    }

    /**
     * Method that returns the named type of a specific item instead of its identifier.
     * 
     * @param pPosition
     *            the position of the item
     * @return the item named type
     */
    public String getItemViewNamedType(int pPosition) {
        return dataList.get(pPosition).getType();
    }

    @Override
    public int getViewTypeCount() {
        return mDataListTypes.size();
    }

    /**
     * Method that inflates the view (if necessary) and delegates the inflation and data binding to
     * the underlying implementations of {@link #createViewItem(String, int, SectionItem, ViewGroup)} and
     * {@link #setupViewItem(View, int, SectionItem)}. The method also ensures that the category is
     * displayed correctly. If the convertView is not null, the inflation process is not carried out
     * again.
     * 
     * @param position
     *            the position of the item
     * @param convertView
     *            the view to be reused, can be null
     * @param parent
     *            {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionItem anItem = dataList.get(position);
        String anItemIdentifier = getItemViewNamedType(position);
        // A view is only created when none is recycled; recycled views match by view type id, so a
        // view of the same named type is reused.
        if (convertView == null) {
            if (anItemIdentifier.equals(SectionSeparatorViewSection.class.getSimpleName())) {
                convertView = new SectionSeparatorViewSection(mActivity);
            } else {
                convertView = createViewItem(anItemIdentifier, position, anItem, parent);
            }
        }
        if (anItem != null) {
            // Separators keep their own background. Styling runs before setupViewItem, so a
            // background set there takes precedence.
            if (!anItemIdentifier.equals(SectionSeparatorViewSection.class.getSimpleName())) {
                setItemStyle(position, convertView, anItem);
            }
            setupViewItem(convertView, position, anItem);
        }
        return convertView;
    }

    /**
     * Chooses a rounded background from the neighbours so items between separators form a group:
     * single, top, mid or bottom, each with a pressed variant when the item is selected.
     */
    private void setItemStyle(int pPosition, View pView, SectionItem pItem) {
        String aNextViewType = null;
        final String categoryClass = SectionSeparatorViewSection.class.getSimpleName();

        if (pPosition > 0) {
            // current position is not zero
            String aPreviousViewType = getItemViewNamedType(pPosition - 1);
            if (pPosition + 1 < dataList.size()) {
                aNextViewType = getItemViewNamedType(pPosition + 1);
            }

            // check if the item before position is of category type
            if (aPreviousViewType.equals(categoryClass)) {
                aPreviousViewType = categoryClass;
            }

            if (aNextViewType != null && aNextViewType.equals(categoryClass)) {
                aNextViewType = categoryClass;
            }

            // After a separator: single if the next is also a separator or this is the last item,
            // otherwise top.
            if (aPreviousViewType.equals(categoryClass)) {
                // previous item is section separator
                if ((aNextViewType != null && aNextViewType.equals(categoryClass))
                    || pPosition == dataList.size() - 1) {
                    // next item is separator or we are at end of list
                    // -> class partly round both corners
                    if (pItem.isSelected()) {
                        pView.setBackgroundResource(R.drawable.ui_item_background_single_pressed);
                    } else {
                        pView.setBackgroundResource(R.drawable.ui_item_background_single);
                    }
                } else {
                    // previous item is separator but next one is no separator
                    // -> top item class
                    if (pItem.isSelected()) {
                        pView.setBackgroundResource(R.drawable.ui_item_background_top_pressed);
                    } else {
                        pView.setBackgroundResource(R.drawable.ui_item_background_top);
                    }
                }
            } else {
                // previous item was no separator
                if (aNextViewType != null && !aNextViewType.equals(categoryClass)) {
                    // next item is no separator
                    // -> mid class
                    if (pItem.isSelected()) {
                        pView.setBackgroundResource(R.drawable.ui_item_background_mid_pressed);
                    } else {
                        pView.setBackgroundResource(R.drawable.ui_item_background_mid);
                    }
                } else if ((aNextViewType != null && aNextViewType.equals(categoryClass))
                    || pPosition == dataList.size() - 1) {
                    // next item is separator or end of list
                    // -> bottom item class
                    if (pItem.isSelected()) {
                        pView.setBackgroundResource(R.drawable.ui_item_background_bot_pressed);
                    } else {
                        pView.setBackgroundResource(R.drawable.ui_item_background_bot);
                    }
                }
            }
        } else {
            // current item is at position 0 of list
            if (pPosition + 1 < dataList.size()) {
                aNextViewType = getItemViewNamedType(pPosition + 1);
            }

            if (aNextViewType != null && aNextViewType.equals(categoryClass)) {
                aNextViewType = categoryClass;
            }

            if (aNextViewType != null && !aNextViewType.equals(categoryClass)) {
                // next item is no section separator
                // -> top item class
                if (pItem.isSelected()) {
                    pView.setBackgroundResource(R.drawable.ui_item_background_top_pressed);
                } else {
                    pView.setBackgroundResource(R.drawable.ui_item_background_top);
                }
            } else {
                // next item is a separator or there is no next item
                // -> single item class
                if (pItem.isSelected()) {
                    pView.setBackgroundResource(R.drawable.ui_item_background_single_pressed);
                } else {
                    pView.setBackgroundResource(R.drawable.ui_item_background_single);
                }
            }
        }
    }

    /**
     * Abstract method that should initialize and return the view only for a specific position and a
     * specific view named type. It inflates only the container of the corresponding named type and
     * returns it. The view is passed to {@link #setupViewItem(View, int, SectionItem)} for setup.
     * 
     * @param pItemIdentifier
     *            identifier of the desired view for position and pItem
     * @param pPosition
     *            that should be set up. The position of the view in the list.
     * @param pItem
     *            that should be set up. The item may be set for setup before reloading when
     *            delegated to {@link #setupViewItem(View, int, SectionItem)}.
     * @param pParent
     *            the parent view group
     * @return the prepared view for position and type.
     */
    public abstract View createViewItem(String pItemIdentifier, int pPosition,
        SectionItem pItem, ViewGroup pParent);

    /**
     * Abstract method that delegates the binding of data to the correct view item.
     * 
     * @param pItemView
     *            the view that should be prepared to represent the object at
     *            <em>pPosition</em> in the list
     * @param pPosition
     *            that should be set up. The position of the view in the list.
     * @param pItem
     *            that should be set up.
     */
    public abstract void setupViewItem(View pItemView, int pPosition, SectionItem pItem);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped until a listener is set.
        if (view != null && mClickListener != null) {
            SectionItem aSectionItem = dataList.get(position);

            // Separators are forwarded only when marked clickable; all other items always are.
            if (!aSectionItem.getType().equals(SectionSeparatorViewSection.class.getSimpleName())
                || (aSectionItem.isClickable() && aSectionItem.getType().equals(SectionSeparatorViewSection.class.getSimpleName()))) {
                mClickListener.onItemClick(view, position, aSectionItem);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> pParent, View pView, int pPositon, long pId) {
        if (pView != null && mClickListener != null) {
            SectionItem aSectionItem = dataList.get(pPositon);
            // Needs isLongClickable plus the same separator rule. Returning false leaves the long
            // press unconsumed.
            if (aSectionItem.isLongClickable() && (!aSectionItem.getType().equals(SectionSeparatorViewSection.class.getSimpleName()) || aSectionItem.isClickable() && aSectionItem.getType()
                .equals(SectionSeparatorViewSection.class.getSimpleName()))) {
                mClickListener.onItemLongClick(pView, pPositon, aSectionItem);

                return true;
            }
        }

        return false;
    }

    /**
     * Handler for all callbacks for the click events of an item.
     * 
     */
    public interface OnAbstractItemClickListener {
        /**
         * Callback for the click event of an item.
         * 
         * @param pItemView
         *            the view that was clicked
         * @param pPosition
         *            the position of the item in the adapter
         * @param pItem
         *            the item that was clicked
         */
        boolean onItemClick(View pItemView, int pPosition, SectionItem pItem);

        /**
         * Callback for the long click event of an item.
         * 
         * @param pItemView
         *            the view that was long clicked
         * @param pPosition
         *            the position of the item in the adapter
         * @param pItem
         *            the item that was long clicked
         */
        boolean onItemLongClick(View pItemView, int pPosition, SectionItem pItem);
    }
}

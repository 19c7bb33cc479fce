package com.dorrefen.bk.controller.listcontrollers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.List;

/**
 * Type 1 items are headlines, type 2 are footers, and all other types are built and filled by
 * subclasses. The list view requires every type to be between 0 and VIEW_TYPES - 1.
 */
@Deprecated
public abstract class AbstractItemListAdapter extends BaseAdapter {
	
	protected final BkContext context;
	protected final List<AbstractItemListItem> dataList;
	private static final int VIEW_TYPES = 4;
	
	public AbstractItemListAdapter(BkContext context, List<AbstractItemListItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AbstractItemListItem item = dataList.get(position);
		
		// create template view for listview (1 = headline, 2 = footer)
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 1:
					convertView = new TextView(context);
					((TextView)convertView).setTextAppearance(context, R.style.headline);
					break;
				case 2:
					TextView footerView = new TextView(context);
					footerView.setHeight(context.getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal));
					footerView.setClickable(false);
					convertView = footerView;
					break;
				default:
					convertView = createItemView(getItemViewType(position), item, parent);
					break;
			}
		}
	
		// set the content of each list item depending on the type
		if (item != null) {
			if (1 == item.getType()) {
				((TextView) convertView).setText(item.getObject().toString());
				convertView.setTag(1);
			} else if (2 == item.getType()) {
				convertView.setTag(2);
			} else {
				// pick the background depending on the neighbouring items
				if(position > 0) {
					if((getItemViewType(position - 1) == 1 || getItemViewType(position - 1) == 2) && ((position + 1 < dataList.size() && (getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2)) || position == dataList.size()-1)) {
						convertView.setBackgroundResource(R.drawable.ui_item_background_single);
					} else if(position + 1 < dataList.size() && getItemViewType(position + 1) != 1 && getItemViewType(position + 1) != 2 && getItemViewType(position - 1) != 1 && getItemViewType(position - 1) != 2) {
						convertView.setBackgroundResource(R.drawable.ui_item_background_mid);
					} else if(getItemViewType(position - 1) == 1 || getItemViewType(position - 1) == 2) {
						convertView.setBackgroundResource(R.drawable.ui_item_background_top);
					} else if((position + 1 < dataList.size() && (getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2))|| position == dataList.size()-1) {
						convertView.setBackgroundResource(R.drawable.ui_item_background_bot);
					}
				} else if((position + 1 < dataList.size() && (getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2)) || position == dataList.size()-1) {
					convertView.setBackgroundResource(R.drawable.ui_item_background_single);
				} else {
					convertView.setBackgroundResource(R.drawable.ui_item_background_top);
				}
				// Runs on every bind, including recycled views, so subclasses must set every
				// field.
				setupItem(convertView, item);
			}
		}
		return convertView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return dataList.size();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	public long getItemId(int position) {
		// The id is the position, so ids change when the list changes.
		return position;
	}
	
	public int getItemViewType(int position) {
        final AbstractItemListItem listItem = dataList.get(position);
        return listItem.getType();
	}
	
	public int getViewTypeCount() {
		return VIEW_TYPES;
	}
	
	/**
	 * Use this method to create the View for 'viewType' elements, like create a ConquestView or AllianceView depending on the viewType ID.
	 * @param viewType is the view type that should be created.
	 * @param listItem is the data item that should be created. While creating its probably a false idea to use the 'data' variable inside this ListItem, it can be used to create the view type depending on its type
	 * @param parent The parent of the created View, as passed to getView(int position, View convertView, ViewGroup parent)
	 * @return A view that is the 'viewType' created. Note, that this will never be a HEADLINE or a FOOTER
	 */
	public abstract View createItemView(int viewType, AbstractItemListItem listItem, ViewGroup parent);
	
	/**
	 * Use this method to fill the View you just created in createItemView with its values.
	 */
	public abstract void setupItem(View view, AbstractItemListItem item);

}

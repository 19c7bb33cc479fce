/*
 * A cell that can show a header text, an empty separator line and a footer text, each hidden until
 * its set method runs. resetView hides all three again so that a reused cell shows only what the
 * next binding sets.
 */
package com.dorrefen.bk.ui.view;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;

/**
* Implements a Section with Strings as Cells. You can set Header and Footer for a whole section.
* 
*/
public class SectionSeparatorViewSection extends AbstractSectionCellView {
/**
 * Three negative type codes, with footer -1, separator -2 and header -3.
 */
public static final int TYPE_FOOTER = -1;
public static final int TYPE_SEAPARATOR = -2;
public static final int TYPE_HEADER = -3;

private TextView mHeader;
private TextView mSeparator;
private TextView mFooter;

public SectionSeparatorViewSection(BkActivity pContext) {
	this(pContext, null);
}

public SectionSeparatorViewSection(BkActivity pContext, AttributeSet pAttr) {
	super(pContext, pAttr);
	LayoutInflater inflater = LayoutInflater.from(pContext);
	View root = inflater.inflate(R.layout.section_cell_separator_view, this);
	
	mHeader = (TextView)root.findViewById(R.id.header);
	mSeparator = (TextView)root.findViewById(R.id.separator);
	mFooter = (TextView)root.findViewById(R.id.footer);
}

public void setHeader(CharSequence pText) {
	mHeader.setText(pText);
	mHeader.setVisibility(VISIBLE);
}

public void setFooter(CharSequence pText) {
	mFooter.setText(pText);
	mFooter.setVisibility(VISIBLE);
}

/**
 * Only shows the separator view; its text is never set here.
 */
public void setSeparator() {
	// separator text has no content, but that's ok
	mSeparator.setVisibility(VISIBLE);
}

@Override
public void resetView(SectionListView pSection, SectionItem pItem) {
	// The base reset runs before the three parts are hidden again.
	super.resetView(pSection, pItem);

	mHeader.setVisibility(View.GONE);
	mSeparator.setVisibility(View.GONE);
	mFooter.setVisibility(View.GONE);
}
}

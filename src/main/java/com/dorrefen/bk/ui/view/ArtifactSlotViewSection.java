/*
 * Shows a player's artifacts in a 3 by 3 slot grid. Each slot shows the artifact's poster, a
 * background chosen by the magic effect the artifact belongs to, and pattern images in the spaces
 * between slots. resetView drives it all: it blanks the spaces, fills every cell from the
 * PlayerArtifacts item, then paints backgrounds and spaces for each magic effect. Taps on artifact
 * images go to the section listener, and isSlotClicked tells whether an event came from one of
 * them.
 */
package com.dorrefen.bk.ui.view;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.MagicEffect;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.Collection;

public class ArtifactSlotViewSection extends AbstractSectionCellView {

	public static final int SLOT_ARTIFACT_VIEW_ID = 0;
	public static final int SLOT_PATTERN_BG_VIEW_ID = 1;
	public static final int SLOT_PATTERN_BIT = 2;
	/**
	 * One row per slot in row-major order: artifact image view id, pattern background view id, and
	 * the slot's position bit. The bits are distinct powers of two, from 1 for cell_1_1 up to 256
	 * for cell_3_3 (cell_2_3 is 32), so several slots can be combined in one int.
	 */
	public static final int[][] cellIds = {
			{R.id.cell_1_1, R.id.pattern_slot_1_1, 1},
			{R.id.cell_1_2, R.id.pattern_slot_1_2, 2}, 
			{R.id.cell_1_3, R.id.pattern_slot_1_3, 4}, 
			{R.id.cell_2_1, R.id.pattern_slot_2_1, 8}, 
			{R.id.cell_2_2, R.id.pattern_slot_2_2, 16},
			{R.id.cell_2_3, R.id.pattern_slot_2_3, 32},
			{R.id.cell_3_1, R.id.pattern_slot_3_1, 64}, 
			{R.id.cell_3_2, R.id.pattern_slot_3_2, 128}, 
			{R.id.cell_3_3, R.id.pattern_slot_3_3, 256}};
	
	/**
	 * Image views for the gaps between slots; resetView blanks them all and repaints only those a
	 * pattern lists.
	 */
	private static final int[] spaceViews = {
		R.id.pattern_space_1_1_h,
		R.id.pattern_space_1_2_h,
		R.id.pattern_space_2_1_v,
		R.id.pattern_space_2_2_v,
		R.id.pattern_space_2_3_v,
		R.id.pattern_space_3_1_h,
		R.id.pattern_space_3_2_h,
		R.id.pattern_space_4_1_v,
		R.id.pattern_space_4_2_v,
		R.id.pattern_space_4_3_v,
		R.id.pattern_space_5_1_h,
		R.id.pattern_space_5_2_h,
	};

	/**
	 * Artifacts of the current item; resetView sets it and setupArtifactCell reads it.
	 */
	private PlayerArtifacts mPlayerArtifacts;
	
	public ArtifactSlotViewSection(BkActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		LayoutInflater.from(mContext).inflate(R.layout.artifact_slot_view, this);
	}
	
	public ArtifactSlotViewSection(BkActivity activity) {
		this(activity, null);
	}

	@Override
	public void resetView(SectionListView pSection, SectionItem pItem) {
		// The base reset runs first. It stops timers and stores the section and item that the
		// click listener sends.
		super.resetView(pSection, pItem);
		//Reset all change - delete all image resources
		for (int spaceViewId: spaceViews) {
			ImageView spaceView = (ImageView) findViewById(spaceViewId);
			spaceView.setImageDrawable(null);
		}
		
		// Only a PlayerArtifacts object fills the grid; with any other object the spaces stay
		// blank and the slot images are not touched.
		if (pItem.getObject() instanceof PlayerArtifacts) {
			mPlayerArtifacts = (PlayerArtifacts) pItem.getObject();
			for (int[] c : cellIds) {
				setupArtifactCell(c);
			}
			Collection<MagicEffect> effects = mPlayerArtifacts.getMagicEffects();
			for (MagicEffect me : effects) {
				for (PlayerArtifact pA : me.getPlayerArtifacts()) {
					// Each artifact's cell id row has the cellIds layout, so this index picks its
					// pattern background view; a null view is skipped.
					ImageView aSlotV = (ImageView) findViewById(pA.getCellId()[SLOT_PATTERN_BG_VIEW_ID]);
					if (aSlotV != null)
					{
						//set a pattern resource image as the background of the artifact slot
						if (me.getPattern() == null) {
							// With no pattern the slot gets the plain artifact background. With a
							// pattern it gets the selection image, and every space the pattern
							// lists gets that pattern's icon for that view.
							aSlotV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.artifact_b_g));
						}
						else
						{
							aSlotV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.artifact_selection));
							//set all active artifact spaces
							for(int viewId : me.getPattern().artifactSpaces.spaces)
							{
								// Spaces are found by the pattern's view ids, so those ids must be
								// views inside this layout.
								ImageView spaceV = (ImageView) findViewById(viewId);
								spaceV.setImageDrawable(getContext().getResources().getDrawable(me.getPattern().artifactSpaces.getIconForView(viewId)));
							}
						}
					}
				}
			}
		}
		// The cell's own background becomes transparent on every reset, whatever the item.
		setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
	}
	
	/**
	 * Sets up a single artifact cell.
	 */
	private void setupArtifactCell(int[] pCellId) {
        //find an image view for an artifact
        ImageView cell = (ImageView) findViewById(pCellId[SLOT_ARTIFACT_VIEW_ID]);
        
        //make sure the image resource is null
        cell.setImageDrawable(null);
 
        //find an image view for a pattern 
        ImageView bgSlot = (ImageView) findViewById(pCellId[SLOT_PATTERN_BG_VIEW_ID]);
        
        //make sure the image resource is null
        bgSlot.setImageDrawable(null);
        
        // Both images were cleared first, so an empty slot never keeps a previous item's picture;
        // the slot's position bit selects the artifact, if any.
        PlayerArtifact pa = mPlayerArtifacts.getByPositionBit(pCellId[SLOT_PATTERN_BIT]);
        if (pa != null) {
        	//set artifact image on the image view (if there is an artifact)
          	cell.setImageDrawable(getContext().getResources().getDrawable(pa.getArtifact().poster));
        }
        //set listener on the artifact cell
        cell.setOnClickListener(artifactListener);
	}
	
	/**
	 * Shared by all nine artifact images; the event carries the tapped image's view id, which
	 * isSlotClicked checks.
	 */
	private final OnClickListener artifactListener = new OnClickListener() {
		@Override
		public void onClick(View pView) {
			sectionClickListener.onActionPerformed(new SectionEvent(section, ArtifactSlotViewSection.this, item, pView.getId(), SectionEvent.TYPE.CLICK, false));
		}
	};
	
	/**
	 * Determines if an artifact slot has been clicked.
	 */
	public boolean isSlotClicked(SectionEvent pEvent) {
        // Scans the nine artifact image ids; ids of pattern and space views are never checked.
        boolean ret = false;
        for (int[] cellId : cellIds) {
            if (cellId[SLOT_ARTIFACT_VIEW_ID] == pEvent.getViewId()) {
                ret = true;
                break;
            }
        }
        return ret;
	}
}

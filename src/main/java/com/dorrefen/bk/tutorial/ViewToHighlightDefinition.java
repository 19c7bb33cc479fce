/*
 * Describes one target for a tutorial highlight: a building by name, a view by id, a row in a
 * section list keyed by section class and object, a castle category, or a pair of integers. Each
 * public constructor fills one kind (one fills both a row and a view id) and routes through the
 * private constructor, which leaves every other field at null, -1 or false. The is… queries then
 * report which kind was set by testing for those defaults. All fields are final, so an instance
 * never changes after it is built.
 */
package com.dorrefen.bk.tutorial;

import android.util.Pair;

import com.dorrefen.bk.ui.common.section.SectionListView;

public class ViewToHighlightDefinition {

    public enum CastleType {
        FREE_HABITAT, ATTACKING_HABITAT
    }

    private final String mHighlightedBuilding;
    private final Pair<Class, Object> mHighlightedRowInSection;
    /**
     * -1 means "no view id"; isView tests for exactly this value, so a real id of -1 cannot be
     * told apart from no id.
     */
    private final int mHighlightedViewId;
    private final CastleType mCastleType;
    @Deprecated
    private final Pair<Integer, Integer> mViewInsideView;
    private final boolean mShouldScrollToThisView;

    public ViewToHighlightDefinition(String highlightedBuilding) {
        this(highlightedBuilding, -1, null, null, null, null, false);
    }

    public ViewToHighlightDefinition(int highlightedViewId) {
        this(null, highlightedViewId, null, null, null, null, false);
    }

    public ViewToHighlightDefinition(Class<? extends SectionListView> clazz,
            Object objectIdentifier) {
        this(null, -1, clazz, objectIdentifier, null, null, false);
    }

    public ViewToHighlightDefinition(Class<? extends SectionListView> clazz,
            Object objectIdentifier, boolean shouldScrollToThisView) {
        this(null, -1, clazz, objectIdentifier, null, null, shouldScrollToThisView);
    }

    /**
     * This constructor sets both a row and a view id, so isRowInSection and isView both return
     * true for the result.
     */
    public ViewToHighlightDefinition(Class<? extends SectionListView> clazz,
            Object objectIdentifier, int highlightedViewId) {
        this(null, highlightedViewId, clazz, objectIdentifier, null, null, false);
    }

    public ViewToHighlightDefinition(CastleType castleType) {
        this(null, -1, null, null, castleType, null, false);
    }

    public ViewToHighlightDefinition(Pair<Integer, Integer> viewInsideView) {
        this(null, -1, null, null, null, viewInsideView, false);
    }

    /**
     * The row pair is built only when clazz is non-null, so an objectIdentifier passed with a null
     * class is dropped and isRowInSection returns false.
     */
    private ViewToHighlightDefinition(String highlightedBuilding, int highlightedViewId,
            Class<? extends SectionListView> clazz, Object objectIdentifier,
            CastleType castleType, Pair<Integer, Integer> viewInsideView,
            boolean scrollsToThisView) {
        mHighlightedBuilding = highlightedBuilding;
        if (clazz != null) {
            mHighlightedRowInSection = new Pair<>(clazz, objectIdentifier);
        } else {
            mHighlightedRowInSection = null;
        }
        mHighlightedViewId = highlightedViewId;
        mCastleType = castleType;
        mViewInsideView = viewInsideView;
        mShouldScrollToThisView = scrollsToThisView;
    }

    public boolean isBuilding() {
        return mHighlightedBuilding != null;
    }

    public boolean isView() {
        return mHighlightedViewId != -1;
    }

    public boolean isRowInSection() {
        return mHighlightedRowInSection != null;
    }

    public boolean isViewInsideView() {
        return mViewInsideView != null;
    }

    public int getHighlightedViewId() {
        return mHighlightedViewId;
    }

    public Pair<Class, Object> getHighlightedRowInSection() {
        return mHighlightedRowInSection;
    }

    public String getHighlightedBuilding() {
        return mHighlightedBuilding;
    }

    /**
     * Returns false when no castle type was given, which is the case for every constructor except
     * the CastleType one.
     */
    public boolean isHighlightNearbyFreeHabitat() {
        return mCastleType != null && mCastleType == CastleType.FREE_HABITAT;
    }

    public boolean isHighlightAttackingHabitat() {
        return mCastleType != null && mCastleType == CastleType.ATTACKING_HABITAT;
    }

    /**
     * Only the three-argument row constructor can set this to true; all other constructors pass
     * false.
     */
    public boolean isShouldScrollToThisView() {
        return mShouldScrollToThisView;
    }

    @Deprecated
    public Pair<Integer, Integer> getViewInsideView() {
        return mViewInsideView;
    }
}

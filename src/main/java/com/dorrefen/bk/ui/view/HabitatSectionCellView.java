package com.dorrefen.bk.ui.view;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextView;

/**
 * Stellt ein {@link SectionCellView} dar, welches verschiedene Informationen über einen {@link Habitat} anzeigt.
 */
public class HabitatSectionCellView extends AbstractSectionCellView {

    private ScaledTextView mHabitatName;
    private BkImageView mUpperLeftIcon;
    private BkTextView mHabitatPoints;
    private FlowLayout mTopCaptionSection;
    private FlowLayout mBottomCaptionSection;
    private LinearLayout mLeftSummarySection;
    private BkTextView mRightTxtTimer;
    private BkImageView mImgRightIcon;
    private BkTextView mTxtRightCounter;
    private BkImageView mCheckSelectHabitat;
    private BkImageView mImgDivider;

    public HabitatSectionCellView(BkActivity pContext) {
        this(pContext, null);
    }

    /**
     * The layout inflates into this cell. The cell is kept out of focus handling.
     */
    public HabitatSectionCellView(BkActivity pContext, AttributeSet pAttr) {
        super(pContext, pAttr);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.section_cell_habitat_view, this);
        // The cell itself takes no focus.
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);


        // Init subviews and set subview specific properties
        mHabitatName = (ScaledTextView) view.findViewById(R.id.habitat_name);
        mUpperLeftIcon = (BkImageView) view.findViewById(R.id.habitat_icon);
        mHabitatPoints = (BkTextView) view.findViewById(R.id.habitat_points);
        mTopCaptionSection = (FlowLayout) view.findViewById(R.id.top_caption_section);
        mBottomCaptionSection = (FlowLayout) view.findViewById(R.id.bottom_caption_section);
        mLeftSummarySection = (LinearLayout) view.findViewById(R.id.left_caption_section);
        mRightTxtTimer = (BkTextView) view.findViewById(R.id.right_summary_timer);
        mImgRightIcon = (BkImageView) view.findViewById(R.id.right_summary_icon);
        mTxtRightCounter = (BkTextView) view.findViewById(R.id.right_summary_counter);
        mCheckSelectHabitat = (BkImageView) view.findViewById(R.id.check_habitat);
        mImgDivider = (BkImageView) view.findViewById(R.id.divider);
    }

    /**
     * Selection here only drives the check image. Super is not called, so the cell's own selected
     * state stays unchanged. The image is visible only while selected.
     */
    @Override
    public void setSelected(boolean pSelected) {
        mCheckSelectHabitat.setSelected(pSelected);
        if (pSelected) {
            mCheckSelectHabitat.setVisibility(View.VISIBLE);
        } else {
            mCheckSelectHabitat.setVisibility(View.GONE);
        }
    }

    /**
     * Fügt das mit der Id pIconId definierte Icon links über dem Habitatnamen ein.
     *
     * @param pIconId Icon definiert durch die Id
     */
    public void setUpperLeftIcon(int pIconId) {
        mUpperLeftIcon.setImageResource(pIconId);
        mUpperLeftIcon.setVisibility(VISIBLE);
    }

    /**
     * Setzt den Text für die Habitatpunkte des verlinkten Habitats ein.
     *
     * @param pText Anzahl der Habitatpunkte
     */
    public void setHabitatPoints(CharSequence pText) {
        mHabitatPoints.setText(pText);
        mHabitatPoints.setVisibility(VISIBLE);
    }

    /**
     * Setzt den Text des Habitatnamen auf pText.
     *
     * @param pText der Name des zu darstellenden Habitats
     */
    public void setHabitatName(CharSequence pText) {
        mHabitatName.setText(pText);
        mHabitatName.setVisibility(VISIBLE);
    }

    /**
     * The value goes straight to TextView.setTextColor, so it must be a resolved color value, not
     * a resource id. resetView resolves one through getColor.
     */
    public void setHabitatNameColor(int pColorId) {
        mHabitatName.setTextColor(pColorId);
    }

    /**
     * Fügt den String aus pText in den rechten Timer ein.
     *
     * Anmerkung: Sollte pText <code>null</code> sein, wird auch pText gesetzt.
     *
     * @param pText Text fuer den Timer
     */
    public void setRightTimer(CharSequence pText) {
        mRightTxtTimer.setText(pText);
        mRightTxtTimer.setVisibility(VISIBLE);
    }

    /**
     * Setzt das mit der Id pIconId definierte Icon als rechtes Zusammenfassungsicon.
     *
     * @param pIconId Icon definiert durch die Id
     */
    public void setRightIcon(int pIconId) {
        mImgRightIcon.setImageResource(pIconId);
        mImgRightIcon.setVisibility(VISIBLE);
    }

    /**
     * Fügt den String aus pText in den rechten Zähler ein.
     *
     * Anmerkung: Sollte pText <code>null</code> sein, wird auch pText gesetzt.
     *
     * @param pText Text für den Zähler
     */
    public void setRightCounter(CharSequence pText) {
        mTxtRightCounter.setText(pText);
        mTxtRightCounter.setVisibility(VISIBLE);
    }

    /**
     * Zeigt die per default ausgeblendete Trennlinie an.
     */
    public void showDivider() {
        mImgDivider.setVisibility(VISIBLE);
    }

    /**
     * Adds a caption built from the given container to the top caption section.
     *
     * @param mTopCaptionSection icon, text and text color of the caption
     */
    public void addToTopCaptionSection(CaptionContainer mTopCaptionSection) {
        // Each call appends another caption. Captions pile up until resetView removes them all.
        CaptionView caption = new CaptionView(getContext());
        caption.setIconAndText(mTopCaptionSection.getIconId(), mTopCaptionSection.getText());
        caption.setTextColor(mTopCaptionSection.getTextColor());
        // The parameter shadows the field of the same name, so the field is reached through this.
        this.mTopCaptionSection.addView(caption);
        this.mTopCaptionSection.setVisibility(VISIBLE);
    }

    public void addToBottomCaptionSection(CaptionContainer pCaption) {
        CaptionView caption = new CaptionView(getContext());
        caption.setIconAndText(pCaption.getIconId(), pCaption.getText());
        caption.setTextColor(pCaption.getTextColor());
        this.mBottomCaptionSection.addView(caption);
        this.mBottomCaptionSection.setVisibility(VISIBLE);
    }

    /**
     * Adds a caption to the left summary section. With an icon id of 0 only the text is shown; a text color of -1 keeps the default color.
     */
    public void addToLeftCaptionSection(int pIconId, CharSequence pText, int pTextColor) {
        CaptionView caption = new CaptionView(getContext());
        if (pIconId != 0) caption.setIconAndText(pIconId, pText, 2);
        else caption.setText(pText);
        // The value -1 is the same int as 0xFFFFFFFF, opaque white. That color therefore cannot be
        // set here and leaves the default color in place.
        if (pTextColor != -1) caption.setTextColor(pTextColor);
        mLeftSummarySection.addView(caption);
        mLeftSummarySection.setVisibility(VISIBLE);
    }

    /** {@inheritDoc} */
    @Override
    public void resetView(SectionListView pSection, SectionItem pItem) {
        super.resetView(pSection, pItem);

        // Set resets
        mUpperLeftIcon.setVisibility(GONE);
        mHabitatName.setVisibility(GONE);
        mHabitatName.setTextColor(mContext.getResources().getColor(R.color.text_black)); // TODO get text_black from theme
        mHabitatPoints.setVisibility(GONE);
        mTopCaptionSection.setVisibility(GONE);
        mTopCaptionSection.removeAllViews();
        mBottomCaptionSection.setVisibility(GONE);
        mBottomCaptionSection.removeAllViews();
        mLeftSummarySection.setVisibility(GONE);
        mLeftSummarySection.removeAllViews();
        mRightTxtTimer.setVisibility(GONE);
        mImgRightIcon.setVisibility(GONE);
        mTxtRightCounter.setVisibility(GONE);
        mCheckSelectHabitat.setVisibility(GONE);
        mImgDivider.setVisibility(GONE);

        // Default states
        setEnabled(true);
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean pEnabled) {
        super.setEnabled(pEnabled);
        mUpperLeftIcon.setEnabled(pEnabled);
        mHabitatName.setEnabled(pEnabled);
        mHabitatPoints.setEnabled(pEnabled);
        mTopCaptionSection.setEnabled(pEnabled);
        mBottomCaptionSection.setEnabled(pEnabled);
        mLeftSummarySection.setEnabled(pEnabled);
        mRightTxtTimer.setEnabled(pEnabled);
        mImgRightIcon.setEnabled(pEnabled);
        mTxtRightCounter.setEnabled(pEnabled);
        mCheckSelectHabitat.setEnabled(pEnabled);
        mImgDivider.setEnabled(pEnabled);

        if (!pEnabled) {
            // be sure that the check box is not visible if the view is not enabled.
            setSelected(false);
        }
    }
}

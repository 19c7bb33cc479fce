package com.dorrefen.bk.ui.multihabitat.datasource;

/**
 * Inmutable class to handle captions in the multihabitat view containing a icon and several numbers/texts which can even be colored.
 */
public  class CaptionContainer {
	/** Icon id which is shown in front of the text */
	private final int mIconId;
	/** Text which is shown (can contain several numbers) */
	private final String mText;
	/** Color of the {@see mText} string */
	private final int mTextColor;
	
	/**
	 * Creates a container containing an icon and a text
	 * @param pIconId Id of the icon which is shown in front of the actual text
	 * @param pText The text containing several numbers which is shown on the right/bottom of the {@see mIconId}
	 * @param pTextColor The color of the text to be shown 
	 */
	public CaptionContainer( final int pIconId, final String pText, final int pTextColor) {
		super();
		// Values are stored exactly as given; a null text is not rejected. With no setters, a
		// caption never changes after construction.
		mIconId = pIconId;
		mText = pText;
		mTextColor = pTextColor;
	}
	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return mIconId;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return mText;
	}
	/**
	 * @return the textColor
	 */
	public int getTextColor() {
		return mTextColor;
	}
}

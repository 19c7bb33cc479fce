/*
 * Applies typeface spans to text so that code points listed in an emoji table or a symbols table
 * render with fonts supplied by the caller. The constructor builds each table only when its font
 * slot in the array is non-null. parseText walks the text by code point and asks getEmojiFont
 * which slot applies. It then sets one span per run of consecutive code points that share a slot.
 * Emoji are checked before symbols, so a code point found in both tables, such as 0x2600, takes
 * the emoji font.
 */
package com.dorrefen.engine.parsing;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;

public class TextEmojiParser
{
	/**
	 * Indices into the font array, and also the values getEmojiFont returns, where -1 means the
	 * code point gets no span.
	 */
	private static final int EMOJI_CODE = 0;
	private static final int SYMBOLS_CODE = 1;
	
	/**
	 * Null when the matching font is null, which makes getEmojiFont skip that table entirely.
	 */
	private final FontCodesList mEmojiCodes;
	private final FontCodesList mSymbolsCodes;
	
	final private Typeface[] mFonts;
	
	/**
	 * pFonts must hold at least two entries, slot 0 for emoji and slot 1 for symbols; the array
	 * reference itself is kept, so later changes to it affect parsing.
	 */
	public TextEmojiParser(Typeface[] pFonts)
	{
		mFonts = pFonts;
		
		if (pFonts[EMOJI_CODE] != null)
		{
			mEmojiCodes = new FontCodesList(99);
			this.fillEmojiCodes();
		}
		else
			mEmojiCodes = null;
		
		if (pFonts[SYMBOLS_CODE] != null)
		{
			mSymbolsCodes = new FontCodesList(26);
			this.fillSymbolsCodes();
		}
		else
			mSymbolsCodes = null;
	}
	
	/**
	 * Spannable input is marked in place and returned, while any other text is first copied into a
	 * new SpannableString that receives the spans instead.
	 */
	public Spanned parseText(CharSequence pText)
	{
		Spannable _newString;
		if (pText instanceof Spannable)
		{
			_newString = (Spannable) pText;
		}
		else
		{
			_newString = new SpannableString(pText);
		}
		
		return this.parseText(_newString);
	}
	
	public Spanned parseText(Spannable pSpannableText)
	{
		if (mFonts != null)
		{
			String _text = pSpannableText.toString();
			int _count, _currFont, _previousFont;
			int _length = _text.length();
			
			int i, j, _span_start = 0;
			i = 0;
			// Starting at -1 marks the text before the first code point as unstyled, so no span is
			// closed until a run that had a font ends.
			_previousFont = -1;
			
			// Spans each run of consecutive code points that use the same font
			while (i < _length)
			{
				int _codepoint = _text.codePointAt(i);
				
				// Supplementary code points take two chars, so i advances by 1 or 2 and span
				// bounds stay in char units; for "a", U+1F600, "b" the emoji starts at index 1 and
				// gets the span [1, 3).
				_count = Character.charCount(_codepoint);
				_currFont = getEmojiFont(_codepoint);
				
				if (_currFont != _previousFont)
				{
					if (_previousFont >= 0)
					{
						Typeface _tf = mFonts[_previousFont];
						CustomTypefaceSpan _span = new CustomTypefaceSpan(_tf);
						// INCLUSIVE_EXCLUSIVE lets text later inserted at a span's start join it,
						// while text inserted at its end stays outside.
						pSpannableText.setSpan(_span, _span_start, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					_span_start = i;
				}
				
				_previousFont = _currFont;
				i += _count;
			}
			
			// Closes the final run, which the loop never closes because no later code point
			// follows to differ from it.
			if (_previousFont >= 0)
			{
				Typeface _tf = mFonts[_previousFont];
				CustomTypefaceSpan _span = new CustomTypefaceSpan(_tf);
				pSpannableText.setSpan(_span, _span_start, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		
		return pSpannableText;
	}
	
	private int getEmojiFont(int pCodePoint)
	{
		// These decimal bounds match the first table entry 0x203C, the entry 0x3299, the entry
		// 0x1F004 and the end of the last entry, 0x1F680 + 69; they let most code points skip the
		// linear table scan.
		if (mEmojiCodes != null
				&& ((pCodePoint >= 8252 && pCodePoint <= 12953) || (pCodePoint >= 126980 && pCodePoint <= 128709))
				&& mEmojiCodes.codeIsInRange(pCodePoint))
			return EMOJI_CODE;
		
		if (mSymbolsCodes != null && mSymbolsCodes.codeIsInRange(pCodePoint))
		{
			return SYMBOLS_CODE;
		}
		
		return -1;
	}
	
	/**
	 * Each entry is a start code point plus the count of code points that follow it, so 0x2648
	 * with 11 covers 0x2648 through 0x2653; entries must stay in ascending order for codeIsInRange
	 * to work.
	 */
	private void fillEmojiCodes()
	{
		mEmojiCodes.put(0x203C, 0);
		mEmojiCodes.put(0x2049, 0);
		mEmojiCodes.put(0x2122, 0);
		mEmojiCodes.put(0x2139, 0);
		mEmojiCodes.put(0x2194, 5);
		mEmojiCodes.put(0x21A9, 1);
		mEmojiCodes.put(0x231A, 1);
		mEmojiCodes.put(0x23E9, 3);
		mEmojiCodes.put(0x23F0, 0);
		mEmojiCodes.put(0x23F3, 0);
		mEmojiCodes.put(0x24C2, 0);
		mEmojiCodes.put(0x25AA, 1);
		mEmojiCodes.put(0x25B6, 0);
		mEmojiCodes.put(0x25C0, 0);
		mEmojiCodes.put(0x25FB, 3);
		mEmojiCodes.put(0x2600, 1);
		mEmojiCodes.put(0x260E, 0);
		mEmojiCodes.put(0x2611, 0);
		mEmojiCodes.put(0x2614, 1);
		mEmojiCodes.put(0x261D, 0);
		mEmojiCodes.put(0x263A, 0);
		mEmojiCodes.put(0x2648, 11);
		mEmojiCodes.put(0x2660, 0);
		mEmojiCodes.put(0x2663, 0);
		mEmojiCodes.put(0x2665, 1);
		mEmojiCodes.put(0x2668, 0);
		mEmojiCodes.put(0x267B, 0);
		mEmojiCodes.put(0x267F, 0);
		mEmojiCodes.put(0x2693, 0);
		mEmojiCodes.put(0x26A0, 1);
		mEmojiCodes.put(0x26AA, 1);
		mEmojiCodes.put(0x26BD, 1);
		mEmojiCodes.put(0x26C4, 1);
		mEmojiCodes.put(0x26CE, 0);
		mEmojiCodes.put(0x26D4, 0);
		mEmojiCodes.put(0x26EA, 0);
		mEmojiCodes.put(0x26F2, 1);
		mEmojiCodes.put(0x26F5, 0);
		mEmojiCodes.put(0x26FA, 0);
		mEmojiCodes.put(0x26FD, 0);
		mEmojiCodes.put(0x2702, 0);
		mEmojiCodes.put(0x2705, 0);
		mEmojiCodes.put(0x2708, 4);
		mEmojiCodes.put(0x270F, 0);
		mEmojiCodes.put(0x2712, 0);
		mEmojiCodes.put(0x2714, 0);
		mEmojiCodes.put(0x2716, 0);
		mEmojiCodes.put(0x2728, 0);
		mEmojiCodes.put(0x2733, 1);
		mEmojiCodes.put(0x2744, 0);
		mEmojiCodes.put(0x2747, 0);
		mEmojiCodes.put(0x274C, 0);
		mEmojiCodes.put(0x274E, 0);
		mEmojiCodes.put(0x2753, 2);
		mEmojiCodes.put(0x2757, 0);
		mEmojiCodes.put(0x2764, 0);
		mEmojiCodes.put(0x2795, 2);
		mEmojiCodes.put(0x27A1, 0);
		mEmojiCodes.put(0x27B0, 0);
		mEmojiCodes.put(0x27BF, 0);
		mEmojiCodes.put(0x2934, 1);
		mEmojiCodes.put(0x2B05, 2);
		mEmojiCodes.put(0x2B1B, 1);
		mEmojiCodes.put(0x2B50, 0);
		mEmojiCodes.put(0x2B55, 0);
		mEmojiCodes.put(0x3030, 0);
		mEmojiCodes.put(0x303D, 0);
		mEmojiCodes.put(0x3297, 0);
		mEmojiCodes.put(0x3299, 0);
		mEmojiCodes.put(0x1F004, 0);
		mEmojiCodes.put(0x1F0CF, 0);
		mEmojiCodes.put(0x1F170, 1);
		mEmojiCodes.put(0x1F17E, 1);
		mEmojiCodes.put(0x1F18E, 0);
		mEmojiCodes.put(0x1F191, 9);
		mEmojiCodes.put(0x1F1E8, 4);
		mEmojiCodes.put(0x1F1EE, 2);
		mEmojiCodes.put(0x1F1F7, 0);
		mEmojiCodes.put(0x1F1FA, 0);
		mEmojiCodes.put(0x1F201, 1);
		mEmojiCodes.put(0x1F21A, 0);
		mEmojiCodes.put(0x1F22F, 0);
		mEmojiCodes.put(0x1F232, 8);
		mEmojiCodes.put(0x1F250, 1);
		mEmojiCodes.put(0x1F300, 32);
		mEmojiCodes.put(0x1F330, 5);
		mEmojiCodes.put(0x1F337, 69);
		mEmojiCodes.put(0x1F380, 19);
		mEmojiCodes.put(0x1F3A0, 36);
		mEmojiCodes.put(0x1F3C6, 4);
		mEmojiCodes.put(0x1F3E0, 16);
		mEmojiCodes.put(0x1F400, 62);
		mEmojiCodes.put(0x1F440, 0);
		mEmojiCodes.put(0x1F442, 181);
		mEmojiCodes.put(0x1F4F9, 3);
		mEmojiCodes.put(0x1F500, 61);
		mEmojiCodes.put(0x1F550, 23);
		mEmojiCodes.put(0x1F5FB, 69);
		mEmojiCodes.put(0x1F645, 10);
		mEmojiCodes.put(0x1F680, 69);
	}
	
	/**
	 * These calls give inclusive end points directly, and they too must stay in ascending order.
	 */
	private void fillSymbolsCodes()
	{
		mSymbolsCodes.putRange(0x0180, 0x02AF);
		mSymbolsCodes.putRange(0x0370, 0x04FF);
		mSymbolsCodes.putRange(0x0530, 0x06FF);
		mSymbolsCodes.putRange(0x0750, 0x07BF);
		mSymbolsCodes.putRange(0x10A0, 0x10FF);
		mSymbolsCodes.putRange(0x13A0, 0x13FF);
		mSymbolsCodes.putRange(0x1720, 0x173F);
		mSymbolsCodes.putRange(0x1900, 0x197F);
		mSymbolsCodes.putRange(0x1A00, 0x1A1F);
		mSymbolsCodes.putRange(0x1E00, 0x1EFF);
		mSymbolsCodes.putRange(0x2000, 0x206F);
		mSymbolsCodes.putRange(0x20A0, 0x20CF);
		mSymbolsCodes.putRange(0x2200, 0x22FF);
		mSymbolsCodes.putRange(0x2500, 0x257F);
		mSymbolsCodes.putRange(0x25A0, 0x26FF);
		mSymbolsCodes.putRange(0x2C00, 0x2C5F);
		mSymbolsCodes.putRange(0x2C80, 0x2D7F);
		mSymbolsCodes.putRange(0xA800, 0xA82F);
		mSymbolsCodes.putRange(0xFB50, 0xFDFF);
		mSymbolsCodes.putRange(0x10000, 0x100FF);
		mSymbolsCodes.putRange(0x10330, 0x1034F);
		mSymbolsCodes.putRange(0x103A0, 0x103DF);
		mSymbolsCodes.putRange(0x10400, 0x104AF);
		mSymbolsCodes.putRange(0x10800, 0x1083F);
		mSymbolsCodes.putRange(0x10900, 0x1091F);
		mSymbolsCodes.putRange(0x10A00, 0x10A5F);
	}
	
	/**
	 * Each element is a two-int inclusive range {start, end}, searched linearly from the lowest
	 * start.
	 */
	private class FontCodesList extends ArrayList<int[]>
	{
		
		private static final long serialVersionUID = 4544815408530756421L;
		
		public FontCodesList(int pCapacity)
		{
			super(pCapacity);
		}
		
		// Adds the inclusive range [pIndex, pIndex + pSize]
		public void put(int pIndex, int pSize)
		{
			this.add(new int[] { pIndex, pIndex + pSize });
		}
		
		public void putRange(int pIndex, int pEndIndex)
		{
			this.add(new int[] { pIndex, pEndIndex });
		}
		
		// Ranges are stored in ascending order, so the search stops at the first range past the code
		public boolean codeIsInRange(int pCode)
		{
			for (int i = 0; i < size(); i++)
			{
				int[] _arr = get(i);
				
				// With ascending order, a code below this range's start cannot match any later
				// range either, so 0x2100 checked against the entry starting at 0x2122 returns
				// false at once.
				if (pCode >= _arr[0] && pCode <= _arr[1])
				{
					return true;
				}
				else if (pCode < _arr[0])
					return false;
			}
			
			// Reached for codes beyond the last range's end, or when the list is empty.
			return false;
		}
	}
}

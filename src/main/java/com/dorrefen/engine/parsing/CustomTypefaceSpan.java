/*
 * Applies one typeface to a span of text, setting it on the paint both when the text is drawn and
 * when it is measured, so layout widths match the drawn glyphs.
 */
package com.dorrefen.engine.parsing;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws and measures its text with the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}

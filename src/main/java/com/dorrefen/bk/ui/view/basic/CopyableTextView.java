/*
 * Shows text whose links are rewritten and linkified for display, while keeping the unshadowed
 * text for copying. setContent normalises the alternative link form and stores the result as
 * mOriginalText. It then swaps the link prefix for the shadow prefix when shadowing is on, runs
 * the app text parser and adds link spans. getCopyOfContents later rebuilds a linkified copy from
 * mOriginalText. A touch listener swallows the finger-up that ends a long press.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.regex.Pattern;

/**
 * This class handles copying text contents. The {@link #setContent(CharSequence)}
 * method firstly saves the original
 * content, then parses and linkifies the text with shadowed links. {@link #getCopyOfContents(Spannable, Pattern[], String)}
 * will restore the original
 * text and return it with links.
 */
public class CopyableTextView extends TextView {

    /**
     * Set by a long press and cleared on the next down or on the consumed up, so only the release
     * that ends a long press is swallowed.
     */
    private boolean mIsLongClick = false;
    /**
     * True when the shadow prefix resource is non-empty; it decides which prefix setContent writes
     * and whether getCopyOfContents rebuilds from mOriginalText.
     */
    protected boolean linksAreShadowed = false;
    /**
     * Text after alternative-link replacement but before shadowing and parsing; getCopyOfContents
     * builds copies from it.
     */
    protected CharSequence mOriginalText;

    public CopyableTextView(Context context) {
        this(context, null);
        // Runs after the two-argument constructor, so only views built in code get the paragraph
        // style; inflated views go through the two-argument constructor alone.
        setTextAppearance(context, R.style.text_paragraph);
    }

    public CopyableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!getResources().getString(R.string.link_shadow_prefix).equals("")) {
            linksAreShadowed = true;
        }

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIsLongClick = true;
                // Returning false leaves the long press unconsumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the release that ends a long press; without this the view would also
                // treat that release as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP && mIsLongClick) {
                    mIsLongClick = false;
                    return true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mIsLongClick = false;
                    }
                    // Every other event goes through the normal TextView handling.
                    return v.onTouchEvent(event);
                }
            }
        });
    }

    public CharSequence setContent(CharSequence text) {
        mIsLongClick = false;
        String alternativeLink = getResources().getString(R.string.alternative_link);
        // Every occurrence of the alternative link form is rewritten to the standard prefix before
        // anything is stored, so both the copy source and the display see one form.
        if (!"".equals(alternativeLink)) {
            String tmpString = text.toString();
            tmpString = tmpString.replace(alternativeLink, getResources().getString(R.string.link_prefix));
            text = tmpString.subSequence(0, tmpString.length());
        }

        this.mOriginalText = text;

        // The app context comes from a BkActivity or from the Context itself; when neither
        // applies, the text is stored but not set on the view, and the previous text is returned.
        BkContext context = null;
        if (this.getContext() instanceof BkActivity) {
            context = ((BkActivity) this.getContext()).context();
        } else if (this.getContext() instanceof BkContext) {
            context = (BkContext) this.getContext();
        }
        CharSequence contents;
        if (linksAreShadowed && context != null) {
            contents = replaceLinksWithShadowed(text, getResources().getString(R.string.link_prefix), getResources().getString(R.string.link_shadow_prefix));
        } else {
            contents = text;
        }

        Spannable htmlText;
        // The parser receives a Spannable; plain strings are wrapped first.
        if (contents instanceof Spannable) {
            htmlText = (Spannable) contents;
        } else {
            htmlText = new SpannableString(contents);
        }
        if (context != null) {
            // SPANNABLE keeps the set text mutable, so the Linkify calls below can add spans to it
            // in place.
            Spannable parsedText = (Spannable) context.getTextParser().parseText(htmlText);
            this.setText(parsedText, BufferType.SPANNABLE);

            if (linksAreShadowed) {
                // Links are matched in their displayed form, so the pattern set and prefix must
                // follow the shadowing choice made above.
                linkifyTextWithPattern(context.shadowedLinkPattern, getResources().getString(R.string.link_shadow_prefix));
            } else {
                linkifyTextWithPattern(context.linkPattern, getResources().getString(R.string.link_prefix));
            }
        }

        return getText();
    }

    /**
     * Stores the original text and sets the given text to this view.
     *
     * @param textOfTextField will be actually set
     * @param textBeforeParsing will be {@link CopyableTextView#mOriginalText}
     */
    public void setContentWithoutParsing(CharSequence textOfTextField, CharSequence textBeforeParsing) {
        // No parsing or linkifying happens here; the caller supplies both the displayed text and
        // the copy source.
        mOriginalText = textBeforeParsing;
        setText(textOfTextField);
    }

    protected CharSequence replaceLinksWithShadowed(CharSequence pText, String pLinkPrefix, String pShadowLinkPrefix) {
        CharSequence outputText;
        String tmpString = pText.toString();

        // Replaces every occurrence; any spans in pText are lost because the result is a String.
        tmpString = tmpString.replace(pLinkPrefix, pShadowLinkPrefix);
        outputText = tmpString.subSequence(0, tmpString.length());
        return outputText;
    }

    protected void linkifyTextWithPattern(Pattern[] pLinkPatterns, String pLinkPrefix) {
        // Web URLs are linked first, then each app pattern, with the given prefix as the link
        // scheme for its matches.
        Linkify.addLinks(this, Linkify.WEB_URLS);
        for (Pattern linkPattern : pLinkPatterns) {
            Linkify.addLinks(this, linkPattern, pLinkPrefix);
        }
    }

    /**
     * Same linking as above, but applied to a detached Spannable instead of the view's text.
     */
    protected void linkifyTextWithPattern(Spannable pOutputText, Pattern[] pLinkPatterns, String pLinkPrefix) {
        Linkify.addLinks(pOutputText, Linkify.WEB_URLS);
        for (Pattern linkPattern : pLinkPatterns) {
            Linkify.addLinks(pOutputText, linkPattern, pLinkPrefix);
        }
    }

    /**
     * Returns the textfields contents with real links when they were shadowed,
     * built from the original text.
     */
    protected Spannable getCopyOfContents(Spannable pText, Pattern[] pLinkPatterns, String pLinkPrefix) {
        Spannable outputText = pText;
        if (linksAreShadowed) {
            // Rebuilt from the stored original so copied links carry the real prefix; pText is
            // ignored in this case.
            outputText = new SpannableString(this.mOriginalText);
            linkifyTextWithPattern(outputText, pLinkPatterns, pLinkPrefix);
        }
        return outputText;
    }
}

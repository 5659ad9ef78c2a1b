/*
 * Inserts visible hyphens into article summaries so that lines laid out at the summary view's
 * width leave less empty space, and reports how many lines the result takes. A single instance is
 * kept behind a SoftReference and rebuilt once collected. It holds lazily created hyphenators for
 * German and for every other language, a TextPaint from a TextView styled like the summary view,
 * and the usable width, which is the screen width minus two margins. hyphenate copies the text
 * into one shared StringBuilder and lays it out with StaticLayout. For each full line with enough
 * spare room it tries to split the first word of the next line, laying the text out again after
 * each insertion. Because the buffer is shared, calls must not overlap.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.weltadex.news.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import net.davidashen.text.Hyphenator;
import net.davidashen.util.ErrorHandler;

public class HyphenatorFacade {

    /**
     * text is the summary, possibly with inserted hyphens; lines is its line count at the computed
     * width.
     */
    public static class HyphenatorResult {
        public String text;
        public int lines;
    }

    private static final String LOG_TAG = HyphenatorFacade.class.getSimpleName();

    private static SoftReference<HyphenatorFacade> instanceRef;

    private Hyphenator hyphenatorDe;
    private Hyphenator hyphenatorOther;
    private StringBuilder workingText = new StringBuilder(500);

    private final Resources resources;
    private final int width;
    /**
     * Pixel width of a space, three characters and a hyphen. A line must have more free space than
     * this before the next word is tried for a split.
     */
    private final int minSpace;
    private final TextPaint textPaint;

    private HyphenatorFacade(final Context context, final String language) {
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        resources = context.getResources();

        // resources must already be set, since getHyphenator reads it. Only the table for the
        // given language is loaded now; the other is created on first use.
        getHyphenator(language);
        textPaint = createTextPaint(context, metrics);
        width = metrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.margin) * 2;
        Rect bounds = new Rect();
        textPaint.getTextBounds(" xxx-", 0, 5, bounds);
        minSpace = bounds.width();

        Log.d(LOG_TAG, "width=" + width + " minSpace=" + minSpace);
    }

    private static class DispatchingErrorHandler implements ErrorHandler {

        public void debug(String guard, String s) {
            Log.d(LOG_TAG, s);
        }

        public void info(String s) {
            Log.i(LOG_TAG, s);
        }

        public void warning(String s) {
            Log.w(LOG_TAG, s);
        }

        public void error(String s) {
            Log.e(LOG_TAG, s);
        }

        public void exception(String s, Exception e) {
            Log.e(LOG_TAG, s, e);
        }
    }

    /**
     * A table that fails to load is only logged; the returned hyphenator is still used.
     */
    private static Hyphenator createHyphenator(final Resources resources, int resIdHyphenTable) {
        Hyphenator hyphenator = new Hyphenator();
        hyphenator.setErrorHandler(new DispatchingErrorHandler());
        InputStream tableStream = resources.openRawResource(resIdHyphenTable);
        try {
            hyphenator.loadTable(tableStream);
        } catch (IOException e) {
            Log.e(LOG_TAG, "loadTable() failed!", e);
        } finally {
            if (tableStream != null) {
                try {
                    tableStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "close failed!", e);
                }
            }
        }
        return hyphenator;
    }

    private static TextPaint createTextPaint(final Context context, final DisplayMetrics metrics) {
        // set text view with from summary view settings and get text paint
        TextView view = new TextView(context);
        view.setTypeface(FontUtils.getNormal(context));
        UiUtils.fitSummaryViewToScreen(view, metrics);
        return view.getPaint();
    }

    /**
     * The language matters only when a new instance is built; a cached instance is returned as is.
     * The context of the call that builds the instance fixes width and paint until the instance is
     * collected.
     */
    public static HyphenatorFacade getIntance(final Context context, final String language) {
        HyphenatorFacade instance;
        if (instanceRef != null && instanceRef.get() != null) {
            instance = instanceRef.get();
        } else {
            instance = new HyphenatorFacade(context, language);
            instanceRef = new SoftReference<>(instance);
        }
        return instance;
    }

    private Hyphenator getHyphenator(final String language) {
        if ("de".equals(language)) {
            if (hyphenatorDe == null) {
                Log.d(HyphenatorFacade.class.getSimpleName(), "create new 'de' Hyphenator instance");
                hyphenatorDe = createHyphenator(resources, R.raw.dehyphx);
            }
            return hyphenatorDe;
        } else {
            if (hyphenatorOther == null) {
                Log.d(HyphenatorFacade.class.getSimpleName(), "create new 'en' Hyphenator instance");
                hyphenatorOther = createHyphenator(resources, R.raw.hyphen);
            }
            return hyphenatorOther;
        }
    }

    HyphenatorResult hyphenate(final String language, final String text) {
        Hyphenator hyphenator = getHyphenator(language);

        workingText.setLength(0);
        workingText.append(text);
        Layout layout = createWorkingLayout(workingText);

        if (text.indexOf('<') >= 0){
            // text with tags is left as it is: the layout holds the rendered text, its offsets don't fit the markup
            HyphenatorResult hyphenatorResult = new HyphenatorResult();
            hyphenatorResult.text = workingText.toString();
            hyphenatorResult.lines = layout.getLineCount();
            return hyphenatorResult;
        }

        int length = workingText.length();
        int start = 0;
        // skip last line which is a ragged line
        for (int i = 0; start < length && i < layout.getLineCount() - 1; i++) {
            // Example: width 1000 px and line width 820 px give remainingSpace 180; with minSpace
            // 60 the next line's first word is examined.
            int remainingSpace = width - (int) layout.getLineWidth(i);
            if (remainingSpace > minSpace) {
                start = layout.getLineEnd(i);
                // Whitespace after the line end is skipped, then only letters count as the word. A
                // word starting with a digit or punctuation gives end == start and is left alone.
                while (start < length && Character.isWhitespace(workingText.charAt(start))) {
                    start++;
                }
                int end = start;
                while (end < length && Character.isLetter(workingText.charAt(end))) {
                    end++;
                }
                // Only words of at least 7 letters are tried. A kept split adds two characters, so
                // length is refreshed.
                if (end - start > 6) {
                    layout = hyphenate(hyphenator, workingText, start, end, layout, i, remainingSpace);
                    length = workingText.length();
                }
            }
        }

        HyphenatorResult hyphenatorResult = new HyphenatorResult();
        hyphenatorResult.text = workingText.toString();
        hyphenatorResult.lines = layout.getLineCount();
        return hyphenatorResult;
    }

    /**
     * Returns the new layout when a split was kept, otherwise the layout passed in.
     */
    private Layout hyphenate(Hyphenator hyphenator, StringBuilder workingText, int start, int end, Layout layout,
                             int lineNo, int remainingSpace) {
        Rect bounds = new Rect();
        String word = workingText.substring(start, end);
        String hyphenated = hyphenator.hyphenate(word, 3, 3);
        // The length difference counts the soft hyphens (U+00AD) the hyphenator inserted. The loop
        // walks them from last to first, so the longest fitting prefix is tried first.
        int numHyphens = hyphenated.length() - word.length();
        for (int i = hyphenated.length(); numHyphens > 0; ) {
            numHyphens--;
            // After the decrement, numHyphens equals the number of soft hyphens before index i, so
            // start + i - numHyphens is the matching position in the word. Example: if "abcdef"
            // came back as "ab", soft hyphen, "cd", soft hyphen, "ef", then numHyphens is 2. The
            // first pass finds i = 5 with numHyphens 1, so the insert goes at start + 4, before
            // "ef".
            i = hyphenated.lastIndexOf('\u00ad', i - 1);
            if (i < 0) {
                continue;
            }
            // The measured prefix runs through the soft hyphen, which stands in for the hyphen
            // that would be drawn.
            textPaint.getTextBounds(hyphenated, 0, i + 1, bounds);
            if (bounds.width() < remainingSpace) {
                workingText.insert(start + i - numHyphens, "-\u200B"); // zero-width space: StaticLayout breaks after "-" only with hyphenation on
                Layout tmpLayout = createWorkingLayout(workingText);
                // The split is kept only if line lineNo now ends after the word's start, meaning
                // part of the word moved up. Otherwise the two inserted characters are removed
                // again and the next earlier hyphen is tried.
                if (tmpLayout.getLineEnd(lineNo) > start) {
                    // hyphen was placed correctly
                    layout = tmpLayout;
                    break;
                } else {
                    workingText.delete(start + i - numHyphens, start + i + 2 - numHyphens);
                }
            }
        }
        return layout;
    }

    /**
     * Scans for '<'. If one is found, the layout is built from Html.fromHtml, so tags are rendered
     * rather than measured as text.
     */
    private Layout createWorkingLayout(StringBuilder workingText) {
        Layout layout;
        int pos = -1;
        for (int i = 0, len = workingText.length(); i < len; i++) {
            char c = workingText.charAt(i);
            if (c == '<') {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            layout = new StaticLayout(workingText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        } else {
            layout = new StaticLayout(Html.fromHtml(workingText.toString()), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        return layout;
    }
}

// Stand-in for the ReadMoreTextView library (com.colormoon.readmoretextview, not served from Maven here).
package com.colormoon.readmoretextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * A text view that shows at most trimLines lines of its text, ending with the collapsed label
 * ("read more"); a tap shows the whole text followed by the expanded label ("read less"), and a
 * tap again collapses it. Until the view has a width the whole text is shown.
 */
public class ReadMoreTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "\u2026 ";

    private CharSequence fullText;
    private boolean expanded;
    private boolean trimming;
    private int trimLines;
    private CharSequence trimCollapsedText;
    private CharSequence trimExpandedText;
    private int showTextColor;
    private int lessTextColor;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trimLines = 2;
        trimCollapsedText = "";
        trimExpandedText = "";
        showTextColor = getCurrentTextColor();
        lessTextColor = getCurrentTextColor();
        setOnClickListener(v -> {
            expanded = !expanded;
            refresh();
        });
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
        refresh();
    }

    /** The label after the trimmed text. */
    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
        refresh();
    }

    /** The label after the whole text. */
    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
        refresh();
    }

    /** The colour of the collapsed label. */
    public void setShowTextColor(@ColorRes int color) {
        showTextColor = ContextCompat.getColor(getContext(), color);
        refresh();
    }

    /** The colour of the expanded label. */
    public void setLessTextColor(@ColorRes int color) {
        lessTextColor = ContextCompat.getColor(getContext(), color);
        refresh();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!trimming) {
            fullText = text;
        }
        super.setText(text, type);
        if (!trimming) {
            refresh();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(this::refresh);
        }
    }

    /** Shows fullText trimmed or whole with its label; does nothing while the width is unknown. */
    private void refresh() {
        int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        if (fullText == null || width <= 0) {
            return;
        }
        CharSequence shown;
        if (lineCount(fullText, width) <= trimLines) {
            shown = fullText;
        } else if (expanded) {
            shown = withLabel(trimEnd(fullText), " ", trimExpandedText, lessTextColor);
        } else {
            StaticLayout layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length(), getPaint(), width).build();
            int start = layout.getLineStart(trimLines - 1);
            int end = layout.getLineEnd(trimLines - 1);
            do {
                shown = withLabel(trimEnd(fullText.subSequence(0, end)), ELLIPSIS, trimCollapsedText, showTextColor);
                end--;
            } while (end > start && lineCount(shown, width) > trimLines);
        }
        trimming = true;
        setText(shown, BufferType.SPANNABLE);
        trimming = false;
    }

    private int lineCount(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width).build().getLineCount();
    }

    private static CharSequence trimEnd(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    private static CharSequence withLabel(CharSequence text, String separator, CharSequence label, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append(separator);
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

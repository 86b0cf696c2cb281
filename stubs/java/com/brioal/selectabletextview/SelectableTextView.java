// Stand-in for com.brioal.selectabletextview.SelectableTextView (not served): only the members this
// app calls.
package com.brioal.selectabletextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose tap reports the English word under the finger to an {@link OnWordClickListener}
 * and marks it with the select colours. A word is a run of Latin letters, with inner apostrophes
 * and hyphens ("don't", "well-known"). Taps beside any word go on to the parent.
 */
public class SelectableTextView extends AppCompatTextView {

    private OnWordClickListener mListener;
    private boolean mSingleSelect;
    private int mSelectBackColor = Color.TRANSPARENT;
    private int mSelectFrontColor = Color.RED;
    private int mDownStart = -1;

    public SelectableTextView(Context context) {
        super(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        mListener = listener;
    }

    /** When on, marking a word clears the mark of the word tapped before. */
    public void setEnableSingleSelect(boolean singleSelect) {
        mSingleSelect = singleSelect;
    }

    public void setSelectTextBackColor(int color) {
        mSelectBackColor = color;
    }

    public void setSelectTextFrontColor(int color) {
        mSelectFrontColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownStart = wordStart(event);
                if (mDownStart < 0) {
                    return super.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDownStart < 0) {
                    return super.onTouchEvent(event);
                }
                int start = wordStart(event);
                if (start == mDownStart) {
                    selectWord(start);
                }
                mDownStart = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownStart = -1;
                return super.onTouchEvent(event);
            default:
                return mDownStart >= 0 || super.onTouchEvent(event);
        }
    }

    /** Start offset of the word under the event, or -1. */
    private int wordStart(MotionEvent event) {
        if (getLayout() == null) {
            return -1;
        }
        int offset = getOffsetForPosition(event.getX(), event.getY());
        return wordStartAt(getText(), offset);
    }

    static int wordStartAt(CharSequence text, int offset) {
        if (text == null || offset < 0 || offset > text.length()) {
            return -1;
        }
        // an offset just past the word's last letter still means that word
        int at = offset;
        if (at == text.length() || !isLetter(text.charAt(at))) {
            at--;
        }
        if (at < 0 || !isLetter(text.charAt(at))) {
            return -1;
        }
        while (at > 0 && (isLetter(text.charAt(at - 1))
                || (isJoiner(text.charAt(at - 1)) && at > 1 && isLetter(text.charAt(at - 2))))) {
            at--;
        }
        return at;
    }

    static int wordEnd(CharSequence text, int start) {
        int end = start;
        while (end < text.length() && (isLetter(text.charAt(end))
                || (isJoiner(text.charAt(end)) && end + 1 < text.length() && isLetter(text.charAt(end + 1))))) {
            end++;
        }
        return end;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isJoiner(char c) {
        return c == '\'' || c == '’' || c == '-';
    }

    private void selectWord(int start) {
        CharSequence text = getText();
        int end = wordEnd(text, start);
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        if (mSingleSelect) {
            for (Object span : spannable.getSpans(0, spannable.length(), Mark.class)) {
                spannable.removeSpan(span);
            }
        }
        spannable.setSpan(new SelectSpan(mSelectFrontColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new SelectBackSpan(mSelectBackColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            setText(spannable, BufferType.SPANNABLE);
        } else {
            invalidate();
        }
        if (mListener != null) {
            mListener.onClick(text.subSequence(start, end).toString());
        }
    }

    private interface Mark {
    }

    private static class SelectSpan extends ForegroundColorSpan implements Mark {
        SelectSpan(int color) {
            super(color);
        }
    }

    private static class SelectBackSpan extends BackgroundColorSpan implements Mark {
        SelectBackSpan(int color) {
            super(color);
        }
    }
}

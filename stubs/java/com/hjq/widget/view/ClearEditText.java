// Stand-in for com.hjq.widget.view.ClearEditText (hjq widget library, not served): an EditText with
// a clear button; the app calls only EditText members.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Shows a clear button at the end while it has focus and text; a tap on the button empties it.
 * Focus listeners set by the app still hear every focus change.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private final Drawable mClearDrawable;
    private View.OnFocusChangeListener mFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel).mutate();
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        super.setOnFocusChangeListener(this);
        updateClearButton();
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    private void updateClearButton() {
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? mClearDrawable : null;
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == mClearDrawable && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            int width = mClearDrawable.getBounds().width() + getPaddingEnd();
            if (rtl ? x <= width : x >= getWidth() - width) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateClearButton();
        if (mFocusListener != null) {
            mFocusListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // also called by the TextView constructor, before the button exists
        if (mClearDrawable != null) {
            updateClearButton();
        }
    }
}

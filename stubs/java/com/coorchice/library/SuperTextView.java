// Stand-in for com.coorchice.library.SuperTextView (not served): only the members this app calls.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * A TextView with one icon, shown at its start. setDrawable replaces the icon (or an
 * android:drawableStart from XML); setDrawableTint colours it.
 */
public class SuperTextView extends AppCompatTextView {

    private Integer mDrawableTint;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuperTextView setDrawable(Drawable drawable) {
        Drawable icon = drawable;
        if (icon != null && mDrawableTint != null) {
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, mDrawableTint);
        }
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
        return this;
    }

    public SuperTextView setDrawableTint(int color) {
        mDrawableTint = color;
        Drawable icon = getCompoundDrawablesRelative()[0];
        if (icon != null) {
            setDrawable(icon);
        }
        return this;
    }
}

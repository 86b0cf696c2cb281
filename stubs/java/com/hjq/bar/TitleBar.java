// Stand-in for the com.hjq.bar library (not served): only the members this app calls.
// A back arrow on the left, a centred title and a text button on the right.
// XML attributes (app namespace): title, rightTitle.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ralvavia.lookmovieenglish.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final ImageView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = dp(12);
        setMinimumHeight(dp(48));

        // The left item is an image-only back arrow here, while the library's TitleBar builds its
        // left, title and right items as text views, so its left side can also carry a text.
        leftView = new ImageView(context);
        leftView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftView.setColorFilter(Color.BLACK);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        leftView.setPadding(padding, 0, padding, 0);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(56), 0, dp(56), 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        rightView = new TextView(context);
        rightView.setTextColor(Color.DKGRAY);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightView.setGravity(Gravity.CENTER);
        rightView.setPadding(padding, 0, padding, 0);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        // Only title and rightTitle are read from XML here. Colours, text sizes and the back icon
        // stay fixed as set above, whereas the library's TitleBar takes them from further
        // attributes and styles.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        setTitle(array.getText(R.styleable.TitleBar_title));
        setRightTitle(array.getText(R.styleable.TitleBar_rightTitle));
        array.recycle();

        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(@StringRes int id) {
        setTitle(getResources().getText(id));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getRightTitle() {
        return rightView.getText();
    }

    public TitleBar setRightTitle(CharSequence title) {
        rightView.setText(title);
        rightView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    public ImageView getLeftView() {
        return leftView;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(view);
        } else if (view == titleView) {
            listener.onTitleClick(view);
        } else if (view == rightView) {
            listener.onRightClick(view);
        }
    }
}

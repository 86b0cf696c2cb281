package com.ralvavia.lookmovieenglish.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the older Java fragments: inflates getLayoutId() into rootView once, calls init and
 * then initView, and calls lazyLoad the first time the fragment is resumed (shown).
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is kept when the fragment's view is rebuilt, so init and initView run once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            init();
            initView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // lazyLoad runs at most once per instance, at the first resume while not hidden.
        if (!loaded && !isHidden()) {
            loaded = true;
            lazyLoad();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void init();

    protected abstract void lazyLoad();
}

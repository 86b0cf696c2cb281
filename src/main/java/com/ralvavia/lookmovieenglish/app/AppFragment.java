package com.ralvavia.lookmovieenglish.app;

import com.hjq.base.BaseFragment;
import com.ralvavia.lookmovieenglish.action.ToastAction;

/** The app's fragment. */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> implements ToastAction {
}

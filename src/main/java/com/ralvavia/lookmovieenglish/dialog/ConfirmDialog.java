/*
 * Shows a centered modal dialog with a fixed info text, an optional message, two labelled buttons
 * and two extra tappable text views, and forwards each tap to a callback the caller supplies.
 * Callers pass the info text to the constructor and set the message, button labels and callbacks
 * through the setters. onCreate then inflates the layout, binds the views, applies the stored
 * texts and wires the clicks. The dialog never dismisses itself on a click, so closing it is left
 * to the callbacks.
 */
package com.ralvavia.lookmovieenglish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavia.lookmovieenglish.R;

public class ConfirmDialog extends Dialog {
	private Button yes;// 确定按钮
	private Button no;// 取消按钮
	private TextView tvYs;
	private TextView tvFw;
	private TextView message;// 显示内容
	private String titleStr;// 从外界设置的title文本
	private String messageStr;// 从外界设置的消息文本
	private String yesStr;// 从外界设置的确定按钮文本
	private String noStr;
	private TextView tvInfo;// 内容
	private String mInfo;
	// 确定按钮的点击事件
	private onYesOnClickListener yesOnClickListener;
	private onNoClickListener noOnClickListener;
	private onYsOnClickListener ysOnClickListener;
	private onFwClickListener fwClickListener;
	private Window window = null;

	public ConfirmDialog(Context context, String mInfo) {
		// Uses the custom dialog style; mInfo is only stored here and is copied into tvInfo once
		// the views exist in initView.
		super(context, R.style.CustomDialog);
		this.mInfo = mInfo;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_layout);
		// Taps outside the window do not close the dialog.
		setCanceledOnTouchOutside(false);
		// The order matters: views can be looked up only after setContentView, and initData and
		// initEvent dereference those view fields, so running either before initView would throw a
		// NullPointerException.
		initView();
		initData();
		initEvent();
		windowDeploy();
	}

	// 初始化界面的确定和取消监听器
	private void initEvent() {
		// 设置确定按钮被点击后，向外界提供监听
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yesOnClickListener != null) {
					// Each listener field is read at click time, so a callback set after show
					// still takes effect, and a null field makes the tap do nothing; the yes
					// callback always receives the literal "yes".
					yesOnClickListener.onYesClick("yes");
				}
			}
		});
		// 设置取消按钮被点击后，向外界提供监听
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noOnClickListener != null) {
					noOnClickListener.onNoClick();
				}
			}
		});
		tvYs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ysOnClickListener != null) {
					ysOnClickListener.onYsClick();
				}
			}
		});
		tvFw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fwClickListener != null) {
					fwClickListener.onFwClick();
				}
			}
		});
	}



	// 初始化界面控件的显示数据
	private void initData() {
		// 如果用户自定了message
		if (messageStr != null) {
			// Texts are applied only here, during onCreate on the first show, so setMessage or the
			// button setters called after that leave the visible text unchanged; a null value
			// keeps the layout's own text.
			message.setText(messageStr);
		}
		// 如果设置按钮的文字
		if (yesStr != null) {
			yes.setText(yesStr);
		}
		if (noStr != null) {
			no.setText(noStr);
		}
	}

	// 初始化界面控件
	private void initView() {
		yes = findViewById(R.id.yes);
		no = findViewById(R.id.no);
		tvYs = findViewById(R.id.tvSeeYs);
		tvFw = findViewById(R.id.tvSeeFw);
		message = findViewById(R.id.message);
		tvInfo = findViewById(R.id.tvInfo);
		tvInfo.setText(mInfo);
	}



	private void windowDeploy() {
		window = getWindow(); // 得到对话框
		window.setGravity(Gravity.CENTER); // 设置显示的位置是整个屏幕的中间
	}

	/**
	 * 设置“确定”按钮的文字和点击监听
	 *
	 * @param str
	 * @param onYesOnClickListener
	 */
	public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
		// A null label keeps any earlier label, while the listener is always replaced, so passing
		// a null listener turns off this button's callback.
		if (str != null) {
			yesStr = str;
		}
		this.yesOnClickListener = onYesOnClickListener;
	}

	/**
	 * 设置“取消”按钮的文字和点击监听
	 *
	 * @param str
	 * @param onNoOnClickListener
	 */
	public void setNoOnClickListener(String str, onNoClickListener onNoOnClickListener) {
		if (str != null) {
			noStr = str;
		}
		this.noOnClickListener = onNoOnClickListener;
	}


	public void setYsOnClickListener(onYsOnClickListener ysOnClickListener) {
		this.ysOnClickListener = ysOnClickListener;
	}

	public void setFwClickListener(onFwClickListener fwClickListener) {
		this.fwClickListener = fwClickListener;
	}

	public interface onYsOnClickListener {
		void onYsClick();
	}

	public interface onFwClickListener {
		void onFwClick();
	}

	public interface onYesOnClickListener {
		public void onYesClick(String yes);
	}

	public interface onNoClickListener {
		public void onNoClick();
	}

	public void setTitle(String title) {
		titleStr = title;
	}

	public void setMessage(String message) {
		messageStr = message;
	}

}

/*
 * Builds and shows a centered Android dialog of a given size with a light background dim. When no
 * custom view is passed, it inflates a built-in layout with a title, a message and two buttons.
 * Each button dismisses the dialog and then calls the matching DialogListener method. Callers
 * supply the listener through the constructor, then call styleDialog once for each dialog.
 */
package com.ralsanix;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.project.activity.R;

public class DialogUntil {
	/**
	 * Receives button clicks from the default layout; it is left null when the constructor is
	 * given null.
	 */
	DialogListener listener;

	public DialogUntil(DialogListener listener) {
		if (listener != null)
			this.listener = listener;
	}

	public Dialog styleDialog(Context context, int expStyle, View view,
			int width, int height, String msg, String title, String btn_true,
			String btn_false) {
		// A style id of 0 selects R.style.CustomDialog.
		if (expStyle == 0) {
			expStyle = R.style.CustomDialog;
		}
		final Dialog dialog = new Dialog(context, expStyle);

		// With a caller-supplied view, msg, title and both button labels are ignored and no click
		// handlers are attached, so the caller wires its own view.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.mdialog, null);
			TextView text_tips = view.findViewById(R.id.text_tips);
			TextView tv_tips = view.findViewById(R.id.tv_tips);
			Button exit_dissmess = view
					.findViewById(R.id.exit_dissmess);
			Button exit_true = view.findViewById(R.id.exit_true);

			// A null label hides that button with GONE, so it takes no space; otherwise the
			// handler dismisses first and then notifies the listener.
			if (btn_true != null) {
				exit_true.setText(btn_true);
				exit_true.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.gettrue();
					}
				});
			} else {
				exit_true.setVisibility(View.GONE);
			}
			if (btn_false != null) {
				exit_dissmess.setText(btn_false);
				exit_dissmess.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.getfalse();
					}
				});
			} else {
				exit_dissmess.setVisibility(View.GONE);
			}
			text_tips.setText(title);
			tv_tips.setText(msg);
		}
		dialog.setContentView(view);
		Window wd = dialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		wd.setGravity(Gravity.CENTER);// 设置弹出位置

		// Width and height are pixel sizes or LayoutParams constants such as MATCH_PARENT;
		// dimAmount 0.1 only slightly darkens what is behind the dialog.
		lp.width = width;
		lp.height = height;
		lp.dimAmount = 0.1f;
		wd.setAttributes(lp);
		dialog.show();

		return dialog;
	}

	/**
	 * gettrue is called for the positive button and getfalse for the negative one.
	 */
	public interface DialogListener {
		void gettrue();

		void getfalse();
	}
}

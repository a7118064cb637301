/*
 * A busy dialog whose only content is a ProgressBar. Instances can only be made through
 * Builder.create().
 */
package com.mob.shop.gui.pages.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.mob.shop.gui.base.Theme;

/**
 * A dialog that shows that the shop is busy.
 */
public class ProgressDialog extends Dialog {

	/**
	 * The constructor is private, so code outside this class must go through the Builder.
	 */
	private ProgressDialog(Context context) {
		super(context);
		// Back presses and outside taps can't close it, so whoever shows it must dismiss it.
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context, Theme theme) {
			this.context = context;
		}

		public ProgressDialog create() {
			return new ProgressDialog(context);
		}
	}
}

package com.game.modifier.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.game.modifier.paoku.R;
import com.game.modifier.ui.MessageDispatcher;
import com.game.modifier.ui.MessageListener;

public final class NoGameDialog {
	/**
	 * Returns null when activity is null or the layout lacks either button. The confirm handler
	 * casts activity to MessageListener, so the activity has to implement it.
	 */
	public static Dialog create(final Activity activity) {
		if (null == activity) {
			return null;
		}

		View rootView = View.inflate(activity, R.layout.no_game_layout, null);

		Button confirmButton = (Button) rootView
				.findViewById(R.id.confirm_btn);
		Button cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);

		if ( null == confirmButton || null == cancelButton) {
			return null;
		}
		final Dialog dialog = new Dialog(activity,
				R.style.dialog);

		// Dims the background to half strength. FLAG_DIM_BEHIND is what makes dimAmount take
		// effect.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(rootView);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes both the dialog and the activity. Returning false lets the key event
				// go on to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					if (activity != null) {
						activity.finish();
					}
				}
				return false;
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					// The activity receives what = 1 through MessageDispatcher before the dialog
					// is dismissed.
					Message message = Message.obtain();
					message.what=1;
					MessageDispatcher.getInstance().send(message, (MessageListener) activity);
				}
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (activity != null) {
					activity.finish();
				}
			}
		});
		return dialog;
	}
}

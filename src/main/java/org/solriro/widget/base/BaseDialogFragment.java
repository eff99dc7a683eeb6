/*
 * Dialog fragment base that shows itself only while the host activity is resumed. A showing flag,
 * saved across recreation, lets onDismiss and dismissAllowingStateLoss reach the superclass only
 * while the flag is set, and clears it on the first pass. The dialog style comes from the "style"
 * argument, with DimPanel as the default.
 */
package org.solriro.widget.base;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.solriro.student.R;

public class BaseDialogFragment extends DialogFragment {
	private boolean showing;
	
	public final void showIn(BaseActivity activity) {
		// When the activity is not resumed, nothing is shown and showing stays false, so later
		// dismiss calls are ignored.
		if (activity.isForeground()) {
			showing = true;
			show(activity.getFragmentManager().beginTransaction(), null);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (showing) {
			showing = false;
			super.onDismiss(dialog);
		}
	}
	
	@Override
	public void dismissAllowingStateLoss() {
		if (showing) {
			showing = false;
			super.dismissAllowingStateLoss();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the flag so a recreated dialog can still be dismissed.
			showing = savedInstanceState.getBoolean("showing");
		}
		setStyle(DialogFragment.STYLE_NORMAL, getArguments()!=null?getArguments().getInt("style",R.style.DimPanel):R.style.DimPanel);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showing", showing);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}

/*
 * Shows a progress layout as a dialog that closes when touched outside its window. The empty-area
 * click is taken but does nothing, and the dismiss overrides only defer to BaseDialogFragment.
 */
package org.solriro.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.solriro.student.R;
import org.solriro.widget.base.BaseDialogFragment;

public class ProgressDialogFragment extends BaseDialogFragment implements android.view.View.OnClickListener{
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_progress, container, false);
		root.findViewById(R.id.dlg_empty_area_btn).setOnClickListener(this);
		getDialog().setCanceledOnTouchOutside(true);
		return root;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_empty_area_btn:
			// Registering the listener consumes the empty-area click, so tapping that area has no
			// effect.
			break;
		}
	}
}

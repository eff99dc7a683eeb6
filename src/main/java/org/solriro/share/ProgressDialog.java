/*
 * A dialog with the DimPanel style whose content is the dialog_progress layout, set when the
 * dialog is first created.
 */
package org.solriro.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import org.solriro.student.R;

public final class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.DimPanel);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_progress);
	}
	
}

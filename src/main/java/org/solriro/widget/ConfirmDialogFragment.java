/*
 * Shows a two-button confirm dialog whose title, message, button labels, button colours and a
 * reserve string all come from the fragment arguments. Clicks on the left button, the right button
 * or the empty area go to a ConfirmClickListener together with the reserve string. Dismissal goes
 * to a DismissListener, through onDismiss when a dialog exists and directly from
 * dismissAllowingStateLoss when it does not. The reserve value is only read in onCreateView, so
 * any callback before the view exists passes null.
 */
package org.solriro.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.solriro.student.R;
import org.solriro.widget.base.BaseDialogFragment;

public class ConfirmDialogFragment extends BaseDialogFragment implements android.view.View.OnClickListener{
	private View leftButton;
	private View rightButton;
	private ConfirmClickListener listener;
	/**
	 * Caller's value from the "reserve" argument, echoed back in every callback.
	 */
	private String reserve;
	private DismissListener dismissListener;
	
	public interface DismissListener{
		void onDismissed(String reserve);
	}
	
	/**
	 * Each callback receives this fragment so the handler can dismiss it; clicks themselves never
	 * dismiss.
	 */
	public interface ConfirmClickListener{
		void onEmptyAreaClick(DialogFragment dialog, String reserve);
		void onLeftClick(DialogFragment dialog, String reserve);
		void onRightClick(DialogFragment dialog, String reserve);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismissed(reserve);
		}
	}
	
	@Override
	public void dismissAllowingStateLoss() {
		// A created dialog reports its dismissal through onDismiss.
		boolean dialogReports = getDialog() != null;
		super.dismissAllowingStateLoss();
		if (dismissListener != null && !dialogReports) {
			dismissListener.onDismissed(reserve);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_fragment_confirm, container, false);
		TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) root.findViewById(R.id.tvMessage); 
		TextView leftText = (TextView) root.findViewById(R.id.left_button);
		TextView rightText = (TextView) root.findViewById(R.id.right_button);
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String leftButton = getArguments().getString("left");
		String rightButton = getArguments().getString("right");
		reserve = getArguments().getString("reserve");
		// -1 means no colour was given, so the layout colour stays. Opaque white is also -1
		// (0xFFFFFFFF), so passing it has the same effect as omitting the colour.
		int lcolor = getArguments().getInt("lcolor",-1);
		int rcolor = getArguments().getInt("rcolor",-1);
		// An empty or missing title hides the title view; an empty message or label keeps the text
		// defined in the layout.
		if (!StringUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(message)) {
			tvMessage.setText(message);
		}
		if (!StringUtils.isEmpty(leftButton)) {
			leftText.setText(leftButton);
		}
		if (lcolor!=-1) {
			leftText.setTextColor(lcolor);
		}
		if (!StringUtils.isEmpty(rightButton)) {
			rightText.setText(rightButton);
		}
		if (rcolor!=-1) {
			rightText.setTextColor(rcolor);
		}
		
		this.leftButton = root.findViewById(R.id.left_button);
		this.rightButton = root.findViewById(R.id.right_button);
		if (this.leftButton!=null) {
			this.leftButton.setOnClickListener(this);
		}
		if (this.rightButton!=null) {
			this.rightButton.setOnClickListener(this);
		}
		
		// The empty-area view must exist in the layout; its clicks go to onEmptyAreaClick.
		root.findViewById(R.id.dlg_empty_area_btn).setOnClickListener(this);
		// A touch outside the dialog window cancels it, and the cancel also reaches onDismiss.
		getDialog().setCanceledOnTouchOutside(true);
		return root;
	}

	/**
	 * Read at click time, so it may be set before or after the dialog is shown.
	 */
	public final void setListener(ConfirmClickListener listener) {
		this.listener = listener;
	}

	public final void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; each case does nothing when no ConfirmClickListener is set.
		switch (v.getId()) {
		case R.id.left_button:
			if (listener!=null) {
				listener.onLeftClick(this, reserve);
			}
			break;
		case R.id.right_button:
			if (listener!=null) {
				listener.onRightClick(this, reserve);
			}
			break;
		case R.id.dlg_empty_area_btn:
			if (listener!=null) {
				listener.onEmptyAreaClick(this, reserve);
			}
			break;
		}
	}
}

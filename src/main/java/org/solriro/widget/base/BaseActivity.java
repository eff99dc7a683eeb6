/*
 * Base activity that registers itself with ActivityStack for its lifetime and wraps every layout
 * set by resource id under a hidden title bar. It tracks whether it is resumed so that dialogs can
 * check isForeground before showing. setTitle reveals the title bar, so it needs
 * setContentView(int) to have built that bar first. A shared static toast is cancelled before each
 * new one, and a touch that no view handles hides the soft keyboard.
 */
package org.solriro.widget.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.solriro.util.ActivityStack;
import org.solriro.student.R;
import org.solriro.student.ZuTingApp;
import org.solriro.widget.ProgressDialogFragment;

public class BaseActivity extends AppCompatActivity {
	private ProgressDialogFragment progressDialog;
	static protected Toast toast;
	/**
	 * True only between onResume and onPause.
	 */
	protected Boolean resumed = false;
	protected View titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		progressDialog = (ProgressDialogFragment) ProgressDialogFragment.instantiate(this, ProgressDialogFragment.class.getName(), null);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with push in onCreate so the stack drops this activity as it is destroyed.
		ActivityStack.getInstance().finish(this);
		super.onDestroy();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Builds FrameLayout > vertical LinearLayout > [title bar, content]. The title bar starts
		// GONE, so the content fills the top until setTitle is called.
		FrameLayout layoutRoot = new FrameLayout(this);
		LinearLayout layoutAll = new LinearLayout(this);
		FrameLayout.LayoutParams root_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutAll.setOrientation(LinearLayout.VERTICAL);
        layoutAll.setLayoutParams(root_params);
		titleBar = getLayoutInflater().inflate(R.layout.widget_title, layoutAll, false);
		titleBar.setVisibility(View.GONE);
		// Inflated against layoutAll without attaching, so the layout's own root parameters become
		// LinearLayout parameters.
		View layoutContent = getLayoutInflater().inflate(layoutResID,layoutAll,false);
		layoutAll.addView(titleBar);
		layoutAll.addView(layoutContent);
		layoutRoot.addView(layoutAll);
		// Calls the View overload, not this int overload, so there is no recursion.
		setContentView(layoutRoot);
	}
	
	@Override
	public void setTitle(int titleId) {
		// titleBar is null until setContentView(int) runs, so calling this earlier throws
		// NullPointerException.
		titleBar.setVisibility(View.VISIBLE); 
		((TextView)findViewById(R.id.tv_title)).setText(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		titleBar.setVisibility(View.VISIBLE); 
		((TextView)findViewById(R.id.tv_title)).setText(title);
	}
	
	/**
	 * Null text is ignored. The application context is used, so no activity is needed to show the
	 * toast.
	 */
	public static void showToast(String text) {
		if (text != null) {
			if (toast!=null) {
				toast.cancel();
			}
			toast = Toast.makeText(ZuTingApp.getInstance(), text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public final boolean isForeground() {
		return resumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The Activity's onTouchEvent only runs for touches that no view consumed, so a tap on
		// empty space hides the keyboard on ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);	
	}
}

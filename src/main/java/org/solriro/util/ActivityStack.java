/*
 * Keeps a process-wide stack of activities in a static field. Callers can find the most recently
 * pushed activity, or finish one and drop its reference. push, finish and topActivity all lock on
 * the class. push creates the stack lazily, so initStack need not be called first.
 */
package org.solriro.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
	private static Stack<Activity> activityStack;
	private static final class SingletonHolder {
		public static final ActivityStack instance = new ActivityStack();
	}
	public static final ActivityStack getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Replaces any existing stack, dropping every reference it held without finishing those
	 * activities.
	 */
	public static void initStack() {
		activityStack = new Stack<Activity>();
	}
	
	public static void clearStack() {
		if (activityStack != null) {
			activityStack.clear();
		}
	}
	
	public static void push(Activity activity) {
		synchronized (ActivityStack.class) {
			if (activityStack == null)
				activityStack = new Stack<Activity>();
			if (activity != null)
				activityStack.push(activity);
		}
	}

	public static void finish(Activity activity) {
		if (activity != null)
			synchronized (ActivityStack.class) {
				activity.finish();
				// The activity is finished even if it was never pushed; in that case the removal
				// is simply skipped.
				if (activityStack != null && !activityStack.empty() && activityStack.contains(activity)) {
					activityStack.remove(activity);
				}
			}
	}
	
	/**
	 * Returns the last pushed activity still on the stack, or null when the stack is missing or
	 * empty.
	 */
	public static Activity topActivity() {
		synchronized (ActivityStack.class) {
			if (activityStack == null || activityStack.empty()) {
				return null;
			} else {
				return activityStack.peek();
			}
		}
	}
	
}

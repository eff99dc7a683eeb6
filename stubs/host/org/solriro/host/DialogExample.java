/*
 * Example of the app's dialogs and title bar, which no screen of the app opens yet, run under
 * Robolectric as Html5PlusHost is. Standard input gives the confirm dialog's arguments as one JSON
 * object on its first line (title, message, left, right, reserve; lcolor and rcolor as "#RRGGBB")
 * and the button to press (left, right or empty) on its second. It plays only the caller's part:
 * it starts the launcher screen as Android does, gives it a content layout and the app's name as
 * its title, shows ConfirmDialogFragment with those arguments through showIn, presses the button,
 * dismisses the dialog, then shows ProgressDialogFragment. What it prints is read off the app's
 * views and what its listeners receive.
 */
package org.solriro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solriro.student.R;
import org.solriro.widget.ConfirmDialogFragment;
import org.solriro.widget.ProgressDialogFragment;
import org.solriro.widget.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogExample {

    public static void main(String[] args) {
        Html5PlusHost.run(DialogExample.class);
    }

    private static String shown(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view.getVisibility() == View.GONE ? "hidden" : "\"" + view.getText() + "\" " + String.format("#%08X", view.getCurrentTextColor());
    }

    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        JSONObject json = new JSONObject(in.readLine());
        String button = in.readLine().trim();
        int buttonId = button.equals("left") ? R.id.left_button : button.equals("right") ? R.id.right_button
                : button.equals("empty") ? R.id.dlg_empty_area_btn : 0;
        if (buttonId == 0) {
            throw new IllegalArgumentException("the button to press is left, right or empty, not " + button);
        }
        Bundle arguments = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.endsWith("color")) {
                arguments.putInt(key, Color.parseColor(json.getString(key)));
            } else {
                arguments.putString(key, json.getString(key));
            }
        }

        Application app = RuntimeEnvironment.getApplication();
        BaseActivity activity = (BaseActivity) Html5PlusHost.launch(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        activity.setContentView(android.R.layout.simple_list_item_1);
        activity.setTitle(R.string.app_name);
        System.out.println("title bar: " + shown(activity.getWindow().getDecorView(), R.id.tv_title));

        ConfirmDialogFragment confirm = (ConfirmDialogFragment) DialogFragment.instantiate(activity, ConfirmDialogFragment.class.getName(), arguments);
        confirm.setListener(new ConfirmDialogFragment.ConfirmClickListener() {
            @Override
            public void onEmptyAreaClick(DialogFragment dialog, String reserve) {
                System.out.println("click listener: onEmptyAreaClick reserve=" + reserve);
            }

            @Override
            public void onLeftClick(DialogFragment dialog, String reserve) {
                System.out.println("click listener: onLeftClick reserve=" + reserve);
            }

            @Override
            public void onRightClick(DialogFragment dialog, String reserve) {
                System.out.println("click listener: onRightClick reserve=" + reserve);
            }
        });
        confirm.setDismissListener(reserve -> System.out.println("dismiss listener: onDismissed reserve=" + reserve));
        confirm.showIn(activity);
        activity.getFragmentManager().executePendingTransactions();
        View root = confirm.getView();
        System.out.println("confirm dialog showing: " + confirm.getDialog().isShowing());
        System.out.println("title: " + shown(root, R.id.tvTitle));
        System.out.println("message: " + shown(root, R.id.tvMessage));
        System.out.println("left button: " + shown(root, R.id.left_button));
        System.out.println("right button: " + shown(root, R.id.right_button));
        System.out.println("pressing " + button);
        root.findViewById(buttonId).performClick();
        confirm.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.showIn(activity);
        activity.getFragmentManager().executePendingTransactions();
        System.out.println("progress dialog showing: " + progress.getDialog().isShowing());
    }
}

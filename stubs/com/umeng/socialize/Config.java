/*
 * Stand-in for the share SDK's global settings: the dialog shown while a share works.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}

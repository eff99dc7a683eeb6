/*
 * Stand-in for the HTML5+ web runtime's plug-in base class: the runtime calls onStart once,
 * then the plug-in's methods by name.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

    public void onStart(Context context, Bundle savedInstanceState, String[] pluginNames) {
    }
}

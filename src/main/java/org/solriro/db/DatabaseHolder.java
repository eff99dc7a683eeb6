package org.solriro.db;

import android.content.Context;

/**
 * Holds the app's one DatabaseHelper, set up by the application at start.
 */
public final class DatabaseHolder {

    /**
     * The instance is created on the first getInstance. JVM class initialization makes that single
     * and thread-safe.
     */
    static final class Holder {
        static final DatabaseHolder instance = new DatabaseHolder();
    }

    public static DatabaseHolder getInstance() {
        return Holder.instance;
    }

    /**
     * Null until init runs. Calling init again replaces the helper.
     */
    private DatabaseHelper helper;

    public void init(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}

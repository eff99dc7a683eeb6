/*
 * Opens the app's SQLite database through ORMLite. The first time the database file is made, it
 * creates the three message tables.
 */
package org.solriro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.solriro.bean.IMMessage;
import org.solriro.bean.XGCustomMessageData;
import org.solriro.bean.XGNotificationData;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String tag = DatabaseHelper.class.getSimpleName();
    
    public DatabaseHelper(Context context) {
        // Sets the database file name and schema version 1. When this number is raised, Android
        // calls onUpgrade instead of onCreate on existing databases.
        super(context, "istudy_guoxueyuan" , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists tolerates tables that already exist. An SQLException is only
            // printed, so a table that failed to be created stays missing while the app keeps
            // running.
            TableUtils.createTableIfNotExists(connectionSource, XGCustomMessageData.class);
            TableUtils.createTableIfNotExists(connectionSource, XGNotificationData.class);
            TableUtils.createTableIfNotExists(connectionSource, IMMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Empty, so a version change leaves the existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
    

}

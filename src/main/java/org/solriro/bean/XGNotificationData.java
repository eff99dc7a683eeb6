/*
 * One row of table `tb_xg_notification`, mapped by ORMLite from the annotated fields and
 * Serializable through plain Java serialization. Values are set through the setters, and the
 * database fills `id`.
 */
package org.solriro.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * <p>Description: 推送通知展示记录的bean
 */
@DatabaseTable(tableName = "tb_xg_notification")
public class XGNotificationData implements Serializable {

    /**
     * The database assigns the id on insert, and ORMLite writes it back into this field.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Each column name is given explicitly, so renaming a Java field leaves the table schema
     * unchanged.
     */
    @DatabaseField(columnName = "msg_id")
    private long msg_id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "notificationActionType")
    private int notificationActionType;

    @DatabaseField(columnName = "activity")
    private String activity;

    /**
     * Kept as text, so any ordering by this column compares strings, not times.
     */
    @DatabaseField(columnName = "update_time")
    private String update_time;

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}

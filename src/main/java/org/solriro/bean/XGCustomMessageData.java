/*
 * Stores one pushed custom message as a row of tb_xg_message. Each row is keyed by a
 * database-generated integer and tagged with the module and group the message belongs to, along
 * with its title, time and uuid.
 */
package org.solriro.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 
 * <p>Description: 推送的自定义消息的bean
 */
@DatabaseTable(tableName = "tb_xg_message")
public class XGCustomMessageData implements Serializable {

	/**
	 * These are values meant for the module field. Nothing in this class checks that module
	 * actually holds one of them.
	 */
	public static final int MODULE_SOCIETY = 1;
	public static final int MODULE_PROPAGATE= 2;
	public static final int MODULE_DISCOVERY = 3;
	public static final int MODULE_WODE= 4;

    /**
     * The database generates this key on insert, and ORMLite writes it back into the object after
     * a create. Until then, a new object holds 0 here.
     */
    @DatabaseField(generatedId = true)
    private int Id;

    /**
     * 模块id
     * 1:社交
     * 2:微传播
     * 3:发现
     * 4:我的
     */
    @DatabaseField(columnName ="module")
    private int module;

    /**
     * 群组id
     */
    @DatabaseField(columnName="grpId")
    private int grpId;

    /**
     * 消息标题
     */
    @DatabaseField(columnName="msgTitle")
    private String msgTitle;

    /**
     * Apart from the generated key, no column in this table declares an index or a NOT NULL
     * constraint.
     */
    @DatabaseField(columnName ="msgTime")
    private long msgTime;

    /**
     * 消息uuid
     */
    @DatabaseField(columnName="uuid")
    private String uuid;

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getGrpId() {
		return grpId;
	}

	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}

/*
 * Maps one chat message to a row of the tb_im_message table through ORMLite and to JSON through
 * the codehaus Jackson mapper that JsonUtils uses. The fields are plain state with accessors. The
 * annotations fix the schema that DatabaseHelper creates. DatabaseHelper builds its tables only in
 * onCreate, so changing a column name, key or nullability here affects only databases created
 * after the change.
 */
package org.solriro.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@DatabaseTable(tableName = "tb_im_message")
@JsonIgnoreProperties(ignoreUnknown = true)
public class IMMessage implements Serializable {

    /**
     * Required and indexed. useGetSet makes ORMLite read and write this column through getUuid and
     * setUuid rather than the field itself, so those accessor names must stay in step with the
     * field name.
     */
    @DatabaseField(canBeNull = false, columnName ="uuid", useGetSet = true, index = true, indexName = "msg_uuid_target_idx")
    private String uuid;

    /**
     * Primary key of the table: ORMLite finds, updates and deletes rows by this value, and two
     * messages with the same value cannot both be stored.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "messageUId")
    private String messageUId;

    @DatabaseField(canBeNull = false, columnName = "messageType")
    private String messageType;

	/**
	 * Indexed under its own index name, separate from uuid. Like uuid and messageType it is NOT
	 * NULL, so storing a message with any of these three null fails with an SQLException.
	 */
	@DatabaseField(index = true, indexName = "msg_uuid_targetm_idx", canBeNull = false, columnName = "targetId")
    private String targetId;

	/**
	 * The defaultValue attributes here and below become column defaults in the created table. They
	 * do not change the starting Java values of a new object, which are 0 or false.
	 */
	@DatabaseField(defaultValue = "0", canBeNull = false, columnName = "conversationType")
	private int conversationType;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "extra")
    private String extra;

    @DatabaseField(columnName = "objectName")
    private String objectName;

    @DatabaseField(defaultValue = "2", columnName = "messageDirection")
	private int messageDirection;

    @DatabaseField(columnName = "messageId")
    private String messageId;

    @DatabaseField(defaultValue = "1", columnName = "receivedStatus")
	private int receivedStatus;

    @DatabaseField(columnName = "receivedTime")
	private long receivedTime;

    @DatabaseField(columnName = "senderUserId")
    private String senderUserId;

	@DatabaseField(defaultValue = "10", columnName = "sentStatus")
	private int sentStatus;

	@DatabaseField(columnName = "sentTime")
	private long sentTime;

	@DatabaseField(defaultValue = "0", columnName = "hasReceivedByOtherClient")
	private boolean hasReceivedByOtherClient;

	@DatabaseField(defaultValue = "0", columnName = "offLineMessage")
	private boolean offLineMessage;

	@DatabaseField(defaultValue = "0", columnName = "readStatus")
	private int readStatus;

    /**
     * ORMLite calls this getter, not the field, when it writes uuid, because of useGetSet.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * ORMLite calls this setter when it fills uuid from a row.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMessageUId() {
        return messageUId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(int messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(int receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    /**
     * Jackson takes the JSON property name from boolean accessors like this one, so renaming it
     * changes the JSON key.
     */
    public boolean isHasReceivedByOtherClient() {
        return hasReceivedByOtherClient;
    }

    public void setHasReceivedByOtherClient(boolean hasReceivedByOtherClient) {
        this.hasReceivedByOtherClient = hasReceivedByOtherClient;
    }

    public boolean isOffLineMessage() {
        return offLineMessage;
    }

    public void setOffLineMessage(boolean offLineMessage) {
        this.offLineMessage = offLineMessage;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}

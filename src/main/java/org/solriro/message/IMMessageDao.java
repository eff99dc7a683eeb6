/*
 * Stores and reads IMMessage rows through an ORMLite Dao taken from the shared DatabaseHolder
 * helper. Every operation calls getDao first, so the table-existence check runs before each query
 * or update. SQL errors are printed, and the method then returns the fallback value its javadoc
 * names. Every method is static except queryRaw, which is reached through the singleton from
 * getInstance.
 */
package org.solriro.message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.solriro.bean.IMMessage;
import org.solriro.db.DatabaseHolder;

/**
 * IMMessage 的数据库执行类，通过getInstance()获取实例。
 */
public final class IMMessageDao {
	
	/**
	 * 静态内部类单例模式。
	 * @return IMMessageDao
	 */
	public static final IMMessageDao getInstance(){
		// The Holder class is initialized on the first call, so the instance is created lazily and
		// the JVM runs that creation once.
		return Holder.instance;
	}
	/**
	 * 获取IMMessage数据库Dao的方法，表不存在时先建表。
	 * @return Dao<IMMessage, Integer>
	 */
	private static Dao<IMMessage, Integer> getDao() throws SQLException {
		// This runs on every call. It creates the table only when the Dao reports it missing, so
		// callers need no separate setup step.
		if(! DatabaseHolder.getInstance().getHelper().getDao(IMMessage.class).isTableExists()){
			TableUtils.createTableIfNotExists(DatabaseHolder.getInstance().getHelper().getConnectionSource(), IMMessage.class);
		}
		return DatabaseHolder.getInstance().getHelper().getDao(IMMessage.class);
	}

	/** IMMessage 根据条件查询接口 */
	/**
	 * 查询所有的IMMessage
	 * @return 出错返回null
	 */
	public static ArrayList<IMMessage> queryAll(){
		ArrayList<IMMessage> arrayList = null;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			arrayList = (ArrayList<IMMessage>)dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * 根据条件查询IMMessage
	 * @return 出错返回null
	 */
	public static ArrayList<IMMessage> queryByFields(Map<String,Object> fields){
		ArrayList<IMMessage> arrayList = null;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			// queryForFieldValues treats each map key as a column name and ANDs together an
			// equality test for every entry.
			arrayList = (ArrayList<IMMessage>)dao.queryForFieldValues(fields);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * 根据条件统计表中的记录数，各条件以 and 连接
	 * @return 符合条件的记录数，出错返回0
	 */
	public static int countByFields(Map<String,Object> fields){
		Dao<IMMessage, Integer> dao;
		int count = 0;
		try {
			dao = getDao();
			QueryBuilder<IMMessage, Integer> queryBuilder = dao.queryBuilder();
			Where<IMMessage, Integer> where = queryBuilder.where();
			// Each entry adds an eq clause, and and() is called only while more entries follow.
			// For example, {a=1, b=x} builds a = "1" AND b = "x". Values are compared in string
			// form because of the +"".
			for(Iterator<Map.Entry<String, Object>> it = fields.entrySet().iterator();it.hasNext();){
				Map.Entry<String, Object> entry = it.next();
				if(it.hasNext()){
					where.eq(entry.getKey(), entry.getValue()+"");
					where.and();
				}else{
					where.eq(entry.getKey(),entry.getValue()+"");
				}
			}
			where.countOf();
			where.prepare();
			// The count is taken from the query builder, which carries the where clause built
			// above. The long result is narrowed to int.
			count = (int) queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	/**
	 * 根据条件删除IMMessage
	 * @return 删除成功返回删除的记录数，出错返回-1
	 */
	public static int deleteByFields(Map<String,Object> fields){
		int code = -1;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			// Matching rows are loaded first and then deleted as entities, so the result is the
			// Dao's count of rows removed.
			ArrayList<IMMessage> arrayList = (ArrayList<IMMessage>)dao.queryForFieldValues(fields);
			code = dao.delete(arrayList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * 删除所有IMMessage
	 * @return 删除的记录数，出错返回-1
	 */
	public static int deleteAll(){
		int code = -1;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			// This reuses queryAll to fetch every row and deletes them as one collection.
			ArrayList<IMMessage> arrayList = queryAll();
			code = dao.delete(arrayList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return code;
	}
	/** IMMessage 数据库基本操作接口 */
	/**
	 * 按照 Bean 设定的属性保存或更新数据
	 * @return 出错返回null
	 */
	public static Dao.CreateOrUpdateStatus save(IMMessage entity){
		Dao.CreateOrUpdateStatus status = null;
		try {
			// createOrUpdate inserts when no row has the entity's id and updates otherwise. The
			// returned status reports which happened and how many rows changed.
			status = getDao().createOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * 直接用 SQL 语句保存或更新（update）数据
	 * @return 出错返回-1
	 */
	public static int executeRaw(String statement){
		int code = -1;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			code = dao.executeRaw(statement);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * 直接用 SQL 语句查询（select）数据
	 * @return 出错返回null
	 */
	public final ArrayList<IMMessage> queryRaw(String query){
		ArrayList<IMMessage> list = null;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			// Each result row is built by hand: column names are paired with their values in a
			// map, then each field is read by its exact column name.
			GenericRawResults<IMMessage> resultInfos = dao.queryRaw(query, new RawRowMapper<IMMessage>() {
				@Override
				public IMMessage mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Map<String, String> map = new HashMap<String, String>();
					for(int i=0; i<columnNames.length; i++){
						map.put(columnNames[i], resultColumns[i]);
					}
					IMMessage imInfo = new IMMessage();
					imInfo.setUuid(map.get("uuid"));
					imInfo.setMessageUId(map.get("messageUId"));
					imInfo.setMessageType(map.get("messageType"));
					imInfo.setTargetId(map.get("targetId"));
					// The query must return non-null conversationType, messageDirection,
					// receivedStatus, receivedTime, sentTime, sentStatus and readStatus columns.
					// Otherwise Integer.valueOf or Long.valueOf throws NumberFormatException,
					// which neither catch below handles.
					imInfo.setConversationType(Integer.valueOf(map.get("conversationType")));
					imInfo.setContent(map.get("content"));
					imInfo.setExtra(map.get("extra"));
					imInfo.setObjectName(map.get("objectName"));
					imInfo.setMessageDirection(Integer.valueOf(map.get("messageDirection")));
					imInfo.setMessageId(map.get("messageId"));
					imInfo.setReceivedStatus(Integer.valueOf(map.get("receivedStatus")));
					imInfo.setReceivedTime(Long.valueOf(map.get("receivedTime")));
					imInfo.setSenderUserId(map.get("senderUserId"));
					imInfo.setSentTime(Long.valueOf(map.get("sentTime")));
					imInfo.setSentStatus(Integer.valueOf(map.get("sentStatus")));
					// Boolean columns are stored as 1 or 0.
					imInfo.setHasReceivedByOtherClient("1".equals(map.get("hasReceivedByOtherClient")));
					// For both flags, any value other than "1", including a missing column, gives
					// false.
					imInfo.setOffLineMessage("1".equals(map.get("offLineMessage")));
					imInfo.setReadStatus(Integer.valueOf(map.get("readStatus")));
					return imInfo;
				}
			});
			list = new ArrayList<IMMessage>();
			try {
				// mapRow runs for each row as this loop reads it.
				for(IMMessage message : resultInfos){
					list.add(message);
				}
			} finally {
				// Closing in finally releases the raw results even when iteration fails. A close
				// failure goes to the IOException catch, and the rows already gathered are still
				// returned.
				resultInfos.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 直接用 SQL 语句删除或更新（update）、修改（alter）数据
	 * @return 出错返回-1
	 */
	public static int updateRaw(String statement){
		int code = -1;
		try {
			Dao<IMMessage, Integer> dao = getDao();
			// The result is the number of rows the Dao reports as changed.
			code = dao.updateRaw(statement);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * Holds the singleton. It is loaded only when getInstance first reads it.
	 */
	static final class Holder{
		static final IMMessageDao instance = new IMMessageDao();
	}
}

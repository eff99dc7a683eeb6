/*
 * Static ORMLite helpers for stored XGCustomMessageData rows, which create the table on access
 * when it is missing. Each helper catches SQLException, prints it, and returns null for queries or
 * -1 for deletes. Callers must check for those values to tell a failure from an empty result.
 */
package org.solriro.xg;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import org.solriro.bean.XGCustomMessageData;
import org.solriro.db.DatabaseHolder;

public final class XGMessageDao {
	/**
	 * The instance holds no state; every method is static and can also be reached through
	 * getInstance().
	 */
	static final class DaoInstanceHolder {
		static final XGMessageDao instance = new XGMessageDao();
	}
	
	public static final XGMessageDao getInstance() {
		return DaoInstanceHolder.instance;
	}
	
	/**
	 * Checks for the table and creates it on every call, so callers need no setup step; the DAO
	 * comes from the shared DatabaseHolder helper.
	 */
	public static Dao<XGCustomMessageData,Integer> getDao() throws SQLException{
		if (!DatabaseHolder.getInstance().getHelper().getDao(XGCustomMessageData.class).isTableExists()) {
			TableUtils.createTableIfNotExists(DatabaseHolder.getInstance().getHelper().getConnectionSource(), XGCustomMessageData.class);
		}
		return DatabaseHolder.getInstance().getHelper().getDao(XGCustomMessageData.class);
	}
	
	public static ArrayList<XGCustomMessageData> queryByFields(Map<String,Object> field_values){
		try {
			return (ArrayList<XGCustomMessageData>) getDao().queryForFieldValues(field_values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int deleteByFields(Map<String,Object> field_values){
		try {
			ArrayList<XGCustomMessageData> list = (ArrayList<XGCustomMessageData>) getDao().queryForFieldValues(field_values);
			// Queries first and then deletes the matched objects; the result is the delete count,
			// for example 0 when nothing matches.
			return getDao().delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static ArrayList<XGCustomMessageData> queryAll(){
		try {
			return (ArrayList<XGCustomMessageData>) getDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int deleteAll(){
		try {
			return getDao().delete(queryAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
}

package com.dortalio.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortalio.dto.FindDynamicCondition;
import com.dortalio.pojo.Dynamic;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的工作动态(dynamic 表)。整条动态以 JSON 存在 info 列，其余列供查询：
 * employeeid 本机登录的员工，doctype 类型码(TypeCode)，status 状态码(StatusCode，"04" 为已删除)，
 * createon 创建时间，fqrid 发起人，zsrid 接收人，isread 已读，isccme 抄送我。
 */
public class DynamicDao {

	private static DataBaseHelper dataBaseHelper;
	private Context context;

	public DynamicDao(Context c) {
		dataBaseHelper = DataBaseHelper.getInstance(c);
		this.context = c;
	}

	/**
	 * 保存服务器下发的动态(按 id 覆盖，状态 "04" 的删除)，并把 modifiedOn(服务器返回的 msg)
	 * 记为该员工下次增量同步的时间 "ModifiedOnDynamic"+员工id。
	 */
	public void saveOrUpdateDynamicList(List<Dynamic> list, String employeeId, String modifiedOn) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (list != null) {
				for (Dynamic d : list) {
					if (d == null || d.getId() == null)
						continue;
					if ("04".equals(d.getStatusCode())) {
						db.execSQL("delete from dynamic where id=?", new Object[] { d.getId() });
					} else {
						db.execSQL("replace into dynamic(id,employeeid,doctype,status,info,createon,fqrid,zsrid,isread,isccme) values(?,?,?,?,?,?,?,?,?,?)",
								new Object[] { d.getId(), employeeId, d.getTypeCode(), d.getStatusCode(),
										GsonUtils.toJson(d), d.getCreatedOn(), d.getEmployeeId(),
										d.getRcvPsnId(), d.getIsRead(), d.getIsCcMe() });
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		} finally {
			db.endTransaction();
		}
		if (modifiedOn != null && !"".equals(modifiedOn)) {
			SharedPreferences pre = context.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
			pre.edit().putString("ModifiedOnDynamic" + employeeId, modifiedOn).commit();
		}
	}

	/**
	 * 分页读取(页码从1起)，按创建时间倒序。docType 为空时不限类型。status 为页签：
	 * "Task" 待办(状态 01)，"YB" 已办(状态 00)，"Send" 我发出的，"Read" 其余收到的；其他值不限。
	 */
	public List<Dynamic> getDynamicList(FindDynamicCondition condition) {
		List<Dynamic> list = new ArrayList<Dynamic>();
		try {
			int pageIndex = Integer.parseInt(condition.getPageIndex()) - 1;
			int pageSize = Integer.parseInt(condition.getPageSize());
			String employeeId = condition.getEmployeeId();
			StringBuffer sql = new StringBuffer("select info from dynamic where employeeid=? and ifnull(status,'')<>'04'");
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(employeeId));
			if (condition.getDocType() != null && !"".equals(condition.getDocType())) {
				sql.append(" and doctype=?");
				args.add(condition.getDocType());
			}
			String status = condition.getStatus();
			if ("Task".equals(status)) {
				sql.append(" and status='01'");
			} else if ("YB".equals(status)) {
				sql.append(" and status='00'");
			} else if ("Send".equals(status)) {
				sql.append(" and fqrid=?");
				args.add(String.valueOf(employeeId));
			} else if ("Read".equals(status)) {
				sql.append(" and ifnull(status,'') not in ('00','01') and ifnull(fqrid,'')<>?");
				args.add(String.valueOf(employeeId));
			}
			sql.append(" order by createon desc limit ? offset ?");
			args.add(String.valueOf(pageSize));
			args.add(String.valueOf(pageIndex * pageSize));
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			while (c.moveToNext()) {
				list.add(GsonUtils.fromJson(c.getString(0), Dynamic.class));
			}
			c.close();
		} catch (Exception e) {
		}
		return list;
	}

	public Dynamic findDynamicById(String id) {
		Dynamic d = null;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select info from dynamic where id=?", new String[] { String.valueOf(id) });
			if (c.moveToNext()) {
				d = GsonUtils.fromJson(c.getString(0), Dynamic.class);
			}
			c.close();
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * 用详情更新已保存的动态；详情里没有的类型码、创建时间等保留原值。
	 */
	public void updateDynamic(Dynamic d) {
		try {
			Dynamic old = findDynamicById(d.getId());
			if (old != null) {
				if (d.getTypeCode() == null)
					d.setTypeCode(old.getTypeCode());
				if (d.getCreatedOn() == null)
					d.setCreatedOn(old.getCreatedOn());
				if (d.getEmployeeId() == null)
					d.setEmployeeId(old.getEmployeeId());
			}
			dataBaseHelper.getWritableDatabase().execSQL(
					"update dynamic set doctype=?,status=?,info=?,createon=?,fqrid=?,zsrid=?,isread=?,isccme=? where id=?",
					new Object[] { d.getTypeCode(), d.getStatusCode(), GsonUtils.toJson(d), d.getCreatedOn(),
							d.getEmployeeId(), d.getRcvPsnId(), d.getIsRead(), d.getIsCcMe(), d.getId() });
		} catch (Exception e) {
		}
	}

	public void deleteDynamic(Dynamic d) {
		try {
			dataBaseHelper.getWritableDatabase().execSQL("delete from dynamic where id=?",
					new Object[] { d.getId() });
		} catch (Exception e) {
		}
	}
}

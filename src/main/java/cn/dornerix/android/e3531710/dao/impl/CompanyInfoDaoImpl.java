/*
 * Stores CompanyInfo in the SQLite table table_company_info through DBHelper and maps the ten bean
 * fields to ten columns. Each method gets the database, runs one insert, delete, query or update
 * keyed on member_pkId, and closes it again. No connection is held between calls.
 */
package cn.dornerix.android.e3531710.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dornerix.android.e3531710.dao.CompanyInfoDao;
import cn.dornerix.android.e3531710.db.DBHelper;
import cn.dornerix.android.e3531710.model.CompanyInfo;

public class CompanyInfoDaoImpl implements CompanyInfoDao {

	private DBHelper dbHelper;

	public CompanyInfoDaoImpl(Context context) {
		dbHelper = new DBHelper(context);
	}

	@Override
	public void addCompanyInfo(CompanyInfo companyInfo) {
		// No existing-row check is made here; CompanyInfoTemplate calls queryByMemberPkId first
		// and uses update when a row is found.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("member_pkId", companyInfo.getMemberPKId());
		values.put("tel400", companyInfo.getTel400());
		values.put("link_tel_phone", companyInfo.getLinkTelphone());
		values.put("link_mobile_phone", companyInfo.getLinkMobilePhone());
		values.put("tencent_weibo", companyInfo.getTencentWeibo());
		values.put("sina_weibo", companyInfo.getSinaWeibo());
		values.put("company_adv", companyInfo.getCompanyAdv());
		values.put("company_add", companyInfo.getCompanyAdd());
		values.put("Company_LocationLongitude", companyInfo.getCompanyLocationLongitude());
		values.put("Company_LocationLatitude", companyInfo.getCompanyLocationLatitude());
		// insert reports failure by returning -1 rather than throwing, and that value is ignored.
		db.insert("table_company_info", null, values);
		db.close();
	}

	@Override
	public void deleteByMemberPkId(String memberPkId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// An id with no matching row deletes nothing.
		db.delete("table_company_info", "member_pkId=?", new String[] { memberPkId });
		db.close();
	}

	@Override
	public CompanyInfo queryByMemberPkId(String memberPkId) {
		CompanyInfo companyInfo = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The order of this array fixes the cursor indexes 0 to 9 that are read below.
			String[] columns = new String[] { "member_pkId", "tel400", "link_tel_phone", "link_mobile_phone", "tencent_weibo", "sina_weibo", "company_adv", "company_add", "Company_LocationLongitude", "Company_LocationLatitude" };
			String selection = "member_pkId=?";
			String[] selectionArgs = new String[] { memberPkId };
			Cursor cursor = db.query("table_company_info", columns, selection, selectionArgs, null, null, null);
			// If several rows share the id, each one overwrites companyInfo, so the last row wins;
			// with no rows the result stays null.
			while (cursor.moveToNext()) {
				companyInfo = new CompanyInfo();
				companyInfo.setMemberPKId(cursor.getString(0));
				companyInfo.setTel400(cursor.getString(1));
				companyInfo.setLinkTelphone(cursor.getString(2));
				companyInfo.setLinkMobilePhone(cursor.getString(3));
				companyInfo.setTencentWeibo(cursor.getString(4));
				companyInfo.setSinaWeibo(cursor.getString(5));
				companyInfo.setCompanyAdv(cursor.getString(6));
				companyInfo.setCompanyAdd(cursor.getString(7));
				companyInfo.setCompanyLocationLongitude(cursor.getString(8));
				companyInfo.setCompanyLocationLatitude(cursor.getString(9));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companyInfo;
	}

	@Override
	public void update(CompanyInfo companyInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("member_pkId", companyInfo.getMemberPKId());
		values.put("tel400", companyInfo.getTel400());
		values.put("link_tel_phone", companyInfo.getLinkTelphone());
		values.put("link_mobile_phone", companyInfo.getLinkMobilePhone());
		values.put("tencent_weibo", companyInfo.getTencentWeibo());
		values.put("sina_weibo", companyInfo.getSinaWeibo());
		values.put("company_adv", companyInfo.getCompanyAdv());
		values.put("company_add", companyInfo.getCompanyAdd());
		values.put("Company_LocationLongitude", companyInfo.getCompanyLocationLongitude());
		values.put("Company_LocationLatitude", companyInfo.getCompanyLocationLatitude());
		// Rewrites every column, member_pkId included with its own value, in rows matching that
		// id; with no match nothing changes.
		db.update("table_company_info", values, "member_pkId=?", new String[] { companyInfo.getMemberPKId() });
		db.close();
	}
}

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
		db.insert("table_company_info", null, values);
		db.close();
	}

	@Override
	public void deleteByMemberPkId(String memberPkId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("table_company_info", "member_pkId=?", new String[] { memberPkId });
		db.close();
	}

	@Override
	public CompanyInfo queryByMemberPkId(String memberPkId) {
		CompanyInfo ipmInfo = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "member_pkId", "tel400", "link_tel_phone", "link_mobile_phone", "tencent_weibo", "sina_weibo", "company_adv", "company_add", "Company_LocationLongitude", "Company_LocationLatitude" };
			String selection = "member_pkId=?";
			String[] selectionArgs = new String[] { memberPkId };
			Cursor cursor = db.query("table_company_info", columns, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				ipmInfo = new CompanyInfo();
				ipmInfo.setMemberPKId(cursor.getString(0));
				ipmInfo.setTel400(cursor.getString(1));
				ipmInfo.setLinkTelphone(cursor.getString(2));
				ipmInfo.setLinkMobilePhone(cursor.getString(3));
				ipmInfo.setTencentWeibo(cursor.getString(4));
				ipmInfo.setSinaWeibo(cursor.getString(5));
				ipmInfo.setCompanyAdv(cursor.getString(6));
				ipmInfo.setCompanyAdd(cursor.getString(7));
				ipmInfo.setCompanyLocationLongitude(cursor.getString(8));
				ipmInfo.setCompanyLocationLatitude(cursor.getString(9));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipmInfo;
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
		db.update("table_company_info", values, "member_pkId=?", new String[] { companyInfo.getMemberPKId() });
		db.close();
	}
}

/*
 * Implements the company-info operations on top of a CompanyInfoDaoImpl built from the Context.
 * The four storage methods delegate straight to it. getCompanyInfo fetches the record over HTTP,
 * parses it with XmlUtil and writes it through to the database. When it saves a record for the
 * first time, it also reports the device id to a second service.
 */
package cn.dornerix.android.e3531710.api.impl;

import android.content.Context;

import cn.dornerix.android.e3531710.api.CompanyInfoOperations;
import cn.dornerix.android.e3531710.dao.CompanyInfoDao;
import cn.dornerix.android.e3531710.dao.impl.CompanyInfoDaoImpl;
import cn.dornerix.android.e3531710.model.CompanyInfo;
import cn.dornerix.android.e3531710.util.MachineInfo;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 公司信息的存取实现，并可从服务器获取公司信息
 */
public class CompanyInfoTemplate implements CompanyInfoOperations {
	
	private CompanyInfoDao companyInfoDao;

	public CompanyInfoTemplate(Context context){
		companyInfoDao = new CompanyInfoDaoImpl(context);
	}

	@Override
	public void saveCompanyInfo(CompanyInfo companyInfoInstance) {
		companyInfoDao.addCompanyInfo(companyInfoInstance);
	}

	@Override
	public void deleteByMemberPkId(String memberPKId) {
		companyInfoDao.deleteByMemberPkId(memberPKId);
	}

	@Override
	public CompanyInfo queryByMemberPkId(String memberPkId) {
		return companyInfoDao.queryByMemberPkId(memberPkId);
	}

	@Override
	public void update(CompanyInfo companyInfoInstance) {
		companyInfoDao.update(companyInfoInstance);
	}

	/**
	 * Returns the parsed server record, or null when the status is not 200, parsing gives nothing,
	 * or an exception occurs. If a row exists for memberPkId the record updates it; otherwise it
	 * is inserted and updateMachineInfo runs.
	 */
	@Override
	public CompanyInfo getCompanyInfo(String memberPkId,Context context) {
		CompanyInfo companyInfo = null;
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL("http://shop.android.vendor.example/Api/GetCompanyInfo.ashx?MemberPKId=3531710");
			urlConn = (HttpURLConnection) url.openConnection();
			// This limits only the connect phase, to 5000 ms.
			urlConn.setConnectTimeout(5000);
			if (urlConn.getResponseCode() == 200) {
				companyInfo = XmlUtil.XmlParser(urlConn.getInputStream());
			}
			// A parsed record without a member PK id is still returned but is not stored.
			if (companyInfo != null && companyInfo.getMemberPKId() != null) {
				CompanyInfo companyInfoDB = queryByMemberPkId(memberPkId);
				if(null != companyInfoDB){
					update(companyInfo);
				}else{
					saveCompanyInfo(companyInfo);
					// 首次保存时向服务器登记本机机器码
					updateMachineInfo(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return companyInfo;
	}

	/**
	 * Returns true when NetworkTool.getContent does not throw and false otherwise; the caller
	 * ignores the result.
	 */
	private boolean updateMachineInfo(Context context) {
		boolean checkFlag = false;
		try {
			String wsUrl = "http://agent.distributor.example/UpdateMachineInfo.do?appCode=1&memberPKID=3531710&machineCode="
					+ MachineInfo.getDeviceId(context);
		    NetworkTool.getContent(wsUrl);
			checkFlag = true;
		} catch (Exception e) {
			
		}
		return checkFlag;
	}



}

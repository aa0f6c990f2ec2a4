/*
 * Posts a mobile-number change for the logged-in user and returns the parsed result code. It sends
 * that user's id and stored password along with the new number set through setStrMobile.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class CommitMobileModifyThread extends NetApiThread {

	//修改手机号
	private String strMobile;
	
	@Override
	protected int getWebService() {
		try {
			setThreadKey("COMMIT_MOBILE_MODIFY_THREAD");
			String strUrl = "http://api.android.vendor.example/Crm/Member/ModifyMemberMobile.ashx";
			// The sign covers only the user id, not the new number or the password. With no
			// logged-in user this call throws and the method returns -99.
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, getmLoginUser().getUserPKId());
			
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("MemberPKId", Constants.MEMBER_PK_ID);
			mapParams.put("Sign", sign);
			mapParams.put("UserPKId", getmLoginUser().getUserPKId());
			mapParams.put("UserPWD", getmLoginUser().getUserPwd());
			mapParams.put("NewMobile", strMobile);
			
			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, mapParams, "utf-8");
			int returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());
			
			conn.disconnect();
			return returnCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -99;
	}

	public String getStrMobile() {
		return strMobile;
	}

	public void setStrMobile(String strMobile) {
		this.strMobile = strMobile;
	}

}

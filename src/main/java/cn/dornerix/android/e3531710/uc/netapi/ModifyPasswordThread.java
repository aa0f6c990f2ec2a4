/*
 * Changes the logged-in user's password by posting the stored old password and the new one.
 * Returns the code parsed from the XML reply, or -99 on any exception.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordThread extends NetApiThread {

	private String userPwd;
	
	@Override
	protected int getWebService() {
		int returnCode;
		
		try {
			setThreadKey("MODIFY_PASSWORD_THREAD");
			String strUrl = "http://api.members.example/Crm/User/ModifyUserPWD.ashx";
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, getmLoginUser().getUserPKId()); 
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("MemberPKId", Constants.MEMBER_PK_ID);
			params.put("Sign", sign);
			params.put("UserPKId", getmLoginUser().getUserPKId());
			// The old password is the one held on the login user; LoginThread stores the typed
			// password on the User it returns.
			params.put("OldUserPWD", getmLoginUser().getUserPwd());
			params.put("NewUserPWD", userPwd);
			
			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, params, "utf-8");
			// The disconnect sits in finally, so a parse failure still closes the connection.
			try {
				returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());// 返回XML是否成功
			} finally {
				conn.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = -99;
		}

		return returnCode;
	}
	
	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

}

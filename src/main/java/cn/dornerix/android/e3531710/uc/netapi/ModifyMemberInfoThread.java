/*
 * Changes one profile field of the logged-in member by posting the field name from vKey and its
 * new value. Returns the code parsed from the XML reply, or -99 on any exception.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ModifyMemberInfoThread extends NetApiThread {

	private String vKey;
	private String newValue;
	
	@Override
	protected int getWebService() {
		int returnCode;
		
		try {
			setThreadKey("MODIFY_MEMBER_INFO_THREAD");
			String strUrl = "http://api.members.example/Crm/Member/ModifyMemberInformation.ashx";
			// The sign covers only the member key and the user id, not the key or the value being
			// changed.
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, getmLoginUser().getUserPKId()); 
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("MemberPKId", Constants.MEMBER_PK_ID);
			params.put("Sign", sign);
			params.put("UserPKId", getmLoginUser().getUserPKId());
			// vKey and newValue must both be set before start, because they are sent exactly as
			// given.
			params.put("Key", vKey);
			params.put("Value", newValue);
			
			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, params, "utf-8");
			returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());// 返回XML是否成功
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = -99;
		}

		return returnCode;
	}

	public String getvKey() {
		return vKey;
	}

	public void setvKey(String vKey) {
		this.vKey = vKey;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	
}

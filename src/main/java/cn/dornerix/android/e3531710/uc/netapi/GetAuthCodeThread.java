/*
 * Requests a verification code for a mobile number in up to two POSTs. The first is an optional
 * check of the number, chosen by flag. The second sends a code generated locally, and runs only
 * when the check returns 0 or is skipped. The generated code is kept as the return object.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GetAuthCodeThread extends NetApiThread {

	//获取验证码
	private String strMobile;
	private int flag;//Flag为0或2时先校验手机号唯一，为1时先校验手机号有效，为9时不校验，直接发送验证码

	@Override
	protected int getWebService() {
		try {
			// Starts at 0 so that flag 9, which skips the check, falls straight through to the
			// send.
			int returnCode = 0;
			setThreadKey("GET_AUTH_CODE_THREAD");
			if (flag != 9) {
				String strUrl = "";
				if (flag == 0 || flag == 2) {
					strUrl = "http://api.android.vendor.example/Crm/User/CheckMobileUnique.ashx";
				}
				if(flag == 1){
					strUrl = "http://api.android.vendor.example/Crm/User/CheckMobileValid.ashx";
				}
				String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, strMobile);
				
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("MemberPKId", Constants.MEMBER_PK_ID);
				mapParams.put("Sign", sign);
				mapParams.put("Mobile", strMobile);

				HttpURLConnection conn = NetworkTool.submitPostData(strUrl, mapParams, "utf-8");
				// The check's connection is released in finally even if parsing its reply throws.
				try {
					returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			}
			// For example, flag 1 with a check result of 3 sends nothing and returns 3. A result
			// of 0 leads to the send, whose code then replaces it.
			if (returnCode == 0) {
				int intAuthCode = CommonUtil.createAuthCode();
				String strUrl = "http://api.android.vendor.example/Crm/User/SendAuthCode.ashx";
				String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, strMobile);
				
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("MemberPKId", Constants.MEMBER_PK_ID);
				mapParams.put("Sign", sign);
				mapParams.put("Mobile", strMobile);
				mapParams.put("AuthCode", String.valueOf(intAuthCode));

				HttpURLConnection conn = NetworkTool.submitPostData(strUrl, mapParams, "utf-8");
				returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());
				
				conn.disconnect();
				
				// Stored whenever the send completes without throwing, whatever code the server
				// returned.
				setReturnObj(intAuthCode);
			}
			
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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}

/*
 * Logs a user in by posting the name and password, parses the XML reply into a User, and, on a
 * successful login, fetches a fuller profile with a second request. User type 2 reads member
 * information and starts a photo download, while type 1 reads employee information. The fuller
 * User becomes the return object that NetApiThread.run passes to the listener, and its return code
 * decides whether run reports success or failure. Any exception yields -99.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.DownLoadImage;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class LoginThread extends NetApiThread {
	
	private String userName;
	private String userPWD;
	
	@Override
	protected int getWebService() {
		int returnCode;
		
		try {
			setThreadKey("LOGIN_THREAD");
			String strUrl = "http://api.members.example/Crm/User/Login.ashx";
			// The login request is signed over the member key with an empty second argument, since
			// no user id is known before login.
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, "");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("MemberPKId", Constants.MEMBER_PK_ID);
			params.put("Sign", sign);
			params.put("UserName", userName);
			params.put("UserPWD", userPWD);

			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, params, "utf-8");
			User returnObj;
			// The finally block disconnects even when parsing throws; the exception then reaches
			// the outer catch and becomes -99.
			try {
				returnObj = XmlUtil.XmlParserLoginUser(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			if (returnObj.getReturnCode() == 0) {
				if (returnObj.getUserType() == 2) {
					String strUrlM = "http://api.members.example/Crm/Member/GetMemberInformation.ashx?MemberPKId=MEMBER_PK_ID&Sign=SIGN&UserPKId=USER_PKID";
					String signM = NetworkTool.getSign(Constants.MEMBER_PK_ID, returnObj.getUserPKId());
					
					HttpURLConnection connM = NetworkTool.getContentStream(strUrlM
							.replaceAll("MEMBER_PK_ID", Constants.MEMBER_PK_ID)
							.replaceAll("SIGN", signM)
							.replaceAll("USER_PKID", returnObj.getUserPKId()));
					
					returnObj = XmlUtil.XmlParserGetMember(connM.getInputStream());
					connM.disconnect();
					// Parsing the detail reply replaces returnObj, so the user type and the typed
					// password are copied onto the new object explicitly.
					returnObj.setUserType(2);
					returnObj.setUserPwd(userPWD);
					// The random query suffix, for example "?i=0.318...", gives each photo request
					// a distinct URL.
					new DownLoadImage(returnObj).execute(returnObj.getPhotoUri() + "?i=" + Math.random());
					setReturnObj(returnObj);
					// Returns the detail reply's code, not the login code, so a failed detail
					// fetch is reported as a failure.
					return returnObj.getReturnCode();
				} else if (returnObj.getUserType() == 1) {
					String strUrlE = "http://api.members.example/Crm/HR/GetEmployeeInformation.ashx?MemberPKId=MEMBER_PK_ID&Sign=SIGN&UserPKId=USER_PKID";
					String signE = NetworkTool.getSign(Constants.MEMBER_PK_ID, returnObj.getUserPKId());
					
					HttpURLConnection connE = NetworkTool.getContentStream(strUrlE
							.replaceAll("MEMBER_PK_ID", Constants.MEMBER_PK_ID)
							.replaceAll("SIGN", signE)
							.replaceAll("USER_PKID", returnObj.getUserPKId()));
					returnObj = XmlUtil.XmlParserGetStaff(connE.getInputStream());
					connE.disconnect();
					returnObj.setUserType(1);
					returnObj.setUserPwd(userPWD);

					setReturnObj(returnObj);
					return returnObj.getReturnCode();
				}
			}
			// Reached on a nonzero login code, or on a zero code with a type other than 1 or 2;
			// the latter returns 0 without setting a return object.
			returnCode = returnObj.getReturnCode();
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = -99;
		}

		return returnCode;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPWD() {
		return userPWD;
	}

	public void setUserPWD(String userPWD) {
		this.userPWD = userPWD;
	}
	
}

/*
 * Uploads a new profile photo for the logged-in member through UploadImage.post, sending the bytes
 * under the field name "Photo". The reply is then parsed as member information. The parsed User
 * becomes the return object, so a success callback receives the updated profile.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.UploadImage;
import cn.dornerix.android.e3531710.util.XmlUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ModifyMemberPhotoThread extends NetApiThread {

	private byte[] btPhoto;
	
	@Override
	protected int getWebService() {
		int returnCode;
		
		try {
			setThreadKey("MODIFY_MEMBER_PHOTO_THREAD");
			String strUrl = "http://api.members.example/Crm/Member/ModifyMemberPhoto.ashx";
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, getmLoginUser().getUserPKId());

			Map<String, String> params = new HashMap<String, String>();
			params.put("MemberPKId", Constants.MEMBER_PK_ID);
			params.put("Sign", sign);
			params.put("UserPKId", getmLoginUser().getUserPKId());
			
			HttpURLConnection conn = UploadImage.post(strUrl, params, "Photo", btPhoto);
			
			User returnObj;
			try {
				// The finally block disconnects even if parsing throws.
				returnObj = XmlUtil.XmlParserGetMember(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			// This is stored before the code is checked, so the object is kept even on a nonzero
			// code, though only onNetApiSuccess passes it on.
			setReturnObj(returnObj);
			returnCode = returnObj.getReturnCode();
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = -99;
		}

		return returnCode;
	}

	public byte[] getBtPhoto() {
		return btPhoto;
	}

	public void setBtPhoto(byte[] btPhoto) {
		this.btPhoto = btPhoto;
	}
	
}

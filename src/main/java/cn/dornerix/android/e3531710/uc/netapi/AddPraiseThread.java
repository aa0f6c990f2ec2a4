/*
 * Posts a praise for one object and returns the result code parsed from the XML reply. The object
 * is named by the type and id set beforehand. No user or device is sent, and the request is signed
 * over type and id only.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class AddPraiseThread extends NetApiThread {

	//增加赞
	private String objectType;
	private String objectId;
	
	@Override
	protected int getWebService() {
		try {
			setThreadKey("ADD_PRAISE_THREAD");
			String strUrl = "http://api.android.vendor.example/Sns/Praise/AddPraise.ashx";
			// The sign input is objectType followed by objectId, so type "2" with id "15" signs
			// the text "215".
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, objectType+objectId);
			
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("MemberPKId", Constants.MEMBER_PK_ID);
			mapParams.put("ObjectType", objectType);
			mapParams.put("ObjectId", objectId);
			mapParams.put("Sign", sign);

			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, mapParams, "utf-8");
			int returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());
			
			conn.disconnect();
			return returnCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// -99 marks a failure on this side.
		return -99;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

}

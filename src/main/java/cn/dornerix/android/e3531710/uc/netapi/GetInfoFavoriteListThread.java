/*
 * Fetches the info favorites of the current user and device with an HTTP GET. The query is built
 * by filling placeholders in a URL template. The parsed list becomes the return object, and its
 * own return code is returned; any exception gives -99.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.uc.InfoFavoriteList;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;

public class GetInfoFavoriteListThread  extends NetApiThread {

	//我的收藏-资讯助手
	private String mpIMEI;
	
	@Override
	protected int getWebService() {
		try {
			setThreadKey("GET_INFO_FAVORITE_LIST_THREAD");
			String strUrl = "http://api.android.vendor.example/Sns/Favorite/GetInfoFavoriteList.ashx?MemberPKId=MEMBER_PK_ID&Sign=SIGN&UserPKId=USER_PKID&MpIMEI=MP_IMEI";
			String strUserPkid = getmLoginUser() == null?"":getmLoginUser().getUserPKId();
			// Signs the user id followed by the IMEI, the same values later placed in the query.
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, strUserPkid + mpIMEI);
			// Each replaceAll scans the whole string, so values substituted earlier are also
			// searched by the later placeholders.
			strUrl= strUrl.replaceAll("MEMBER_PK_ID", Constants.MEMBER_PK_ID);
			strUrl= strUrl.replaceAll("SIGN", sign);
			strUrl= strUrl.replaceAll("USER_PKID", strUserPkid);
			strUrl= strUrl.replaceAll("MP_IMEI", mpIMEI);
			
			HttpURLConnection conn = NetworkTool.getContentStream(strUrl);
			InfoFavoriteList infoFavoriteList = XmlUtil.XmlParserInfoFavoriteList(conn.getInputStream());
			
			conn.disconnect();
			setReturnObj(infoFavoriteList);
			return infoFavoriteList.getReturnCode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -99;
	}

	public String getMpIMEI() {
		return mpIMEI;
	}

	public void setMpIMEI(String mpIMEI) {
		this.mpIMEI = mpIMEI;
	}

}

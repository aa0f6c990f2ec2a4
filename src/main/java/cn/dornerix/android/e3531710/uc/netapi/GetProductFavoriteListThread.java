/*
 * Fetches the product favorites of the current user and device with an HTTP GET, whose query is
 * built by filling placeholders in a URL template. It keeps the parsed list as the return object
 * and returns that list's return code, or -99 if any step throws.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.uc.ProductFavoriteList;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;

public class GetProductFavoriteListThread  extends NetApiThread {

	//我的收藏-智能购物导购信息
	private String mpIMEI;

	@Override
	protected int getWebService() {
		try {
			setThreadKey("GET_PRODUCT_FAVORITE_LIST_THREAD");
			String strUrl = "http://api.android.vendor.example/Sns/Favorite/GetProductFavoriteList.ashx?MemberPKId=MEMBER_PK_ID&Sign=SIGN&UserPKId=USER_PKID&MpIMEI=MP_IMEI";
			// An empty id is used when no user is logged in, which leaves only the IMEI in the
			// signed text.
			String strUserPkid = getmLoginUser() == null?"":getmLoginUser().getUserPKId();
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, strUserPkid + mpIMEI);
			strUrl= strUrl.replaceAll("MEMBER_PK_ID", Constants.MEMBER_PK_ID);
			strUrl= strUrl.replaceAll("SIGN", sign);
			strUrl= strUrl.replaceAll("USER_PKID", strUserPkid);
			strUrl= strUrl.replaceAll("MP_IMEI", mpIMEI);
			
			HttpURLConnection conn = NetworkTool.getContentStream(strUrl);
			ProductFavoriteList productFavoriteList = XmlUtil.XmlParserProductFavoriteList(conn.getInputStream());
			
			conn.disconnect();
			setReturnObj(productFavoriteList);
			return productFavoriteList.getReturnCode();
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

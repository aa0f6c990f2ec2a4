/*
 * Posts a request that deletes one favorite record by its key and returns the result code from the
 * XML reply, or -99 when any step throws. The key is set through setFavoritePKId before
 * getWebService runs.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class DeleteFavoriteThread  extends NetApiThread{
	
	//删除收藏记录
	private String favoritePKId;
	
	@Override
	protected int getWebService() {
		try {
			setThreadKey("DELETE_FAVORITE_THREAD");
			String strUrl = "http://api.android.vendor.example/Sns/Favorite/DeleteFavorite.ashx";
			// Only the favorite key is signed, and no user id is sent, so the request names the
			// record by its key alone.
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, favoritePKId);
			
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("MemberPKId", Constants.MEMBER_PK_ID);
			mapParams.put("FavoritePKId", favoritePKId);
			mapParams.put("Sign", sign);

			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, mapParams, "utf-8");
			int returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());
			
			conn.disconnect();
			return returnCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -99;
	}

	public String getFavoritePKId() {
		return favoritePKId;
	}

	public void setFavoritePKId(String favoritePKId) {
		this.favoritePKId = favoritePKId;
	}

}

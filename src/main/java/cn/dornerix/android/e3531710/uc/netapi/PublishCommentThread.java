/*
 * Posts a comment on an object, signed over all the comment fields. A logged-in user is optional,
 * and anonymous comments send an empty publisher id and nickname. Returns the reply's code, or -99
 * on any exception; no return object is set.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PublishCommentThread extends NetApiThread {

	private String objectType;
	private String objectId;
	private String mpIMEI;
	private String commentContent;
	private String publisherIpAddress;

	@Override
	protected int getWebService() {
		int returnCode;

		try {
			setThreadKey("PUBLISH_COMMENT_THREAD");
			String strUrl = "http://api.members.example/Sns/Comment/PublishComment.ashx";
			String publisherUserPKId = "";
			String publisherNickName = "";
			// With no login user, the publisher fields stay empty strings rather than null, so
			// they add nothing to the signed text.
			if (getmLoginUser() != null) {
				publisherUserPKId = getmLoginUser().getUserPKId();
				publisherNickName = getmLoginUser().getNickName();
			}
			// The signed text joins the fields in this fixed order. For type "1", id "42", content
			// "hi", an anonymous publisher, IMEI "A" and IP "B", it is "142hiAB". An unset field
			// appears in the text as "null".
			String sign = NetworkTool.getSign(Constants.MEMBER_PK_ID, objectType
					+ objectId + commentContent + publisherUserPKId + publisherNickName
					+ mpIMEI + publisherIpAddress);

			// A HashMap keeps no insertion order, so the order of these puts has no effect; only
			// the concatenation above fixes the signed order.
			Map<String, String> params = new HashMap<String, String>();
			params.put("MemberPKId", Constants.MEMBER_PK_ID);
			params.put("ObjectType", objectType);
			params.put("ObjectId", objectId);
			params.put("CommentContent", commentContent);
			params.put("PublisherUserPKId", publisherUserPKId);
			params.put("PublisherNickName", publisherNickName);
			params.put("PublisherMpIMEI", mpIMEI);
			params.put("PublisherIpAddress", publisherIpAddress);
			params.put("Sign", sign);

			HttpURLConnection conn = NetworkTool.submitPostData(strUrl, params, "utf-8");
			returnCode = XmlUtil.XmlParserReturnCode(conn.getInputStream());// 返回XML是否成功
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = -99;
		}

		return returnCode;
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

	public String getMpIMEI() {
		return mpIMEI;
	}

	public void setMpIMEI(String mpIMEI) {
		this.mpIMEI = mpIMEI;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getPublisherIpAddress() {
		return publisherIpAddress;
	}

	public void setPublisherIpAddress(String publisherIpAddress) {
		this.publisherIpAddress = publisherIpAddress;
	}

}

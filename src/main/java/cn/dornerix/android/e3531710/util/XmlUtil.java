/*
 * Turns the server's XML replies into app objects. The private parse walks the document once with
 * a pull parser and puts each element's text into a flat map keyed by tag name. Fields inside each
 * Favorite element go into a map of their own. returnCode reads ReturnCode from the top map. The
 * public methods pick fields from that map: company info only on code 0, users always with their
 * code, and favourite lists with one entry per Favorite.
 */
package cn.dornerix.android.e3531710.util;

import android.util.Xml;

import cn.dornerix.android.e3531710.model.CompanyInfo;
import cn.dornerix.android.e3531710.uc.InfoFavoriteList;
import cn.dornerix.android.e3531710.uc.ProductFavorite;
import cn.dornerix.android.e3531710.uc.ProductFavoriteList;
import cn.dornerix.ebdoor.w.uc.bean.User;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回XML的解析: <Result>下每个字段一个子元素, 收藏列表每条一个<Favorite>
 */
public class XmlUtil {

	/**
	 * 解析<Result>的字段, 每个<Favorite>的字段依次加入favorites
	 */
	private static Map<String, String> parse(InputStream is, List<Map<String, String>> favorites) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		// current is where the next field goes: the top map outside a Favorite, the item's own map
		// inside one.
		Map<String, String> current = result;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Each Favorite gets a fresh map. When favorites is null its fields are dropped
				// but still kept out of the top map.
				if ("Favorite".equals(name)) {
					current = new HashMap<String, String>();
					if (favorites != null) {
						favorites.add(current);
					}
				} else if (!"Result".equals(name)) {
					// nextText reads a text-only element and stops on its end tag, so a field
					// nested in any tag other than Result or Favorite makes it throw. A repeated
					// tag keeps its last value.
					current.put(name, parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG && "Favorite".equals(parser.getName())) {
				// Back to the top map, so fields after a Favorite belong to the result again.
				current = result;
			}
			event = parser.next();
		}
		// The stream is closed here after a full parse.
		is.close();
		return result;
	}

	private static int returnCode(Map<String, String> result) {
		String code = result.get("ReturnCode");
		// A missing code counts as -99, which showFailInfoDialog shows as a system error. A
		// non-numeric code throws NumberFormatException.
		return code == null ? -99 : Integer.parseInt(code.trim());
	}

	/**
	 * 公司信息
	 */
	public static CompanyInfo XmlParser(InputStream is) throws Exception {
		Map<String, String> result = parse(is, null);
		// Any non-zero code, a missing one included, gives null rather than partial info.
		if (returnCode(result) != 0) {
			return null;
		}
		CompanyInfo companyInfo = new CompanyInfo();
		// Fields absent from the reply are set as null.
		companyInfo.setMemberPKId(result.get("MemberPKId"));
		companyInfo.setTel400(result.get("Tel400"));
		companyInfo.setLinkTelphone(result.get("LinkTelphone"));
		companyInfo.setLinkMobilePhone(result.get("LinkMobilePhone"));
		companyInfo.setTencentWeibo(result.get("TencentWeibo"));
		companyInfo.setSinaWeibo(result.get("SinaWeibo"));
		companyInfo.setCompanyAdv(result.get("CompanyAdv"));
		companyInfo.setCompanyAdd(result.get("CompanyAdd"));
		companyInfo.setCompanyLocationLongitude(result.get("CompanyLocationLongitude"));
		companyInfo.setCompanyLocationLatitude(result.get("CompanyLocationLatitude"));
		return companyInfo;
	}

	/**
	 * 只取返回码
	 */
	public static int XmlParserReturnCode(InputStream is) throws Exception {
		return returnCode(parse(is, null));
	}

	private static User parseUser(InputStream is) throws Exception {
		Map<String, String> result = parse(is, null);
		User user = new User();
		// Unlike XmlParser, the user comes back even on failure, carrying the code for the caller
		// to check.
		user.setReturnCode(returnCode(result));
		user.setUserPKId(result.get("UserPKId"));
		user.setUserName(result.get("UserName"));
		user.setNickName(result.get("NickName"));
		user.setMobile(result.get("Mobile"));
		user.setPhotoUri(result.get("PhotoUri"));
		// UserType is parsed only when present and otherwise stays 0; " 2 " is trimmed to 2.
		if (result.get("UserType") != null) {
			user.setUserType(Integer.parseInt(result.get("UserType").trim()));
		}
		return user;
	}

	/**
	 * The four public user parsers all go through parseUser and read the same fields.
	 */
	public static User XmlParserLoginUser(InputStream is) throws Exception {
		return parseUser(is);
	}

	public static User XmlParserGetMember(InputStream is) throws Exception {
		return parseUser(is);
	}

	public static User XmlParserGetStaff(InputStream is) throws Exception {
		return parseUser(is);
	}

	public static User XmlParserRegisterMember(InputStream is) throws Exception {
		return parseUser(is);
	}

	/**
	 * T lets each public method return its own list type; both fill getFavorites with
	 * ProductFavorite items in document order.
	 */
	private static <T extends InfoFavoriteList> T parseFavorites(InputStream is, T list) throws Exception {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// The code is stored even when it is non-zero, and the items are added anyway.
		list.setReturnCode(returnCode(parse(is, items)));
		for (Map<String, String> item : items) {
			ProductFavorite favorite = new ProductFavorite();
			favorite.setFavoritePKId(item.get("FavoritePKId"));
			favorite.setObjectType(item.get("ObjectType"));
			favorite.setObjectId(item.get("ObjectId"));
			list.getFavorites().add(favorite);
		}
		return list;
	}

	public static InfoFavoriteList XmlParserInfoFavoriteList(InputStream is) throws Exception {
		return parseFavorites(is, new InfoFavoriteList());
	}

	public static ProductFavoriteList XmlParserProductFavoriteList(InputStream is) throws Exception {
		return parseFavorites(is, new ProductFavoriteList());
	}
}

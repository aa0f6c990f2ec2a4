/*
 * Pairs a return code with a favorites list. The list starts empty, and the getter returns that
 * same list, so callers fill it in place.
 */
package cn.dornerix.android.e3531710.uc;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏-资讯列表(返回码及收藏记录)
 */
public class InfoFavoriteList {
	private int returnCode;
	private List<ProductFavorite> favorites = new ArrayList<ProductFavorite>();

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public List<ProductFavorite> getFavorites() {
		return favorites;
	}
}

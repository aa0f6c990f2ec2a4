/*
 * One favorite record. UCActivity uses favoritePKId to delete it and shows objectType and
 * objectId, joined by a space, as its row text.
 */
package cn.dornerix.android.e3531710.uc;

/**
 * 一条收藏记录
 */
public class ProductFavorite {
	private String favoritePKId;
	private String objectType;
	private String objectId;

	public String getFavoritePKId() {
		return favoritePKId;
	}

	public void setFavoritePKId(String favoritePKId) {
		this.favoritePKId = favoritePKId;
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

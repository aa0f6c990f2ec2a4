/*
 * Declares storage operations for product favorite records: add, delete by id, update, and a
 * single-record query.
 */
package cn.dornerix.android.e3531710.uc.dao;

import cn.dornerix.android.e3531710.uc.ProductFavorite;

public interface ProductFavorityInfoDao {
	
	public void addFavorityInfo(ProductFavorite productFavorite);
	
	public void delete(String infoPkid);
	
	public void update(ProductFavorite productFavorite);
	
	public ProductFavorite queryAll();	
	
}

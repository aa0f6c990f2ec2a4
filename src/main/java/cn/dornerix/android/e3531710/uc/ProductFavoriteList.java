package cn.dornerix.android.e3531710.uc;

/**
 * 我的收藏-产品列表(返回码及收藏记录)
 */
public class ProductFavoriteList extends InfoFavoriteList {
}

package cn.dornerix.android.e3531710.api;

import android.content.Context;

import cn.dornerix.android.e3531710.model.CompanyInfo;

/**
 * 公司信息的操作接口(增、删、改、查)
 */
public interface CompanyInfoOperations {

	/**
	 * 向数据库插入公司信息
	 */
	public void saveCompanyInfo(CompanyInfo companyInfoInstance);

	/**
	 * 根据PK ID删除相应的公司信息
	 */
	public void deleteByMemberPkId(String memberPKId);

	/**
	 * 根据PK ID查询对应的公司信息
	 * @param memberPkId
	 * @return CompanyInfo
	 */
	public CompanyInfo queryByMemberPkId(String memberPkId);

	/**更新指定的公司信息*/
	public void update(CompanyInfo companyInfoInstance);

	/**
	 * 查询公司信息
	 */
	public CompanyInfo getCompanyInfo(String memberPKId,Context context);

}

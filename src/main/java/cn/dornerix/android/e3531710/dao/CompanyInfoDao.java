/*
 * Storage contract for CompanyInfo rows keyed by member PK id, implemented by CompanyInfoDaoImpl.
 */
package cn.dornerix.android.e3531710.dao;

import cn.dornerix.android.e3531710.model.CompanyInfo;

public interface CompanyInfoDao {

	public void addCompanyInfo(CompanyInfo companyInfo);

	public void deleteByMemberPkId(String memberPkId);

	public CompanyInfo queryByMemberPkId(String memberPkId);

	public void update(CompanyInfo companyInfo);
}

/*
 * Process-wide state. onCreate stores the single instance for getInstance, which returns null
 * until then. The instance holds the logged-in user, an isGoHome flag and one LocationClient that
 * is made on first request.
 */
package com.way.app;

import cn.dornerix.ebdoor.w.uc.bean.User;

import com.baidu.location.LocationClient;

/**
 * 应用全局: 登录用户, 返回首页标志, 定位客户端
 */
public class Application extends android.app.Application {
	private static Application mApplication;
	private User mLoginUser;
	private LocationClient mLocationClient;
	public boolean isGoHome = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	public static Application getInstance() {
		return mApplication;
	}

	public User getmLoginUser() {
		return mLoginUser;
	}

	public void setmLoginUser(User mLoginUser) {
		this.mLoginUser = mLoginUser;
	}

	/**
	 * synchronized so that concurrent first calls still make only one client. The client is built
	 * on the application context rather than on an activity's.
	 */
	public synchronized LocationClient getLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
		}
		return mLocationClient;
	}
}

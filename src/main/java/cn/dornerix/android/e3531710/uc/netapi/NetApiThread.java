/*
 * Base worker thread for the API calls. run notifies the start, calls the subclass's
 * getWebService, then reports success with the thread key and return object when the code is 0, or
 * failure with the code otherwise. All three callbacks run on this worker thread, not the
 * caller's.
 */
package cn.dornerix.android.e3531710.uc.netapi;

import cn.dornerix.ebdoor.w.uc.bean.User;

public class NetApiThread extends Thread {

	private User mLoginUser;
	private Object returnObj;
	private NetApiThreadListener tListener;
	private String threadKey;
	
	@Override
	public void run() {
		super.run();
		// The listener must be set before start, because a null listener throws here.
		tListener.onNetApiStart();
		int returnCode = getWebService();
		if (0 == returnCode) {
			tListener.onNetApiSuccess(threadKey, returnObj);
		}else{
			tListener.onNetApiFail(threadKey, returnCode);
		}
	}
	
	/**
	 * Subclasses override this; the base version returns 0, which run reports as a success.
	 */
	protected int getWebService() {
		return 0;
	}
	
	public interface NetApiThreadListener {  
		public void onNetApiStart();
	    public void onNetApiSuccess(String key, Object obj);
	    public void onNetApiFail(String key, int returnCode);
	}
	
	public NetApiThreadListener gettListener() {
		return tListener;
	}

	public void settListener(NetApiThreadListener tListener) {
		this.tListener = tListener;
	}

	public User getmLoginUser() {
		return mLoginUser;
	}

	public void setmLoginUser(User mLoginUser) {
		this.mLoginUser = mLoginUser;
	}
	
	public Object getReturnObj() {
		return returnObj;
	}

	public void setReturnObj(Object returnObj) {
		this.returnObj = returnObj;
	}
	
	public String getThreadKey() {
		return threadKey;
	}

	public void setThreadKey(String threadKey) {
		this.threadKey = threadKey;
	}
}

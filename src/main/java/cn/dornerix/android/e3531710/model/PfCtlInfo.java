/*
 * Holds several int function flags and an expired flag. Only basicFunc and expired have getters,
 * so the other five values can be set but not read through this class.
 */
package cn.dornerix.android.e3531710.model;

/**
 * 平台功能控制信息(服务是否到期等)
 */
public class PfCtlInfo {
	private int basicFunc;
	private int freeFunc;
	private int payFunc;
	private int ucFunc;
	private int voipFunc;
	private int attenceFunc;
	/**
	 * Stays false until setExpired is called.
	 */
	private boolean expired;

	public int getBasicFunc() {
		return basicFunc;
	}

	public void setBasicFunc(int basicFunc) {
		this.basicFunc = basicFunc;
	}

	public void setFreeFunc(int freeFunc) {
		this.freeFunc = freeFunc;
	}

	public void setPayFunc(int payFunc) {
		this.payFunc = payFunc;
	}

	public void setUcFunc(int ucFunc) {
		this.ucFunc = ucFunc;
	}

	public void setVoipFunc(int voipFunc) {
		this.voipFunc = voipFunc;
	}

	public void setAttenceFunc(int attenceFunc) {
		this.attenceFunc = attenceFunc;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}
}

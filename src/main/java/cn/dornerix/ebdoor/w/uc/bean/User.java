/*
 * Holds one user's data as parsed from the server, plus a downloaded photo bitmap. Each field has
 * a plain getter and setter with no checks.
 */
package cn.dornerix.ebdoor.w.uc.bean;

import android.graphics.Bitmap;

/**
 * 用户(会员或员工)信息
 */
public class User {
	/**
	 * Server result code set by XmlUtil; 0 is what its company parser treats as success.
	 */
	private int returnCode;
	private String userPKId;
	private String userName;
	/**
	 * XmlUtil's parsers do not fill this field.
	 */
	private String userPwd;
	private String nickName;
	private String mobile;
	/**
	 * Set from the PhotoUri field of the reply. photo below is set by DownLoadImage when a
	 * download succeeds and otherwise stays null.
	 */
	private String photoUri;
	private Bitmap photo;
	// 1: 员工, 2: 会员
	private int userType;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getUserPKId() {
		return userPKId;
	}

	public void setUserPKId(String userPKId) {
		this.userPKId = userPKId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}

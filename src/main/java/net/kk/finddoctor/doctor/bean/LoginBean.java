/*
 * The login reply that BaseApplication parses for loginState and data.
 */
package net.kk.finddoctor.doctor.bean;

public class LoginBean extends BaseItem {
	public class UserInfo {
		public CommonTokenBean token;
		public UserInfoBean userinfo;
	}

	public int loginState;
	public UserInfo data;

}

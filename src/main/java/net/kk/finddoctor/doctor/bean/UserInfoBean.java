/*
 * The logged-in user's profile; BaseApplication reads mobile and status from it when restoring a
 * saved login, and toString prints all eight fields.
 */
package net.kk.finddoctor.doctor.bean;

public class UserInfoBean{
	public long id;
	public String mobile;
	public int status;
	public String username;
	public String avatar;
	public String hospitalname;
	public String deptname;
	public String title;
	@Override
	public String toString() {
		return "UserInfoBean [id=" + id + ", mobile=" + mobile + ", status="
				+ status + ", username=" + username + ", avatar=" + avatar
				+ ", hospitalname=" + hospitalname + ", deptname=" + deptname
				+ ", title=" + title + "]";
	}
}

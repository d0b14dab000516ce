/*
 * A pair of access and refresh tokens with an expiry value, nested in login data.
 */
package net.kk.finddoctor.doctor.bean;

public class CommonTokenBean {
	public String accesstoken;
	public String refreshtoken;
	public int expiredin;

}

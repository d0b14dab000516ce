/*
 * The common reply fields (code, message, server time) that other reply beans extend.
 */
package net.kk.finddoctor.doctor.bean;

public class BaseItem {
	public int code;
	public String message;
	public long servertime;
}

/*
 * Holds a server reply's code, message and server time, parsed from JSON.
 */
package net.kk.finddoctor.doctor.bean;

public class ApprovalBean {
	public int code;
	public String message;
	public long servertime;
}

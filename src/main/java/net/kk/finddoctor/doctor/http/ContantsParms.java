/*
 * Holds one string key and two integer codes as shared static constants.
 */
package net.kk.finddoctor.doctor.http;

public class ContantsParms {
	public static final String secret_key="YOUR_SECRET_KEY";
	public static final int TOKEN_INVALID=10001;
	public static final int TOKEN_OVERDUE=10002;
}

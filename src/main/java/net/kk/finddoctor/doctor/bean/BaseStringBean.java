/*
 * A server reply whose data payload is a single plain string.
 */
package net.kk.finddoctor.doctor.bean;

public class BaseStringBean extends BaseItem{
	public String data;
}

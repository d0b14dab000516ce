/*
 * One order row for OrderListAdapter; its status picks the row's controls, and its id is reported
 * on taps.
 */
package net.kk.finddoctor.doctor.bean;

public class OrderBean {
	public long id;
	public String doctorname;
	public String username;
	public String deptname;
	public String mobile;
	public String hospitalname;
	public int status;
	public String statusdescription;
	public String visittime;
	public int cancelreason;
	public String visitdate;
	public int star;
}

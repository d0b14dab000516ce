/*
 * Content for a share action: a title, summary, image url and link.
 */
package net.kk.finddoctor.doctor.bean;

public class ShareBean {
	public String title;
	public String summary;
	public String imgurl;
	public String href;
}

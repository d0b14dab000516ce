/*
 * The reply to a profile edit, carrying a url and a path in data.
 */
package net.kk.finddoctor.doctor.bean;

public class EditPersonInfoBean extends BaseItem{
	public class Data{
		public String url;
		public String path;
	}
	public Data data;
}

/*
 * The reply to an image upload, carrying the stored image's url and path.
 */
package net.kk.finddoctor.doctor.bean;

public class UpDataImageBean extends BaseItem{
	public class Data{
		public String url;
		public String path;
	}
	public Data data;
}

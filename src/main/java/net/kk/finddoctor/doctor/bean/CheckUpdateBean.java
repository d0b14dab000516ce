/*
 * An update-check reply: whether to upgrade, plus a description, download url and version.
 */
package net.kk.finddoctor.doctor.bean;

public class CheckUpdateBean extends BaseItem{
	
	public Data data;
	public class Data{
		public boolean isupgrade;
		public String description;
		public String url;
		public String version;
	}
}

/*
 * A paged order-list reply: datalist holds the orders, alongside current and total counts and
 * topcount.
 */
package net.kk.finddoctor.doctor.bean;

import java.util.List;

public class OrderListBean extends BaseItem{
	public class Data{
		public Orders orders;
		public int topcount;
	}
	public class Orders{
		public List<OrderBean> datalist;
		public int currentcount;
		public int totalcount;
	}
	public Data data;
}

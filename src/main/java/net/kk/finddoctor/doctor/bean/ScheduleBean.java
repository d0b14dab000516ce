/*
 * A schedule reply: a list of days, each holding time slots that sort by numeric id.
 */
package net.kk.finddoctor.doctor.bean;

import java.util.ArrayList;

public class ScheduleBean extends BaseItem {
	public class ScheduleTime implements Comparable<ScheduleTime>{
		public int checked;
		public String id;
		public String text;
		@Override
		public String toString() {
			return "ScheduleTime [checked=" + checked + ", id=" + id
					+ ", text=" + text + "]";
		}

		/**
		 * Both ids are parsed as integers, so "2" sorts before "10", and a non-numeric id throws
		 * NumberFormatException.
		 */
		@Override
		public int compareTo(ScheduleTime another) {
			// 按id升序
			return (Integer.parseInt(id) - Integer.parseInt(another.id));
		}
	}

	public class ScheduleDay {
		public int isempty;
		public String date;
		public String dayofweek;
		public ArrayList<ScheduleTime> list;
	}

	public ArrayList<ScheduleDay> data;
}

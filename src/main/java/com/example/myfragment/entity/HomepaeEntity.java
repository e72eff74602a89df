/*
 * Mutable record of eight public String fields, each null until assigned.
 */
package com.example.myfragment.entity;

public class HomepaeEntity {
	public String id;
	public String type;
	public String title;
	public String imgurl;
	public String t_id;
	public String weburl;
	public String tzweb;
	public String tztype;
	/**
	 * Shows only type and t_id, e.g. type "1" and t_id "5" give "HomepaeEntity [type=1, t_id=5]";
	 * null fields print as "null".
	 */
	@Override
	public String toString() {
		return "HomepaeEntity [type=" + type + ", t_id=" + t_id + "]";
	}

}

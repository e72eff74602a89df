/*
 * Serializable record of seven public Strings plus an ischecked flag that starts false; it is the
 * element type stored in YouHui's list.
 */
package com.example.myfragment.entity;

import java.io.Serializable;

public class YouhuiquanListEntity implements Serializable{

	/**优惠券列表
	 * 
	 */
	private static final long serialVersionUID = 5253220522628742095L;
	public String name;
	public String id;
	public String use;
	public String date;
	public String money;
	public String type;
	public String canuse;
	public boolean ischecked;
}

/*
 * Mutable record of four public Strings: id, time, ordernum and money.
 */
package com.example.myfragment.entity;

public class XiaoFeiJLInfo {
	public String id;
	public String time;
	public String ordernum;
	public String money;
}

/*
 * Mutable record of five public String fields, each null until assigned.
 */
package com.example.myfragment.entity;

public class YouHuiHDEntity {
	public String id;
	public String pic;
	public String type;
	public String t_id;
	public String weburl;
}

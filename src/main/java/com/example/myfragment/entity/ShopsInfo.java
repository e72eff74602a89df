/*
 * Mutable record of five public String fields; ZhuanTiHuoDongInfo holds lists of these.
 */
package com.example.myfragment.entity;

public class ShopsInfo {
	public String picurl;
	public String money;
	public String name1;
	public String name;
	public String id;
}

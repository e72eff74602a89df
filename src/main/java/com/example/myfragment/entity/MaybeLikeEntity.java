/*
 * Mutable record of shopid, picurl, name and price, all kept as Strings.
 */
package com.example.myfragment.entity;

/** Entity
 * @intro 猜你喜欢
 */
public class MaybeLikeEntity {

	public String shopid;
	public String picurl;
	public String name;
	public String price;
}

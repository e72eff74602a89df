/*
 * Data for one saved product row: shopid, shopname, shopjj, prive and picurl behind getters and
 * setters. It also has a public isSelcet flag that starts false and is toggled directly.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 收藏的商品
 */
public class ShopsEntity {

	private String shopid;
	private String shopname;
	private String shopjj;
	private String prive;
	/**
	 * Relative path; MyCollectionAdapter puts NetInterface.imghead in front.
	 */
	private String picurl;
	/** 是否勾选（批量删除） */
	public boolean isSelcet;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopjj() {
		return shopjj;
	}

	public void setShopjj(String shopjj) {
		this.shopjj = shopjj;
	}

	public String getPrive() {
		return prive;
	}

	public void setPrive(String prive) {
		this.prive = prive;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

}

/*
 * Holds one product's detail data: message, shopname, shopjj, weburl, price, vipprice, shopnum and
 * the two share fields. Most fields are private with plain getters and setters. fenxiang and
 * fenxiang1 are public and have no accessors, so callers read and write them directly. All values
 * are strings with no checks or conversion, and unset ones stay null.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 商品详情
 */
public class ShangPinInfoEntity {

	private String message;
	private String shopname;
	private String shopjj;
	/** 图文详情页，NetInterface.imghead2 加在前面 */
	private String weburl;
	private String price;
	private String vipprice;
	/** 商品编号 */
	private String shopnum;
	public String fenxiang;
	/** 分享的目标地址 */
	public String fenxiang1;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVipprice() {
		return vipprice;
	}

	public void setVipprice(String vipprice) {
		this.vipprice = vipprice;
	}

	public String getShopnum() {
		return shopnum;
	}

	public void setShopnum(String shopnum) {
		this.shopnum = shopnum;
	}

}

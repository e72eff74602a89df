/*
 * Mutable record of seven public String fields and an isdefault flag that starts false.
 */
package com.example.myfragment.entity;

public class AddressListEntity {
	public String id;
	public String username;
	public String telphone;
	public String province;
	public String city;
	public String area;
	public String address_xx;
	public boolean isdefault;
}

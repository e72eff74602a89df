/*
 * Mutable record of four public String fields, each null until assigned.
 */
package com.example.myfragment.entity;

public class ChongZhiJLInfo {
	public String id;
	public String time;
	public String state;
	public String money;
}

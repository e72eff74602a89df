/*
 * Child entry of a ScreenParentInfo list: id, title and state as Strings.
 */
package com.example.myfragment.entity;

public class ScreenChildInfo {
	public String id;
	public String title;
	public String state;
}

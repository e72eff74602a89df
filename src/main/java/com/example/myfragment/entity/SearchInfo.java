/*
 * Mutable pair of a String name and an int id, which defaults to 0.
 */
package com.example.myfragment.entity;

public class SearchInfo {
	public String name;
	public int id;
}

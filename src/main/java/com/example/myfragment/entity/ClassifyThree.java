package com.example.myfragment.entity;

/**
 * Leaf of the ClassifyEntity tree: an id, a title and an isselected flag.
 */
public class ClassifyThree {
	public String id;
	public String title;
	public boolean isselected;
}

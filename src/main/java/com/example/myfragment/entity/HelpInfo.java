/*
 * Mutable record of three public Strings: id, title and content.
 */
package com.example.myfragment.entity;

public class HelpInfo {
	public String id;
	public String title;
	public String content;
}

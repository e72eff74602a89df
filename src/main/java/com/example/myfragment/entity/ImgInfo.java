/*
 * Mutable record pairing an imgurl String with an id String.
 */
package com.example.myfragment.entity;

public class ImgInfo {
	public String imgurl;
	public String id;
}

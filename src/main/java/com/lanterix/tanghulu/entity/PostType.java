/*
 * Integer codes for the four post kinds, each labelled in its Javadoc.
 */
package com.lanterix.tanghulu.entity;

public class PostType {

	/**
	 * 产品帖
	 */
	public final static int PRODUCT = 1;
	/**
	 * 团队帖
	 */
	public final static int TEAM = 2;
	/**
	 * 公会帖
	 */
	public final static int UNION = 3;
	/**
	 * 前言帖
	 */
	public final static int FRONT = 4;
}

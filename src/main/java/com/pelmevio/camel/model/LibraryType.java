/*
 * Plain data holder pairing a category name with book and user totals.
 */
package com.pelmevio.camel.model;

public class LibraryType {
	public String name;
	public int booktotal;//书的数量
	public int usertotal;//用户数量
}

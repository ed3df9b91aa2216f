/*
 * Plain data holder for one library book, with its want-to-read and favorite counts.
 */
package com.pelmevio.camel.model;

import java.util.List;

public class LibraryDetail {
	public int no;
	public String id;
	public String name;
	public String cover;//图片url
	public String author;//作者
	public List<String> tags;//标签
	public int postcnt;//想读数
	public int favscnt;//收藏数
}

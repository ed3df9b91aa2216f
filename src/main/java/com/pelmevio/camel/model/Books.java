/*
 * Plain data holder for one book: identity, cover, author, tags and two counts.
 */
package com.pelmevio.camel.model;

import java.util.List;

public class Books {
	public long no;
	public String id;
	public String name;
	public String cover;
	public String author;
	public List<String> tags;
	public int pcnt;
	public int fcnt;
}

/*
 * Plain field holder for a book's detail reply, filled by JSON parsing.
 */
package com.pelmevio.camel.model;

/**
 * A book's detail from /book/detail.
 */
public class BookDetail {
	public String coverurl;
	public String name;
	public String author;
	public String intro;//简介
	public int cmember;//群成员数
}

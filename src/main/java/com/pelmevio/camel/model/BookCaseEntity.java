/*
 * Bookcase holder whose books list starts empty, so a reply without books still gives an iterable
 * list; UserBookEntity adds nothing to Book's fields.
 */
package com.pelmevio.camel.model;

import java.util.ArrayList;

/**
 * A bookcase from /bookcase/list, read for the books a user can lend.
 */
public class BookCaseEntity {
	public String id;
	public String name;
	public ArrayList<UserBookEntity> books = new ArrayList<UserBookEntity>();

	public ArrayList<UserBookEntity> getBooks() {
		return books;
	}
}

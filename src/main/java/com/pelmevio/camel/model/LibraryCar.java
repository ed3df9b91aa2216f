/*
 * Serializable bookcase with an id, a name and a books list that starts empty. User.bookcases
 * holds these, so they serialize along with the user.
 */
package com.pelmevio.camel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A bookcase of a library and its books.
 */
public class LibraryCar implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public ArrayList<Book> books = new ArrayList<Book>();

	public ArrayList<Book> getBooks() {
		return books;
	}
}

/*
 * Plain holder for one borrow log entry parsed from JSON. The isbn field carries a whole Book
 * rather than a bare number, and time is kept as the server's text.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

/**
 * One entry of the borrow log from /book/GetBorrowLogs.
 */
public class BookBorrowInfo {
	public User user;
	public int type;//1 向我借书　2 借给我书
	public Book isbn;//借的书
	public String time;

	public User getUser() {
		return user;
	}

	public int getType() {
		return type;
	}

	public Book getIsbn() {
		return isbn;
	}

	public String getTime() {
		return time;
	}
}

/*
 * Subclass of Book that adds only its own serial version, so it carries exactly Book's fields.
 */
package com.pelmevio.camel.model;

/**
 * A book in one of a user's bookcases, as /bookcase/list gives it: the same fields as Book.
 */
public class UserBookEntity extends Book {

	private static final long serialVersionUID = 1L;
}

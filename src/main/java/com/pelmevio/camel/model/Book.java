/*
 * Serializable book record, so it can travel in intents and inside a cached User's bookcases.
 * Every field, price included, is a String, so any numeric use has to parse it.
 */
package com.pelmevio.camel.model;

import java.io.Serializable;

/**
 * A book: its id is its ISBN.
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String coverurl;
	public String barcode;
	public String author;
	public String logo;
	public String summary;
	public String publish;
	public String price;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

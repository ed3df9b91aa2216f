/*
 * Serializable match entry, so it can travel as an extra; coord is one string that callers must
 * split to get numbers.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

import java.io.Serializable;

/**
 * A user matched by books in common: the match percent, his position in the list and where he is.
 */
public class FateUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public User user;
	public int percent;//缘分值
	public int no;//在列表中的位置
	public String coord;//坐标 "lng,lat"
}

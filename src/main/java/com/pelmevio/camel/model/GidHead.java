/*
 * Serializable pair of group id and name, so a group can be passed as an intent extra.
 */
package com.pelmevio.camel.model;

import java.io.Serializable;

/**
 * A chat group the user is in, from /chat/groups.
 */
public class GidHead implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;//群id
	public String name;//群名
}

/*
 * Holds the chat's users in u, which starts empty so a reply without it still iterates.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

import java.util.ArrayList;

/**
 * The users of a chat, from /chat/info.
 */
public class ConVersationHead {
	public ArrayList<User> u = new ArrayList<User>();
}

/*
 * Serializable profile record of a user, so it can be passed as an intent extra and cached whole.
 * Its identity is the uid alone: equals and hashCode ignore every other field. Praises nests other
 * Users for the praise list. RankInfo compares through this class, so two rank entries match
 * exactly when their users' uids do.
 */
package com.pelmevio.camel.domain;

import com.pelmevio.camel.model.LibraryCar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user of the app, with his profile, login and library fields. Two users are equal when their
 * uid is.
 */
public class User implements Serializable {

	/**
	 * Fixed serial version; the cached and passed copies must deserialize with it.
	 */
	private static final long serialVersionUID = 1L;

	public String uid;
	public String cid;
	public String cpwd;
	public String name;
	public int sex;
	public String signature;
	public String head;
	public String address;
	public String libraryname;
	public String background;
	public String job;
	public int coin;
	public int bookCt;
	/** Local paths of a picture not uploaded yet. */
	public String localHead;
	public String localLibBg;
	public boolean isFocus;
	/** Pinyin initial the contact list sorts by. */
	public String header;

	public String session;
	public String picdomain;
	public String imgtoken;

	/**
	 * Starts as an empty list, so a user without bookcases can still be iterated.
	 */
	public ArrayList<LibraryCar> bookcases = new ArrayList<LibraryCar>();
	public int praiseCt;
	public int isPraised;
	/**
	 * Created empty for the same reason, with total 0 and no users.
	 */
	public Praises praises = new Praises();
	public double borrowcnt;
	public int assessmentcnt;

	public static class Praises implements Serializable {
		private static final long serialVersionUID = 1L;
		public int total;
		public ArrayList<User> users = new ArrayList<User>();
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public String getHead() {
		return head;
	}

	public String getJob() {
		return job;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof User)) {
			return false;
		}
		String other = ((User) o).uid;
		// Two users with null uids are equal, and anything that is not a User never is.
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only the uid, with 0 for null, so it stays consistent with equals.
		return uid == null ? 0 : uid.hashCode();
	}
}

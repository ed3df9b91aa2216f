/*
 * One ranking entry whose equality and hash both come from its user, so two entries match when the
 * users' uids match. Entries with a null user match each other.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

/**
 * One place in the ranking. Two entries are equal when their users are.
 */
public class RankInfo {
	public User user;
	public int rank;//排名
	public int count;//获得的书数

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RankInfo)) {
			return false;
		}
		User other = ((RankInfo) o).user;
		return user == null ? other == null : user.equals(other);
	}

	@Override
	public int hashCode() {
		return user == null ? 0 : user.hashCode();
	}
}

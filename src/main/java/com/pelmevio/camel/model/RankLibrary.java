/*
 * Ranking payload with a single myrank entry, null until set, and a ranks list that starts empty;
 * the accessors read and replace both fields.
 */
package com.pelmevio.camel.model;

import java.util.ArrayList;

public class RankLibrary {

	public RankInfo myrank;
	public ArrayList<RankInfo> ranks = new ArrayList<RankInfo>();
	public RankInfo getMyrank() {
		return myrank;
	}
	public void setMyrank(RankInfo myrank) {
		this.myrank = myrank;
	}
	public ArrayList<RankInfo> getRanks() {
		return ranks;
	}
	public void setRanks(ArrayList<RankInfo> ranks) {
		this.ranks = ranks;
	}
}

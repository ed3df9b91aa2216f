/*
 * Holder for one review: the reviewer, the text, a star count, the time as text and a list of
 * image strings that starts empty. The reviewer is a UserEntity, a User subclass with only its own
 * serial version. It therefore fits anywhere a User extra is expected.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One review from /account/GetAssessmentLogs.
 */
public class JudgeLogInfo {
	public UserEntity user;
	public String content;
	public int star;//星级
	public String time;//"yyyy-MM-dd..."
	public List<String> imgs = new ArrayList<String>();

	/**
	 * The reviewer. It is a User, so it can be passed on as "FUID".
	 */
	public static class UserEntity extends User {
		private static final long serialVersionUID = 1L;
	}

	public UserEntity getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public int getStar() {
		return star;
	}

	public String getTime() {
		return time;
	}

	public List<String> getImgs() {
		return imgs;
	}
}

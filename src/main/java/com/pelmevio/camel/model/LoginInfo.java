/*
 * Flat holder of the account profile reply: the same profile fields as User plus follows, which
 * starts empty, and the two special accounts. It is neither Serializable nor a User. It cannot go
 * where a User is expected without its fields being copied across.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

import java.util.ArrayList;

/**
 * The account's profile as /account/info and /account/update return it, with the followed users
 * and the assistant and feedback accounts.
 */
public class LoginInfo {
	public String uid;
	public String cid;//聊天账号
	public String cpwd;//聊天密码
	public String name;
	public int sex;//0男 1女
	public String signature;
	public String head;
	public String address;
	public String libraryname;
	public String background;
	public String job;
	public int coin;//书币
	public int bookCt;//藏书数量
	public ArrayList<User> follows = new ArrayList<User>();//关注的人
	public User assistant;//小助手
	public User feedBack;//意见反馈
}

package com.pelmevio.camel.model;

/**
 * Public-field data holder; no is kept as a String here, unlike the book models.
 */
public class LibraryHome {
	public String libraryname;//名字
	public String name;//昵称
	public String signature;//个性签名
	public String uid;//用户唯一标示
	public String cid;//环信唯一标示
	public int sex;//性别
	public String head;//头像
	public String no;//编号
	public String coord;
	public String background;//背景图
	public int praiseCt;//阅读数
	public int bookCt;//读书数
	public int similarity;//相似度
	public String address;//地址

}

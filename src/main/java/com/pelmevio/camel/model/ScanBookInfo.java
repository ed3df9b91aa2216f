package com.pelmevio.camel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because this is Serializable, FateUser must be Serializable too, or writing the yf list fails.
 */
public class ScanBookInfo implements Serializable{
	public int coincnt;//金币数量
	public String id;//书的id
	public String coverurl;//图片地址
	public String name;//书名
	public ArrayList<FateUser> yf = new ArrayList<FateUser>();
	public String score;//读书评分
	public int isgetcoin;//是否领取金币0不能领取　１可以领取
	
}

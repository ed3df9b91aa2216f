package com.pelmevio.camel.domain;

/**
 * Plain data holder. Callers read and write the public fields directly.
 */
public class VideoEntity {
	/**序号*/
	public int ID;
	/**文件名*/
	public String title;
	/**文件路径*/
	public String filePath;
	/**文件大小*/
	public int size;
	/**时长*/
	public int duration;

}

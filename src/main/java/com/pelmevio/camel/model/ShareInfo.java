/*
 * Plain holder of the text and link that a share action uses.
 */
package com.pelmevio.camel.model;

/**
 * Text and link to share, from /share/data.
 */
public class ShareInfo {
	public String content;
	public String link;
}

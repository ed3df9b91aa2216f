/*
 * Holds the server's reply envelope: an int state, which the screens here treat as success only
 * when it is 1, and the payload as raw JSON text that callers parse again.
 */
package com.pelmevio.camel.model;

/**
 * The server's answer: a state code and the result as JSON text.
 */
public class BaseEntity {

	private int state;
	private String result;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

/*
 * Stand-in for Getui's GTCmdMessage (com.igexin.sdk.message), which is not served here: a command result.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
	private final int action;

	public GTCmdMessage(int action) {
		this.action = action;
	}

	public int getAction() { return action; }
}

/*
 * Stand-in for Xiaomi MiPush's MiPushCommandMessage (com.xiaomi.mipush.sdk), which is not served here:
 * the result of a command (register, set-alias, ...) as the MiPush service reports it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	private final String command;
	private final List<String> commandArguments;
	private final long resultCode;

	public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = commandArguments;
		this.resultCode = resultCode;
	}

	public String getCommand() { return command; }
	public List<String> getCommandArguments() { return commandArguments; }
	public long getResultCode() { return resultCode; }
}

/*
 * Stand-in for TalkingData's TDGAAccount (com.tendcloud.tenddata), which is not served here: the game
 * account the plug-ins set, kept by id in ACCOUNTS so that a test can read it back.
 */
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED
	}

	public static final Map<String, TDGAAccount> ACCOUNTS = new HashMap<String, TDGAAccount>();

	public final String accountId;
	public String accountName;
	public String gameServer;
	public int level;
	public AccountType accountType = AccountType.ANONYMOUS;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static synchronized TDGAAccount setAccount(String accountId) {
		TDGAAccount account = ACCOUNTS.get(accountId);
		if (account == null) {
			account = new TDGAAccount(accountId);
			ACCOUNTS.put(accountId, account);
		}
		return account;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}
}

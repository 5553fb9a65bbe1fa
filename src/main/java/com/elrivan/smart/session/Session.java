package com.elrivan.smart.session;

import com.elrivan.smart.config.Settings;

/**
 * 用户会话
 */
public final class Session {
	private static Session instance = null;
	private String accountToken;
	private String accountId;
	private Settings settings;
	private String terminalNo;


	private Session() {	}

	/**
	 * Creation happens under a lock, so concurrent first calls still get a single instance.
	 */
	public static Session getInstance() {
		synchronized ("SystemContextSyncKey") {
			return instance == null ? instance = new Session() : instance;
		}
	}
	
	/**
	 * 获取当前已登录的商户ID.
	 * 
	 * @return String 当前登录的商户ID
	 *         若未登录，则返回 null
	 */
	public final String getAccountId() {
		return accountId;
	}

	/** The login phone number, which is the account id. */
	public final String getPhoneNumber() {
		return accountId;
	}

	/**
	 * 获取当前登录商户的令牌.
	 * 
	 * @return String 令牌
	 */
	public final String getAccountToken() {
		return accountToken;
	}
	
    /**
     * 设置已登录的商户.
     * 
     * @param accountId 登录账号
     * @param accountToken 账号令牌
     */
	public final void setAccount(String accountId, String accountToken) {
		this.accountId = accountId;
		this.accountToken = accountToken;
	}

	/**
	 * 退出本次商户会话.
	 */
	public final void clear() {
		accountId = null;
		accountToken = null;
		settings = null;
	}

	/**
	 * Returns a default terminal number while none has been set.
	 */
	public final String getTerminalNo(){
		if (terminalNo == null)
			return "000001";
		else
			return terminalNo;
	}
}

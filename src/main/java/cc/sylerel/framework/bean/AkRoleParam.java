/*
 * Mutable bean for a role's id, name, level and server. String fields default to empty strings and
 * the level defaults to 0. AkSDKConfig keeps one instance each for role creation, entering the
 * game and levelling up.
 */
package cc.sylerel.framework.bean;

/**
 * 角色信息：创建角色、进入游戏、角色升级时由游戏传入
 */
public class AkRoleParam {
	private String roleId = "";
	private String roleName = "";
	/**
	 * Stays 0 until the game sets it.
	 */
	private int roleLevel;
	private String serverId = "";
	private String serverName = "";

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public int getRoleLevel() { return roleLevel; }
	public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }

	/** 角色名（统计上报创建角色时用） */
	@Override
	public String toString() { return roleName; }
}

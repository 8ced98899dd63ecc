package cc.sylerel.publicclass.dkm.bean;

/**
 * 登录用户信息
 */
public class DkmUserInfo {
	private String userId = "";
	private String userName = "";
	private String specialUser = "";
	private String nickName = "";
	private String channelId = "";
	private String gameId = "";
	private String password = "";
	private String token = "";
	private String sdkToken = "";
	private String phone = "";
	private int userStatus;
	private boolean mobile;
	private int bindPhone;
	private int userType;
	private int idCheck;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setSpecialUser(String specialUser) { this.specialUser = specialUser; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public void setGameId(String gameId) { this.gameId = gameId; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getSdkToken() { return sdkToken; }
	public void setSdkToken(String sdkToken) { this.sdkToken = sdkToken; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setUserStatus(int userStatus) { this.userStatus = userStatus; }
	public void setMobile(boolean mobile) { this.mobile = mobile; }
	public int getBindPhone() { return bindPhone; }
	public void setBindPhone(int bindPhone) { this.bindPhone = bindPhone; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getIdCheck() { return idCheck; }
	public void setIdCheck(int idCheck) { this.idCheck = idCheck; }
}

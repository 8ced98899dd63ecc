/*
 * Mutable bean that carries one payment's order id, price, product and role/server data. Every
 * String field starts as an empty string rather than null, and price starts at 0 until it is set.
 */
package cc.sylerel.framework.bean;

/**
 * 支付参数：游戏订单号、金额(元)、商品、角色
 */
public class AkPayParam {
	private String orderID = "";
	/**
	 * An int holds whole units only, so a fractional amount such as 6.5 cannot be stored and has
	 * to be rounded before setPrice.
	 */
	private int price;
	private String productId = "";
	private String productName = "";
	private String productDesc = "";
	private String roleId = "";
	private String roleName = "";
	private String serverId = "";
	private String serverName = "";

	public String getOrderID() { return orderID; }
	public void setOrderID(String orderID) { this.orderID = orderID; }
	public int getPrice() { return price; }
	public void setPrice(int price) { this.price = price; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductDesc() { return productDesc; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
}

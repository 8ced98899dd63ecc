/*
 * Part of the SDK server stand-in (see SdkServerStub): the pay channels, their icons, the orders that the
 * cashier page creates and their state. Billing stand-in: every order stays unpaid unless a test's own
 * Java call, markPaid, says otherwise; no request from the SDK can mark it.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Orders {

	public static class Order {
		public String orderId;
		public String userId;
		public String payType;
		public int price;
		volatile boolean paid;
	}

	public final Map<String, Order> byId = new ConcurrentHashMap<String, Order>();

	Orders(SdkServerStub server) throws Exception {
		server.addRawMethod("SdkPay", this::cashier);
		server.addRawMethod("SdkIcon", this::icon);
		server.addMethod("SdkPayState", this::state);
	}

	/** The pay channels of the init data: WeChat, Alipay and Youyu, with icons served here. */
	public JSONArray channels(String akUrl) throws Exception {
		String[][] list = {{"微信支付", "wx", "wxpay"}, {"支付宝", "ali", "alipay"}, {"游娱宝支付", "yy", "youyu"}};
		JSONArray channels = new JSONArray();
		for (String[] c : list) {
			channels.put(new JSONObject().put("name", c[0]).put("ico", c[1])
					.put("ico_url", akUrl + "?m=SdkIcon&name=" + c[1]).put("pay", c[2]));
		}
		return channels;
	}

	/** The test's own call: the order has been paid. */
	public void markPaid(String orderId) {
		byId.get(orderId).paid = true;
	}

	/** The Youyu order's app number and pay parameter. */
	public static String appno(Order o) {
		return "yyapp" + o.userId;
	}

	/** Opening the order's pay page creates the order: a cashier page, or for Youyu its pay parameters. */
	private SdkServerStub.Reply cashier(Map<String, String> form) throws Exception {
		Order o = byId.get(form.get("order_id"));
		if (o == null) {
			o = new Order();
			o.orderId = form.get("order_id");
			byId.put(o.orderId, o);
		}
		o.userId = form.get("user_id");
		o.payType = form.get("pay_type");
		o.price = Integer.parseInt(form.get("price"));
		if ("youyu".equals(o.payType)) {
			JSONObject data = new JSONObject().put("appno", appno(o)).put("param", "order=" + o.orderId);
			return new SdkServerStub.Reply("application/json; charset=utf-8",
					SdkServerStub.ok(data).toString().getBytes("UTF-8"));
		}
		return SdkServerStub.Reply.html("订单 " + o.orderId + " " + o.payType + " " + o.price + " 元");
	}

	private SdkServerStub.Reply icon(Map<String, String> form) throws Exception {
		// One square of the channel's own colour, 24dp on the tests' xxhdpi screen.
		BufferedImage image = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((form.get("name").hashCode() & 0xff) / 256f, 0.7f, 0.9f));
		g.fillRect(0, 0, 72, 72);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new SdkServerStub.Reply("image/png", png.toByteArray());
	}

	private JSONObject state(Map<String, String> form) throws Exception {
		Order o = byId.get(form.get("order_id"));
		if (o == null) {
			return SdkServerStub.fail(120, "订单不存在");
		}
		return SdkServerStub.ok(new JSONObject().put("order_no", o.orderId).put("pay_type", o.payType)
				.put("pay_state", o.paid ? 1 : 0));
	}
}

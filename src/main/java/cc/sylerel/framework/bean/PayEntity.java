package cc.sylerel.framework.bean;

import android.widget.RadioButton;

/**
 * 支付方式：名称、图标、支付类型，及其在选择界面上的单选按钮
 */
public class PayEntity {
	private String name;
	private String ico;
	private String ico_url;
	private String pay;
	private RadioButton radioButton;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setIco(String ico) { this.ico = ico; }
	public String getIco_url() { return ico_url; }
	public void setIco_url(String ico_url) { this.ico_url = ico_url; }
	public String getPay() { return pay; }
	public void setPay(String pay) { this.pay = pay; }
	public RadioButton getRadioButton() { return radioButton; }
	public void setRadioButton(RadioButton radioButton) { this.radioButton = radioButton; }

	@Override
	public String toString() {
		return "PayEntity{name=" + name + ", ico=" + ico + ", ico_url=" + ico_url + ", pay=" + pay + "}";
	}
}

/*
 * Holds the fields of a like request on a comment as strings: type, token, mac, user, opid, nick,
 * stock, position and price. The three constructors set growing prefixes of that list, and the
 * fields they skip stay null. Every field has a getter and a setter.
 */
package com.android.dazhihui.ui.model.stock;

public class ComentZanField extends FieldBase {
	// 点赞请求类型
	private String type = "";

	private String token;

	// MAC
	private String mac;

	private String user;

	// 评论id码
	private String opid;

	// 昵称
	private String nick;

	// 股票代码
	private String stock;

	private String position;

	// 价格
	private String price;

	public String getMac() {
		return mac;
	}

	public String getNick() {
		return nick;
	}

	public String getOpid() {
		return opid;
	}

	public String getPosition() {
		return position;
	}

	public String getPrice() {
		return price;
	}

	public String getStock() {
		return stock;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setOpid(String opid) {
		this.opid = opid;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Prints every field with its name, and null fields appear as the text null.
		return "ComentZanField{type='" + type + "', token='" + token + "', mac='"
				+ mac + "', user='" + user + "', opid='" + opid + "', nick='" + nick
				+ "', stock='" + stock + "', position='" + position + "', price='"
				+ price + "'}";
	}

	/**
	 * Leaves nick, stock, position and price null.
	 */
	public ComentZanField(String type, String token, String mac, String user,
			String opid) {
		super();
		this.type = type;
		this.token = token;
		this.mac = mac;
		this.user = user;
		this.opid = opid;
	}

	/**
	 * Leaves stock, position and price null.
	 */
	public ComentZanField(String type, String token, String mac, String user,
			String opid, String nick) {
		super();
		this.type = type;
		this.token = token;
		this.mac = mac;
		this.user = user;
		this.opid = opid;
		this.nick = nick;
	}

	/**
	 * The only constructor that sets stock, position and price.
	 */
	public ComentZanField(String type, String token, String mac, String user,
			String opid, String nick, String stock, String position,
			String price) {
		super();
		this.type = type;
		this.token = token;
		this.mac = mac;
		this.user = user;
		this.opid = opid;
		this.nick = nick;
		this.stock = stock;
		this.position = position;
		this.price = price;
	}

}

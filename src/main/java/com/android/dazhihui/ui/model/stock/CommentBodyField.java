/*
 * Holds the fields of a comment post as strings: type, mac, user, nick, opid, content, rpid,
 * token, stock and title. The int-typed constructors convert type to decimal text and skip token,
 * stock and title, which stay null. The String-typed constructors skip rpid, which stays empty.
 * content starts as the string 0, but every constructor overwrites it.
 */
package com.android.dazhihui.ui.model.stock;

public class CommentBodyField extends FieldBase {
	private String type = "";
	private String mac = "";
	private String user = "";
	private String nick = "";
	private String opid = "";
	private String content = "0";
	private String rpid = "";
	private String token;
	private String stock;
	private String title;

	public String getContent() {
		return content;
	}

	public String getMac() {
		return mac;
	}

	public String getOpid() {
		return opid;
	}

	public String getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	/**
	 * The only constructor that sets rpid.
	 */
	public CommentBodyField(int type, String mac, String user, String nick,
			String opid, String rpid, String content) {
		super();
		this.type = String.valueOf(type);
		this.mac = mac;
		this.user = user;
		this.nick = nick;
		this.opid = opid;
		this.rpid = rpid;
		this.content = content;
	}

	public CommentBodyField(int type, String mac, String user, String nick,
			String opid, String content) {
		super();
		this.type = String.valueOf(type);
		this.mac = mac;
		this.user = user;
		this.nick = nick;
		this.opid = opid;
		this.content = content;
	}

	/**
	 * @param mac
	 *            MAC
	 * @param content
	 *            评论内容
	 */
	public CommentBodyField(String type, String mac, String user, String nick,
			String opid, String content, String token, String stock) {
		super();
		this.type = type;
		this.mac = mac;
		this.user = user;
		this.nick = nick;
		this.opid = opid;
		this.content = content;
		this.token = token;
		this.stock = stock;
	}

	/**
	 * Same as the eight-argument form, plus title.
	 */
	public CommentBodyField(String type, String mac, String user, String nick,
			String opid, String content, String token, String stock,
			String title) {
		super();
		this.type = type;
		this.mac = mac;
		this.user = user;
		this.nick = nick;
		this.opid = opid;
		this.content = content;
		this.token = token;
		this.stock = stock;
		this.title = title;
	}

}

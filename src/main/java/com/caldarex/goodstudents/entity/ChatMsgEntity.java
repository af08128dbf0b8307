/*
 * Carries one chat message between DBManage and the chat list: sender name, time text, body, head
 * picture, text type and whether it was received, with msgType saved in the chat table as "1" or
 * "0".
 */
package com.caldarex.goodstudents.entity;

/**
 * One chat message as the chat list shows it.
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private String head;
	/** "txt" or "file"; a file message's text is the file's path. */
	private String textType = "txt";
	/** true for a message received from the friend. */
	private boolean msgType;

	public ChatMsgEntity() {
	}

	/**
	 * head stays null here; queryChatHistory sets it afterwards from the side the message came
	 * from.
	 */
	public ChatMsgEntity(String name, String date, String text, boolean msgType) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public boolean getMsgType() {
		return msgType;
	}
}

/*
 * Carries one mail's settings and text and turns the server fields into JavaMail properties.
 * SimpleMailSender reads validate, the user name and the password to decide whether to log in.
 */
package com.ixlerex.mail;

import java.util.Properties;

/**
 * The server, account, addresses and text of one mail for SimpleMailSender.
 */
public class MailSenderInfo {
	private String mailServerHost;
	/**
	 * This is SMTP's standard port unless it is set. It is kept as a string because it goes
	 * straight into the properties.
	 */
	private String mailServerPort = "25";
	private String fromAddress;
	private String toAddress;
	private String userName;
	private String password;
	/**
	 * Off by default. In that state getProperties sets mail.smtp.auth to false, and
	 * SimpleMailSender sends without an authenticator.
	 */
	private boolean validate = false;
	private String subject;
	private String content;

	/** The JavaMail session properties for this server. */
	public Properties getProperties() {
		Properties p = new Properties();
		// Properties is a Hashtable, which rejects null values, so the host must be set before
		// this is called or put throws NullPointerException.
		p.put("mail.smtp.host", mailServerHost);
		p.put("mail.smtp.port", mailServerPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		// the account and the mail go encrypted wherever the server offers STARTTLS
		p.put("mail.smtp.starttls.enable", "true");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

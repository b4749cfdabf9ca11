/*
 * Builds a JavaMail session from a MailSenderInfo, adding a password authenticator only when
 * validate is on. It then composes one plain-text message to a single recipient and sends it.
 * Transport.send does network work, so on Android this must be called off the main thread.
 */
package com.ixlerex.mail;

import android.util.Log;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mail through an SMTP server with JavaMail.
 */
public class SimpleMailSender {

	/** True when the server took the mail, false when sending failed. */
	public boolean sendTextMail(final MailSenderInfo mailInfo) {
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// getInstance makes a fresh session on each call rather than using the shared default one,
		// so each mail uses its own properties and credentials.
		Session sendMailSession = Session.getInstance(mailInfo.getProperties(), authenticator);
		try {
			Message mailMessage = new MimeMessage(sendMailSession);
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			mailMessage.setSubject(mailInfo.getSubject());
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent());
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException ex) {
			Log.e("SimpleMailSender", "sending failed", ex);
			return false;
		}
	}
}

/*
 * Sends one plain-text mail per call using JavaMail. The host, port, sender and recipients all
 * come from the shared Prof instance at the time of the call. Any failure is logged through log4j
 * and returned as false, so callers never see an exception.
 */
package util;

import iotservice.main.Prof;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends the alarm mail through the SMTP server the profile names. Nothing is sent when the
 * profile has no recipient.
 */
public class MailSend {
	private static Logger logger = Logger.getLogger(MailSend.class);

	public static boolean send(String subject, String content) {
		Prof prof = Prof.sharedInstance();
		// A blank recipient returns false before any session is built, so "not configured" gives
		// the same result as a failed send.
		if (EUtil.isBlank(prof.mailTo))
			return false;
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", prof.mailHost);
			// The port is stored as a string property, and the concatenation converts the numeric
			// profile value.
			props.put("mail.smtp.port", "" + prof.mailPort);
			// Both the connect and read timeouts are 5000 ms, so an unreachable server fails
			// within seconds instead of blocking the caller.
			props.put("mail.smtp.connectiontimeout", "5000");
			props.put("mail.smtp.timeout", "5000");
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(prof.mailFrom));
			// InternetAddress.parse accepts a comma-separated list, so mailTo may name several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(prof.mailTo));
			msg.setSubject(subject, "UTF-8");
			msg.setText(content, "UTF-8");
			Transport.send(msg);
			logger.info("Mail sent: " + subject);
			return true;
		} catch (Exception e) {
			logger.error("Mail failed: " + e);
			return false;
		}
	}
}

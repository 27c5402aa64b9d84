package program.utility.sendemail;

import java.io.File;
import java.util.Properties;

import javax.swing.JOptionPane;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import program.db.DatabaseActions;
import program.db.generali.Tabmail;
import program.db.generali.Utenti;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Sends an e-mail over SMTP with an account of the tabmail table. mailvalues holds the account row
 * (ACCOUNT is its address) and the message keys below; recipients are String arrays.
 */
public class SendEmail {
	public static final String ACCOUNT    = Tabmail.ADDRESS;
	public static final String DESTIN_A   = "sendemail_destin_a";
	public static final String DESTIN_CC  = "sendemail_destin_cc";
	public static final String DESTIN_CCN = "sendemail_destin_ccn";
	public static final String OGGETTO    = "sendemail_oggetto";
	public static final String TESTO      = "sendemail_testo";
	public static final String ALLEGNAME  = "sendemail_allegname";
	// The customer/supplier the message is about, when there is one.
	public static final String CLIFORTYPE = "sendemail_clifortype";
	public static final String CLIFORCODE = "sendemail_cliforcode";

	public MyHashMap mailvalues = null;

	/**
	 * Loads the first e-mail account of the current user; mailvalues stays null when the user has
	 * none or the account is not in tabmail. gl is the calling program (null from the utilities).
	 */
	public SendEmail(Gest_Lancio gl) {
		String[] accounts = Utenti.getEmailAccounts();
		if (accounts != null) setAccount(accounts[0]);
	}

	/**
	 * Loads the tabmail row of the address into mailvalues; false when there is no such row.
	 */
	public boolean setAccount(String address) {
		MyHashMap row = DatabaseActions.getMyHashMapFromRS(Tabmail.findrecord(address));
		if (row == null || row.isEmpty()) return false;
		mailvalues = row;
		return true;
	}

	/**
	 * Sends without a message for the user when it succeeds (errors are still shown).
	 */
	public boolean sendMessage() {
		return send(false);
	}

	/**
	 * Sends the message; with showmex a successful send is also told to the user.
	 */
	public boolean send(boolean showmex) {
		if (mailvalues == null) return false;
		Properties props = new Properties();
		props.put("mail.smtp.host", mailvalues.getString(Tabmail.SMTPNAME));
		props.put("mail.smtp.port", mailvalues.getString(Tabmail.SMTPPORT));
		Integer auth = mailvalues.getInt(Tabmail.SMTPAUTH);
		props.put("mail.smtp.auth", String.valueOf(!auth.equals(Tabmail.SMTPAUTH_NULL)));
		if (auth.equals(Tabmail.SMTPAUTH_SSL)) props.put("mail.smtp.ssl.enable", "true");
		if (auth.equals(Tabmail.SMTPAUTH_TLS)) props.put("mail.smtp.starttls.enable", "true");
		// The timeout column is in seconds; 0 keeps the library's default (none).
		if (mailvalues.getInt(Tabmail.SMTPTIME) > 0) {
			String ms = String.valueOf(mailvalues.getInt(Tabmail.SMTPTIME) * 1000);
			props.put("mail.smtp.connectiontimeout", ms);
			props.put("mail.smtp.timeout", ms);
		}
		Session session = Session.getInstance(props);
		session.setDebug(mailvalues.getBoolean(Tabmail.ABILDEBUG));
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailvalues.getString(ACCOUNT)));
			addRecipients(msg, Message.RecipientType.TO, (String[]) mailvalues.get(DESTIN_A));
			addRecipients(msg, Message.RecipientType.CC, (String[]) mailvalues.get(DESTIN_CC));
			addRecipients(msg, Message.RecipientType.BCC, (String[]) mailvalues.get(DESTIN_CCN));
			// The account's copy addresses (comma-separated lists) go on every message.
			addRecipients(msg, Message.RecipientType.CC, mailvalues.getString(Tabmail.COPIAMAIL).split(","));
			addRecipients(msg, Message.RecipientType.BCC, mailvalues.getString(Tabmail.COPIAMAIL_CCN).split(","));
			msg.setSubject(mailvalues.getString(OGGETTO), "UTF-8");
			String testo = mailvalues.getString(TESTO);
			if (mailvalues.getBoolean(Tabmail.FIRMAABIL)) testo += "\n\n" + mailvalues.getString(Tabmail.FIRMATEXT);
			if (Globs.checkNullEmpty(mailvalues.getString(ALLEGNAME))) {
				msg.setText(testo, "UTF-8");
			} else {
				MimeBodyPart text = new MimeBodyPart();
				text.setText(testo, "UTF-8");
				MimeBodyPart alleg = new MimeBodyPart();
				alleg.attachFile(new File(mailvalues.getString(ALLEGNAME)));
				msg.setContent(new MimeMultipart(text, alleg));
			}
			if (auth.equals(Tabmail.SMTPAUTH_NULL)) Transport.send(msg);
			else Transport.send(msg, mailvalues.getString(Tabmail.SMTPUSER), mailvalues.getString(Tabmail.SMTPPASS));
		} catch (Exception e) {
			Globs.gest_errore(null, e, true, true);
			return false;
		}
		if (showmex) Globs.mexbox(null, "Informazione", "E-mail inviata correttamente.", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	private static void addRecipients(MimeMessage msg, Message.RecipientType type, String[] dest) throws MessagingException {
		if (dest == null) return;
		for (String d : dest)
			if (!d.trim().isEmpty()) msg.addRecipient(type, new InternetAddress(d.trim()));
	}
}

/*
 * Sends mail through SendEmailUtil to an in-process GreenMail SMTPS server and checks what
 * arrived, then checks the error text once the server is down. The port 3465 and the account must
 * match what SendEmailUtil reads. The JVM's default SSLContext is swapped for one that accepts any
 * certificate and restored in finally.
 */
package com.elnolia.platform.common;

import static org.junit.Assert.*;

import java.security.cert.X509Certificate;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** SendEmailUtil over SMTPS to GreenMail on TS_PARAM 901/904 (127.0.0.1:3465) as 902/903. */
public class MailTest {

	@Test
	public void sendsHtmlMailToEveryAddress() throws Exception {
		// The previous default is kept so it can be restored.
		SSLContext old = SSLContext.getDefault(), trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		SSLContext.setDefault(trustAll); // GreenMail's certificate is self-signed
		GreenMail smtp = new GreenMail(new ServerSetup(3465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		try {
			smtp.setUser("elnolia@localhost", "elnolia@localhost", "elnolia");
			smtp.start();
			String[] to = { "f4a@example.org", "f4b@example.org" };
			// "1" means sent; GreenMail stores one copy per recipient, and each copy lists both
			// recipients.
			assertEquals("1", SendEmailUtil.sendEmail(to, null, "F4 标题", "<p>你好 <b>F4</b></p>"));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(2, got.length);
			MimeMessage m = got[0];
			assertEquals("F4 标题", m.getSubject());
			assertEquals("elnolia@localhost", ((InternetAddress) m.getFrom()[0]).getAddress());
			assertEquals("f4a@example.org, f4b@example.org", InternetAddress.toString(m.getAllRecipients()));
			// The body is multipart, with the HTML text in its first part.
			MimeMultipart body = (MimeMultipart) m.getContent();
			assertTrue(body.getBodyPart(0).getContentType(), body.getBodyPart(0).isMimeType("text/html"));
			assertEquals("<p>你好 <b>F4</b></p>", body.getBodyPart(0).getContent());

			smtp.stop();
			// With the server stopped, the returned text is an error naming the port, not "1".
			String refused = SendEmailUtil.sendEmail(to, null, "F4", "<p>x</p>");
			assertNotEquals("1", refused);
			assertTrue(refused, refused.contains("3465"));
		} finally {
			smtp.stop();
			// Restores the JVM-wide default so other tests do not inherit the accept-all context.
			SSLContext.setDefault(old);
		}
	}
}

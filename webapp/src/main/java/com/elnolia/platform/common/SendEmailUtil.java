/*
 * Sends one HTML email to a list of recipients over authenticated SMTP through an SSL socket
 * factory. Host, sender address, password and port come from global settings, each with a default.
 * It returns "1" on success, or the error text if building or sending the message fails.
 */
package com.elnolia.platform.common;

import com.xmzy.framework.service.MessageService;

import java.sql.Connection;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendEmailUtil {
	
	public static String sendEmail(String[] emailAddress,Connection conn,String title,String emailContext)
	{
		String sendSmtpHost=BaseConstants.getGlobalValue("901", "smtp.exmail.qq.com");
		String sendEmailAddress=BaseConstants.getGlobalValue("902", "support@company.example");
		String sendMailPassWord=BaseConstants.getGlobalValue("903", "<SMTP_PASSWORD>");
		
		int i=0;
		// The recipient array is built before the try block. A null address array therefore throws
		// to the caller instead of coming back as a message.
		InternetAddress[] mailSendTo = new InternetAddress[emailAddress.length];
		for(String email:emailAddress)
		{
			InternetAddress tempia = new InternetAddress();
			tempia.setAddress(email);
			mailSendTo[i++]=tempia;
		}
		
		String sendMailTitle=title;
		try{
			
			Properties props = new Properties();
	        props.put("mail.smtp.host", sendSmtpHost);
	        props.put("mail.smtp.auth", "true");
	        props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	        props.setProperty("mail.smtp.socketFactory.fallback", "false");
	        // The same setting feeds both the SMTP port and the SSL socket factory port, so the
	        // two always match.
	        props.setProperty("mail.smtp.port", BaseConstants.getGlobalValue("904", "465"));
	        props.setProperty("mail.smtp.socketFactory.port", BaseConstants.getGlobalValue("904", "465"));
	        
			Session session = Session.getDefaultInstance(props);
			session.setDebug(false);
			MimeMessage message = new MimeMessage(session);
			//sendEmailAddress Address
			message.setFrom(new InternetAddress(sendEmailAddress, "示例软件支持中心"));
			//to address[array]
			message.addRecipients(Message.RecipientType.TO, mailSendTo);
			message.setSubject(sendMailTitle);
			
			// 创建并设置邮件体内容 
	       MimeMultipart multipart = new MimeMultipart();      
	       // 创建文本body 
	       BodyPart textBodyPart = new MimeBodyPart();  
	       // The content is sent as HTML in UTF-8 and is the only body part of the multipart
	       // message.
	       textBodyPart.setContent(emailContext, "text/html;charset=utf-8");  
	       multipart.addBodyPart(textBodyPart);
	       // 将創建好的body加入到message中  
      	   message.setContent(multipart);  

			message.saveChanges();
			
			Transport transport = session.getTransport("smtp");


			try {
				// The same address that appears as the sender is also used as the SMTP login name.
				transport.connect(sendSmtpHost, sendEmailAddress, sendMailPassWord);
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				// The transport is closed even when connect or send fails. The exception then
				// reaches the outer catch.
				transport.close();
			}
			
			return "1";
		}catch(Exception ex)
		{
			// Some exceptions carry no message, so toString is used instead and the caller always
			// gets text back.
			String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			MessageService.errString(msg);
			return msg;
		}
	}
}

/*
 * Sends mail through a server that needs a login, using Apache Commons Email, in three forms: HTML
 * text alone, a message with a local file attached, or a message with a file attached from a URL.
 * The constructor fixes the server, sender and login. Each send method copies these into a new
 * email object, so the only settings shared between sends are the content type and the default
 * subject. Each send returns the message ID from Commons Email, or null when no recipients are
 * given.
 */
package com.sys.core.util.email;

import com.sys.core.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.mail.internet.MimeUtility;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

public class EmailGkClient {
	/**
	 * Socket timeout in milliseconds (30 seconds), set on every message before sending.
	 */
	private static final int TIME_OUT = 30000;
	
	private String emailServerAddr;
	private String fromAddr;
	private String userName;
	private String password;
	/**
	 * Passed to setContent for text mails and to updateContentType for multipart mails, so both
	 * default to HTML in UTF-8.
	 */
	private String contentType = "text/html;charset=UTF-8";
	/**
	 * Subject used whenever the caller passes a blank one.
	 */
	private String defaultSubject = "未知主题";
	
	/**
	 * Rejects any argument that StringUtils.isBlank flags before storing anything, so a built
	 * client always has a server, sender and login.
	 */
	public EmailGkClient(String emailServerAddr, String fromAddr, String userName, String password) throws NullPointerException {
		if (StringUtils.isBlank(emailServerAddr) || StringUtils.isBlank(fromAddr) || StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
			throw new NullPointerException("构造参数不能为null或者空");
		}
		this.emailServerAddr = emailServerAddr;
		this.fromAddr = fromAddr;
		this.userName = userName;
		this.password = password;
	}
	
	
	/**
	 * 发送文本内容到客户端
	 *
	 * @param subject 邮件主题
	 * @param msg 邮件内容
	 * @param toAddrs 接收的地址
	 * @return 邮件ID
	 * @throws EmailException 发送异常
	 */
	public String sendText(String subject ,String msg ,String[] toAddrs) throws EmailException {
		SimpleEmail email = new SimpleEmail();
		email.setSocketTimeout(TIME_OUT);
		email.setAuthentication(userName, password);
		email.setHostName(emailServerAddr);
		// With a null or empty recipient array nothing is sent, and the method returns null
		// instead of throwing.
		if (toAddrs != null && toAddrs.length > 0) {
			for (String toAddr : toAddrs) {
				email.addTo(toAddr);
			}
			email.setFrom(fromAddr); 
			if (StringUtils.isBlank(subject)) {
				subject = this.defaultSubject;
			}
			email.setSubject(subject);
			// setContent with the stored type sends msg as HTML rather than plain text.
			email.setContent(msg, this.contentType);
			return email.send();
		} 
		return null;
	}
	
	
	/**
	 * 发送客户端本地文件<br/>
	 *
	 * @param subject 邮件主题
	 * @param msg 邮件内容
	 * @param path 文件路径
	 * @param description 文件描述
	 * @param fileName 文件名称
	 * @param toAddrs 接收的地址
	 * @return 邮件ID
	 * @throws EmailException
	 * @throws UnsupportedEncodingException
	 */
	public String sendLocalFile(String subject ,String msg ,String path ,String description ,String fileName ,String[] toAddrs) throws EmailException, UnsupportedEncodingException {
		EmailAttachment attachment = null;
		// A blank path means no attachment; the mail is still sent with only the message.
		if (StringUtils.isNotBlank(path)) {
			attachment = new EmailAttachment();
			attachment.setPath(path);
			attachment.setDisposition("attachment"); 
			attachment.setDescription(description);
			if (StringUtils.isBlank(fileName)) {
				// Takes the last slash-separated segment, e.g. /tmp/report.pdf gives report.pdf; a
				// path with no forward slash keeps the whole path, because lastIndexOf returns -1.
				fileName = path.substring(path.lastIndexOf("/") + 1); 
			}
			// MimeUtility.encodeText encodes non-ASCII names so they fit in mail headers; it is
			// the source of UnsupportedEncodingException.
			attachment.setName(MimeUtility.encodeText(fileName));
		}
		MultiPartEmail email = new MultiPartEmail();
		email.setSocketTimeout(TIME_OUT);
		email.updateContentType(this.contentType);
		email.setAuthentication(userName, password);
		email.setHostName(emailServerAddr); 
		if (toAddrs != null && toAddrs.length > 0) {
			for (String toAddr : toAddrs) {
				email.addTo(toAddr);
			}
			email.setFrom(fromAddr); 
			if (StringUtils.isBlank(subject)) {
				subject = this.defaultSubject;
			}
			email.setSubject(subject);
			email.setMsg(msg);
			if (attachment != null) {
				email.attach(attachment);
			}
			return email.send();
		} 
		return null;
	}
	
	
	public String sendURLFile(String subject ,String msg ,URL url ,String description ,String fileName ,String[] toAddrs) throws EmailException, UnsupportedEncodingException {
		EmailAttachment attachment = null;
		
		if (url != null) {
			attachment = new EmailAttachment();
			attachment.setURL(url);
			attachment.setDisposition("attachment");
			attachment.setDescription(description);
			String urlStr = url.toString();
			if (StringUtils.isBlank(fileName)) {
				fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1); 
			}
			attachment.setName(MimeUtility.encodeText(fileName));
		}
		MultiPartEmail email = new MultiPartEmail();
		email.setSocketTimeout(TIME_OUT);
		email.updateContentType(this.contentType);
		email.setAuthentication(userName, password);
		email.setHostName(emailServerAddr);
		if (toAddrs != null && toAddrs.length > 0) {
			for (String toAddr : toAddrs) {
				email.addTo(toAddr);
			}
			email.setFrom(fromAddr); 
			if (StringUtils.isBlank(subject)) {
				subject = this.defaultSubject;
			}
			email.setSubject(subject);
			email.setMsg(msg);
			if (attachment != null) {
				email.attach(attachment);
			}
			return email.send();
		} 
		return null;
	}
	
	
	/**
	 * Affects only sends made after the call; the value is not checked.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}


	public void setDefaultSubject(String defaultSubject) {
		this.defaultSubject = defaultSubject;
	}
	
}

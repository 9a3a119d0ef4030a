/*
 * Starts a GreenMail SMTP server before each test, sends through EmailGkClient with matching
 * credentials, and then inspects what arrived. One test checks an HTML text message with two
 * recipients. The other checks a message with a local file attached, including the default subject
 * and the attachment's name, description and bytes.
 */
package com.sys.core.util.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * EmailGkClient 向本机 SMTP 服务(GreenMail)发送邮件.
 * EmailGkClient 不设端口, commons-email 固定用 SMTP 的 25 端口, 故 GreenMail 监听 127.0.0.1:25.
 */
public class EmailGkClientTest {

	private GreenMail greenMail;

	private EmailGkClient client;

	@Before
	public void start() {
		greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("essh@127.0.0.1", "essh", "secret");
		greenMail.start();
		client = new EmailGkClient("127.0.0.1", "essh@127.0.0.1", "essh", "secret");
	}

	@After
	public void stop() {
		// Stopped after every test so the next test can bind the same port again.
		greenMail.stop();
	}

	@Test
	public void textMailArrivesWithSubjectBodyAndRecipients() throws Exception {
		// sendText returns the Message-ID, which is matched against the received header below.
		String id = client.sendText("周报", "<b>本周完成</b>", new String[] { "a@127.0.0.1", "b@127.0.0.1" });

		// GreenMail stores one copy per recipient, so two recipients mean two received messages.
		assertTrue(greenMail.waitForIncomingEmail(10000, 2));
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals(id, received.getMessageID());
		assertEquals("周报", received.getSubject());
		// The body arrives exactly as given, markup included.
		assertEquals("<b>本周完成</b>", received.getContent());
		assertEquals("essh@127.0.0.1", ((InternetAddress) received.getFrom()[0]).getAddress());
		assertEquals(2, received.getRecipients(Message.RecipientType.TO).length);
		assertEquals("b@127.0.0.1", ((InternetAddress) received.getRecipients(Message.RecipientType.TO)[1]).getAddress());
	}

	@Test
	public void localFileArrivesAsAttachmentNamedAfterItsPath() throws Exception {
		File file = File.createTempFile("月度报表", ".txt");
		file.deleteOnExit();
		// The CRLF line ending and non-ASCII text make any change to the bytes visible.
		byte[] data = "第一行\r\n第二行".getBytes("UTF-8");
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();

		// 文件名为空时取路径最后一段
		client.sendLocalFile("", "见附件", file.getPath(), "月度报表", null, new String[] { "a@127.0.0.1" });

		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage received = greenMail.getReceivedMessages()[0];
		// An empty subject is replaced by a default one.
		assertEquals("未知主题", received.getSubject());
		MimeMultipart multipart = (MimeMultipart) received.getContent();
		assertEquals(2, multipart.getCount());
		assertEquals("见附件", multipart.getBodyPart(0).getContent());
		BodyPart attachment = multipart.getBodyPart(1);
		assertEquals(BodyPart.ATTACHMENT, attachment.getDisposition());
		// The attachment name can arrive MIME-encoded, so it is decoded before being compared with
		// the temp file's name.
		assertEquals(file.getName(), MimeUtility.decodeText(attachment.getFileName()));
		assertEquals("月度报表", attachment.getDescription());
		// The bytes must match exactly.
		assertArrayEquals(data, IOUtils.toByteArray(attachment.getInputStream()));
	}

}

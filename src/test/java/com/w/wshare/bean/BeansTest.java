/*
 * Feeds hand-written XML replies to the bean parsers and checks which fields each bean keeps. It
 * also checks that the shared-hotspot QR text survives an encode and a decode. Each case builds
 * its own reply through xml(), so the tests share no state and can run in any order.
 */
package com.w.wshare.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.w.common.util.CyptoUtils;
import com.w.wshare.AppException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The beans read the XML that the server sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeansTest {

	private static InputStream xml(String s) {
		// UTF-8 is named explicitly so the Chinese text in some replies reaches the parsers byte
		// for byte, whatever the platform's default charset is.
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void resultReadsCodeMessageAndParams() throws Exception {
		Result r = Result.parse(xml("<root><Result><Code>1</Code><Message> ok </Message>"
				+ "<Params><Score>4</Score><Coin>3.5</Coin><Coin>7</Coin></Params></Result></root>"));
		assertTrue(r.OK());
		// The message is trimmed: " ok " comes back as "ok".
		assertEquals("ok", r.getMessage());
		assertEquals("4", r.getParams().get(0).get("Score"));
		// Coin appears twice in Params, and asking for it by name gives the later value, 7, not
		// 3.5.
		assertEquals("7", r.getParams("Coin"));
		// A non-numeric Code such as "x" makes OK() false rather than throwing.
		assertFalse(Result.parse(xml("<Result><Code>x</Code></Result>")).OK());
		// When the reply has no Result element, parse returns null instead of an empty Result.
		assertNull(Result.parse(xml("<root><Code>1</Code></root>")));
	}

	@Test
	public void userAndProfileReadTheAccount() throws Exception {
		String doc = "<root><Result><Code>1</Code><Message>登录成功</Message></Result>"
				+ "<User><Uid>42</Uid><Sid>tok</Sid><UserName>alice</UserName><Coin>12.50</Coin>"
				+ "<Mobile>13800000000</Mobile></User>"
				+ "<Notice><SysCount>1</SysCount><MsgCount>2</MsgCount><PayCount>3</PayCount><NewFansCount>0</NewFansCount></Notice>"
				+ "<NetList><Id>7</Id><Uid>42</Uid><Ssid>Home</Ssid><Bssid>aa:bb:cc:dd:ee:ff</Bssid>"
				+ "<Encrypt>[WPA2-PSK-CCMP]</Encrypt><Passwd>secret</Passwd><Status>1</Status></NetList></root>";
		User u = User.parse(xml(doc));
		assertEquals(42, u.getUid());
		assertEquals("tok", u.getSid());
		assertEquals("alice", u.getName());
		assertEquals(12.5, u.getCoin(), 0.001);
		// The same reply is parsed again as a Profile, which keeps the user, the notice counters
		// and the NetList hotspots together.
		Profile p = Profile.parse(xml(doc));
		assertEquals(42, p.getUid());
		assertEquals(12.5, p.getCoin(), 0.001);
		assertEquals("13800000000", p.getUser().getMobile());
		assertEquals(2, p.getNotice().getMsgCount());
		assertEquals(3, p.getNotice().getPayCount());
		Link l = p.getLink().get(0);
		assertEquals(7, l.getID());
		// Inside a profile the raw capability string [WPA2-PSK-CCMP] is reduced to "WPA", while
		// the List reply below keeps OPEN exactly as sent.
		assertEquals("WPA", l.getEncrypt());
		assertEquals("secret", l.getPasswd());
	}

	@Test
	public void listsReadTheirItems() throws Exception {
		LinkList links = LinkList.parse(xml("<root><List><Id>7</Id><Uid>42</Uid><Ssid>Cafe</Ssid>"
				+ "<Bssid>aa:bb:cc:dd:ee:ff</Bssid><Encrypt>OPEN</Encrypt><Fee>20</Fee><Lat>31.5</Lat>"
				+ "<Rating>4</Rating><Status>1</Status></List></root>"));
		Link l = links.getLinklist().get(0);
		assertEquals("Cafe", l.getSSID());
		assertEquals(20, l.getFee());
		// The Rating element is read back through getLike.
		assertEquals(4, l.getLike());
		assertEquals(31.5, l.getLat(), 0.001);
		assertEquals("OPEN", l.getEncrypt());

		MessageList msgs = MessageList.parse(xml("<root><MessageList><Id>5</Id><Title>t</Title>"
				+ "<Status>1</Status></MessageList><MessageList><Id>6</Id></MessageList></root>"));
		assertEquals(2, msgs.getMessagelist().size());
		assertEquals(5, msgs.getMessagelist().get(0).getID());

		PayList pays = PayList.parse(xml("<root><Sum>12.5</Sum><PayList><Id>9</Id><Tid>4</Tid>"
				+ "<Coin>1.5</Coin></PayList></root>"));
		assertEquals(12.5, pays.getSum(), 0.001);
		assertEquals(4, pays.getPaylist().get(0).getTid());

		ServiceFeedList feeds = ServiceFeedList.parse(xml("<root><SysList><Id>3</Id><Title>欢迎</Title></SysList></root>"));
		assertEquals("欢迎", feeds.getFeedlist().get(0).getTitle());

		ServiceList goods = ServiceList.parse(xml("<root><Service><Id>1</Id><Userid>2</Userid><Name>卡</Name>"
				+ "<Price>0.5</Price><Url>http://h/?a=b</Url></Service></root>"));
		ServiceList.Service s = goods.getServicelist().get(0);
		assertEquals("卡", s.getName());
		assertEquals("0.5", s.getPrice());
		// A Service without a Picture element yields an empty string, not null.
		assertEquals("", s.getPicture());
	}

	@Test
	public void malformedReplyIsAnXmlError() throws Exception {
		try {
			// The List element is never closed, so parsing fails, and the failure surfaces as an
			// AppException of the XML type.
			LinkList.parse(xml("<root><List><Ssid>a</List>"));
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_XML, e.getType());
		}
	}

	@Test
	public void qrTextRoundTripsAndSplitsIntoSixFields() throws Exception {
		String text = "Home | secret | WPA | aa:bb:cc:dd:ee:ff | 42 | 1";
		String code = CyptoUtils.encode(text, "LINK_KEY_PLACEHOLDER");
		String plain = CyptoUtils.decode(code, "LINK_KEY_PLACEHOLDER");
		assertEquals(text, plain);
		// Swapping the " | " separator for commas splits the decoded text into six fields, with
		// the BSSID at index 3.
		String[] fields = plain.replace(" | ", ",").split(",");
		assertEquals(6, fields.length);
		assertEquals("aa:bb:cc:dd:ee:ff", fields[3]);
		// A hex-written MD5 digest is always 32 characters long, whatever the input.
		assertEquals(32, CyptoUtils.md5("Home,secret").length());
	}
}

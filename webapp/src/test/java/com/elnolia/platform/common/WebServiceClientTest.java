package com.elnolia.platform.common;

import static org.junit.Assert.*;

import org.apache.axis.AxisFault;
import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.bean.ServiceBean;
import com.elnolia.platform.common.bean.ServiceClient;
import com.elnolia.platform.util.WebServiceClient;

/** F3: SOAP calls to the SSO stand-in served by the webapp, behind IpAuthentionHandler. */
public class WebServiceClientTest extends WebTestBase {
	static final String URL = BASE + "services/User.jws";

	private static Object apps() throws Exception {
		return WebServiceClient.invoke(URL, "getUserAppInfo", new Object[] { "admin" });
	}

	@Test
	public void callsReachTheService() throws Exception {
		assertEquals("[{\"APP_CODE\":\"elnolia\",\"APP_NAME\":\"Elnolia platform\"},{\"APP_CODE\":\"zkxj\",\"APP_NAME\":\"Zkxj\"}]",
				apps());
		ServiceBean bean = new ServiceBean(URL, "getUserAppInfo", "opno", "http://elnolia.example/");
		bean.addParameter(1, "user1");
		assertEquals("[{\"APP_CODE\":\"elnolia\",\"APP_NAME\":\"Elnolia platform\"}]", ServiceClient.getWebServiceResult(bean));
		Object pwd = scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'user3'");
		assertEquals("原密码验证失败，请检查.", WebServiceClient.invoke(URL, "updatePassword", new Object[] { "user3", "x", "wrong" }));
		assertEquals(pwd, scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'user3'"));
		try {
			WebServiceClient.invoke(URL, "noSuchMethod", null);
			fail();
		} catch (AxisFault expected) {
		}
	}

	@Test
	public void ipCheck() throws Exception {
		try {
			System.setProperty("message.ip_allow", "^10\\.,^192\\.168\\.");
			try {
				apps();
				fail("127.0.0.1 is not allowed");
			} catch (AxisFault f) {
				assertTrue(f.getFaultString(), f.getFaultString().contains("127.0.0.1"));
			}
			System.setProperty("message.ip_allow", "");
			try {
				apps();
				fail("no allowed address");
			} catch (AxisFault expected) {
			}
			System.setProperty("message.ip_switcher", "off");
			assertNotNull(apps());
			System.setProperty("message.ip_switcher", "on");
			System.setProperty("message.ip_allow", "^10\\.,^127\\.0\\.0\\.");
			assertNotNull(apps());
		} finally {
			System.clearProperty("message.ip_allow");
			System.clearProperty("message.ip_switcher");
		}
	}
}

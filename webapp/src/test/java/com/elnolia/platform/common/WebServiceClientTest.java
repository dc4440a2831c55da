/*
 * Calls the User.jws SOAP service served by the running webapp, through WebServiceClient and
 * through ServiceClient with a ServiceBean, and checks IpAuthentionHandler against the ip_allow
 * entry. The handler is invoked directly on a MessageContext whose servlet request is a proxy
 * answering only getRemoteAddr. ipCheck changes MessageService's static messages Properties by
 * reflection and puts the old value back in finally.
 */
package com.elnolia.platform.common;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.bean.ServiceBean;
import com.elnolia.platform.common.bean.ServiceClient;
import com.elnolia.platform.util.WebServiceClient;
import com.xmzy.framework.service.MessageService;

/** SOAP calls to the SSO stand-in served by the webapp; IpAuthentionHandler's address check. */
public class WebServiceClientTest extends WebTestBase {
	static final String URL = BASE + "services/User.jws";

	@Test
	public void callsReachTheService() throws Exception {
		// invoke takes the endpoint, the operation name and its arguments.
		assertTrue(String.valueOf(WebServiceClient.invoke(URL, "getUserAppInfo", new Object[] { "admin" })).contains("elnolia"));
		ServiceBean bean = new ServiceBean(URL, "getUserAppInfo", "opno", "http://elnolia.example/");
		// Sets the argument at position 1 for the operation named in the bean.
		bean.addParameter(1, "user1");
		assertTrue(String.valueOf(ServiceClient.getWebServiceResult(bean)).contains("elnolia"));
		try {
			// An unknown operation is raised as an AxisFault.
			WebServiceClient.invoke(URL, "noSuchMethod", null);
			fail();
		} catch (AxisFault expected) {
		}
	}

	/** The configured ip_allow (messages.properties) lets 127.0.0.1 through and refuses another address. */
	@Test
	public void ipCheck() throws Exception {
		IpAuthentionHandler handler = new IpAuthentionHandler();
		// An allowed address returns normally.
		handler.invoke(from("127.0.0.1"));
		try {
			handler.invoke(from("203.0.113.9"));
			fail("203.0.113.9 is not allowed");
		} catch (MissingResourceException refused) { // Axis has no message "wrong ip：..."; over SOAP this becomes the fault
			assertTrue(refused.getMessage(), refused.getMessage().contains("203.0.113.9"));
		}
		// an entry must match the whole address
		Field f = MessageService.class.getDeclaredField("messages");
		f.setAccessible(true);
		Properties p = (Properties) f.get(null);
		String allow = p.getProperty("ip_allow");
		// The dots are escaped, so only literal dots match and the pattern is tested against the
		// whole address.
		p.setProperty("ip_allow", "127\\.0\\.0\\.1");
		try {
			handler.invoke(from("127.0.0.1"));
			handler.invoke(from("127.0.0.12"));
			fail("127.0.0.12 is not allowed");
		} catch (MissingResourceException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("127.0.0.12"));
		} finally {
			p.setProperty("ip_allow", allow);
		}
	}

	/** A SOAP call's context whose servlet request comes from remoteAddr. */
	private static MessageContext from(String remoteAddr) {
		MessageContext mc = new MessageContext(null);
		// Every proxy method other than getRemoteAddr returns null.
		mc.setProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST, Proxy.newProxyInstance(WebServiceClientTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, a) -> "getRemoteAddr".equals(m.getName()) ? remoteAddr : null));
		return mc;
	}
}

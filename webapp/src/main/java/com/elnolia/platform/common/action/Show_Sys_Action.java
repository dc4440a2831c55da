/*
 * Builds a status page of runtime facts. Request parameters may first toggle the form cache, set
 * the slow-call logging threshold and trigger a garbage collection. Framework counters, all JVM
 * system properties, memory figures, host address, start time, uptime and the logged-in session
 * list are then put into the context for display. The host address comes from one of two interface
 * scans, chosen by operating system. doException is empty, so this class adds no error output.
 */
package com.elnolia.platform.common.action;

import com.xmzy.frameext.form.FormLoader;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.channel.http.HttpChannelServlet;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 显示系统参数
 * 
 */
public class Show_Sys_Action extends ActionImp {

	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		return 1;
	}

	protected void doException(ActionContext ac, Exception err) {

	}


	protected int performExecute(ActionContext ac) throws Exception {

		String s = ac.getHttpRequest().getParameter("formusecache");
		if (s != null) {

			// Only "true" or "false", in any case, change the cache flag; other values leave it as
			// it is.
			if (s.equalsIgnoreCase("true"))
				FormLoader.setbUseCache(true);
			else if (s.equalsIgnoreCase("false"))
				FormLoader.setbUseCache(false);
		}
		s = ac.getHttpRequest().getParameter("logexecutetime");
		if (s != null) {
			// The value is in seconds and is stored as milliseconds, e.g. 5 becomes 5000; zero or
			// negative values are ignored, and non-numbers throw NumberFormatException.
			if (Integer.parseInt(s) > 0) {
				HttpChannelServlet.setLogExecuteTime(Integer.parseInt(s) * 1000);
			}
		}
		ac.setStringValue("FrameworkVersion", "2.2");
		ac.setStringValue("Context_path", FrameworkConstant.getAppContextPath());

		ac.setObjValue("LoadFileCache", FormLoader.isbUseCache());
		ac.setObjValue("PerExecuteTime", HttpChannelServlet.getPerExecuteTime());
		ac.setObjValue("TotalExecuteNumber", HttpChannelServlet
				.getTotalExecuteNum());
		ac.setObjValue("MaxExecuteTime", HttpChannelServlet.getMaxExecuteTime());
		ac.setObjValue("LogExecuteTime", HttpChannelServlet.getLogExecuteTime());
		// The session count is the size of the framework's session map, which also supplies the
		// list built below.
		ac.setObjValue("SessionSize", FrameworkConstant.getHmSessionId().size());
		Set keyset = System.getProperties().keySet();
		Iterator I = keyset.iterator();

		while (I.hasNext()) {
			Object obj = I.next();
			// Dots become underscores, so a key such as java.version is stored as java_version.
			ac.setObjValue(obj.toString().replace(".", "_"), System
					.getProperty(String.valueOf(obj)));
		}

		Runtime runTime = Runtime.getRuntime();
		// Both figures are in kilobytes and are read before the optional collection below, so they
		// show memory as it was before any gc.
		ac.setObjValue("totalMemory", runTime.totalMemory() / 1024);
		ac.setObjValue("freeMemory", runTime.freeMemory() / 1024);

		// Pending finalizers run first, then a collection is requested.
		if ("true".equals(ac.getHttpRequest().getParameter("gc"))) {
			runTime.runFinalization();
			runTime.gc();
			logger.debug("虚拟机强制垃圾回收");
		}

		InetAddress addr = null;
		if (!isWindowsOS()) {
			addr = getLinuxLocalAddress();
		} else {
			addr = getWindowLocalAddress();
		}

		// Both lookups can fall back to InetAddress.getLocalHost, which throws
		// UnknownHostException when the local host can't be resolved.
		ac.setObjValue("computer_ip", addr.getHostAddress().toString());
		ac.setObjValue("computer_name", addr.getHostName().toString());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ac.setObjValue("appStartDate", sdf
				.format(FrameworkConstant.getAppStartDate()));
		// Uptime in milliseconds is split into hours, minutes and seconds: e.g. 3,725,000 ms gives
		// 1 hour (3,725,000 / 3,600,000), 2 minutes (62 % 60) and 5 seconds (3,725 % 60). Each
		// part takes its own new Date(), so the three parts can come from slightly different
		// instants.
		ac.setObjValue("postDate", (new Date().getTime() - FrameworkConstant
				.getAppStartDate().getTime())
				/ (60 * 60 * 1000)
				+ "小时，"
				+ (new Date().getTime() - FrameworkConstant.getAppStartDate()
						.getTime())
				/ (60 * 1000) % 60
				+ "分钟，"
				+ (new Date().getTime() - FrameworkConstant.getAppStartDate()
						.getTime())
				/ 1000 % 60 + "秒");
		// Mirrors the request: 1 only when online is exactly "true", otherwise 0.
		if ("true".equals(ac.getHttpRequest().getParameter("online"))) {
			ac.setIntValue("online", 1);
		} else {
			ac.setIntValue("online", 0);
		}

		Map hmap = FrameworkConstant.getHmSessionId();
		StringBuffer t = new StringBuffer("-------------------<br>");
		Iterator keyValuePairs = hmap.entrySet().iterator();

		// The loop is bounded by the map size and advances the entry iterator once per pass.
		for (int i = 0; i < hmap.size(); i++) {
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			String key = String.valueOf(entry.getKey());// sessionId

			String value = String.valueOf(hmap.get(key));// 标志

			java.lang.Object object = hmap.get(key);//session对象
			if (object != null) {
				// Entries whose value prints as "1" are only markers and are skipped; every other
				// non-null value is cast to DBDYPO to read its login time.
				if (!"1".equals(value)) {
					DBDYPO p = (DBDYPO) object;
					t.append(key + ": "
							+ "登录时间[" + p.get("LOGIN_TIME")
							+ "]<br>");
				}
			}
		}
		ac.setStringValue("SessionIDList", t.toString());

		return 1;
	}

	/**
	 * Picks the first site-local IPv4 address on an interface that is up, not loopback and not
	 * virtual. Failing that, it takes the first non-loopback address met on such interfaces, and
	 * otherwise the JDK's local host. Any exception, including the one thrown inside, is rewrapped
	 * as UnknownHostException with the original as its cause.
	 */
	public static InetAddress getWindowLocalAddress() throws UnknownHostException {
		try {
			InetAddress candidateAddress = null;
			// 遍历网络接口
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				// 在所有的接口下再遍历IP
				if(iface.isLoopback()||iface.isVirtual()||!iface.isUp()){
					continue;
				}
				Enumeration inetAddrs = iface.getInetAddresses();
				while (inetAddrs.hasMoreElements()) {
					InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
					if (!inetAddr.isLoopbackAddress()) {// 排除loopback类型
						if (inetAddr.isSiteLocalAddress() && inetAddr instanceof Inet4Address && inetAddr.getHostAddress().toString().indexOf(":") == -1) {// 如果是site-local地址，就是它了
							return inetAddr;
						} else if (candidateAddress == null) {// site-local类型的地址未被发现，先记录候选地址
							candidateAddress = inetAddr;
						}
					}
				}
			}
			if (candidateAddress != null) {
				return candidateAddress;
			}
			// 如果没有发现 non-loopback地址.只能用最次选的方案
			InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
			if (jdkSuppliedAddress == null) {
				throw new UnknownHostException("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
			}
			return jdkSuppliedAddress;
		} catch (Exception e) {
			UnknownHostException unknownHostException = new UnknownHostException("Failed to determine LAN address: " + e);
			unknownHostException.initCause(e);
			throw unknownHostException;
		}
	}

	/**
	 * 是否操作系统为 windows
	 * 
	 * @return boolean true 是windows
	 */
	public static boolean isWindowsOS() {
		boolean isWindowsOS = false;
		String osName = System.getProperty("os.name");
		// A case-insensitive substring test, so names such as "Windows 10" match.
		if (osName.toLowerCase().indexOf("windows") > -1) {
			isWindowsOS = true;
		}
		return isWindowsOS;
	}

	/**
	 * Returns the first non-loopback IPv4 address in enumeration order, without checking whether
	 * its interface is up or virtual; otherwise it returns InetAddress.getLocalHost.
	 */
	public static InetAddress getLinuxLocalAddress() throws Exception {
		for (Enumeration<NetworkInterface> e1 = NetworkInterface
				.getNetworkInterfaces(); e1.hasMoreElements();) {
			NetworkInterface ni = e1.nextElement();
			for (Enumeration<InetAddress> e2 = ni.getInetAddresses(); e2.hasMoreElements();) {
				InetAddress ia = e2.nextElement();
				
				//非Ipv6地址才可以
				if (ia instanceof Inet6Address) {
					continue;
				}
				
				if (!ia.isLoopbackAddress()) {
					return ia;
				}
				
			}
		}
		return InetAddress.getLocalHost();
	}
	
	/**
	 * Prints the COMPUTERNAME environment variable, which is null where it is unset, and the local
	 * host name, silently ignoring lookup errors.
	 */
	public static void main(String[] args) throws Exception {
		
		Map<String, String> map = System.getenv();
		String computerName = map.get("COMPUTERNAME");
		System.out.println(computerName);
		
		try {
			System.out.println(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
		}
	}

}

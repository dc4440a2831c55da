/*
 * Axis handler that admits or rejects a web service call by the caller's IP address. It takes the
 * servlet request out of the message context, reads the switch and the allow list through
 * MessageService.getMessage, and either returns so the call continues or throws AxisFault to stop
 * it.
 */
package com.elnolia.platform.common;

import com.xmzy.framework.service.MessageService;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.Messages;

/**
 * 用于webservice的ip认证
 */
public class IpAuthentionHandler extends BasicHandler {
    private static final long serialVersionUID = 1L;

    public void invoke(MessageContext messageContext) throws AxisFault {
        // status is only logged and plays no part in the decision.
        String status = (String) getOption("status");
        MessageService.printStrInDevMode("IpAuthentionHandler's  status is :" + status);
        // 调用什么服务
        String uri = messageContext.getSOAPActionURI();
        // 具体服务的某个方法
        String targetService = messageContext.getTargetService();
        MessageService.printStrInDevMode("webservice开始IP认证：service>>" + uri + "/" + targetService);
        // 客户端IP
        String name = HTTPConstants.MC_HTTP_SERVLETREQUEST;
        // The servlet request is read from the property that Axis's HTTP transport stores under
        // MC_HTTP_SERVLETREQUEST.
        HttpServletRequest request = (HttpServletRequest) messageContext.getProperty(name);
        String remoteAddr = request.getRemoteAddr();
        MessageService.printStrInDevMode("客户端IP：" + remoteAddr);
        // IP校验开关
        String switcher = MessageService.getMessage("ip_switcher");
        MessageService.printStrInDevMode("IP校验开关：" + switcher);
        // Only "on", in any case, enables the check; "off", any other value or a missing switch
        // falls through and the call proceeds.
        if ("on".equalsIgnoreCase(switcher)) {
            MessageService.printStrInDevMode("服务端IP校验开关处于【打开】状态，需要校验IP");
            // 其他IP规则配置
            String regx = MessageService.getMessage("ip_allow");
            MessageService.printStrInDevMode("允许调用服务的IP地址有：" + regx);
            // Entries such as "10\\.0\\.0\\.\\d+" are tried in order, and the first full match
            // admits the caller.
            if (regx != null && regx.length() > 0) {
                // Each comma-separated entry is a regular expression that must match the whole
                // address (matches()); note that "." matches any character.
                String[] regxArray = regx.split(",");
                boolean ip_check = false;
                for (int i = 0; i < regxArray.length; i++) {
                    Pattern p = Pattern.compile(regxArray[i]);
                    boolean flag = p.matcher(remoteAddr).matches();
                    if (flag) {
                        ip_check = true;
                        break;
                    }
                }
                if (ip_check) {
                    MessageService.printStrInDevMode("IP校验通过！");
                    return;
                } else {
                    // No entry matched, so the fault message names the rejected address.
                    throw new AxisFault("", Messages.getMessage("wrong ip：" + remoteAddr), null, null);
                }
            } else {
                MessageService.printStrInDevMode("请指定校验的客户端IP！");
                // While the switch is on, an empty or missing allow list rejects every call.
                throw new AxisFault();
            }
        } else if ("off".equalsIgnoreCase(switcher)) {
            MessageService.printStrInDevMode("服务端IP校验开关处于【关闭】状态，不需要校验IP");
        }
    }
}

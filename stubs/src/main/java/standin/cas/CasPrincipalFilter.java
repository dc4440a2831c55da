// Stand-in for CAS sign-in (not a CAS client or server): gives requests a CAS principal from its own data.
package standin.cas;

import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.core.FrameworkConstant;

import java.io.IOException;
import java.security.Principal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;

import standin.SsoData;

/**
 * Stand-in for CAS sign-in (the CAS server and cas-client-core's authentication and validation
 * filters). In the "cas" and "localcas" login modes (FrameworkConstant.getLoginMode(), read at each
 * request) it gives requests an AttributePrincipal, as UserLoginUtil reads it, with the attributes
 * OPNO, OPNAME, PERSON_ID, ORGCODE, APP_CODE, ENABLED and USERTYPE.
 * <p>
 * The user is named by the request parameter {@code casUser}; the
 * principal is then kept in the HttpSession (as the CAS client keeps its assertion), so later requests
 * of the same session carry it without naming the user again. OPNO, OPNAME, PERSON_ID, ORGCODE, ENABLED
 * and USERTYPE come from the user's TS_OP row (a column the table lacks gives no value); APP_CODE from the
 * stand-in's own data (standin/sso-users.properties), or from the request parameter {@code casAppCode}
 * when given. A user not in TS_OP gets no principal (as a failed CAS sign-in). In other login modes
 * requests pass unchanged.
 */
public class CasPrincipalFilter implements Filter {

    /** Request parameter naming the signed-in user. */
    public static final String PARAM_USER = "casUser";
    /** Request parameter overriding APP_CODE. */
    public static final String PARAM_APP_CODE = "casAppCode";
    /** HttpSession attribute holding the principal. */
    public static final String SESSION_KEY = "standin.cas.principal";

    private static final String[] TS_OP_ATTRS = {"OPNO", "OPNAME", "PERSON_ID", "ORGCODE", "ENABLED", "USERTYPE"};

    public void init(FilterConfig filterConfig) {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        String mode = FrameworkConstant.getLoginMode();
        if (!(req instanceof HttpServletRequest) || !("cas".equals(mode) || "localcas".equals(mode))) {
            chain.doFilter(req, resp);
            return;
        }
        HttpServletRequest request = (HttpServletRequest) req;
        AttributePrincipal principal = null;
        String user = request.getParameter(PARAM_USER);
        // Unlike cas-client-core, which validates a service ticket with the CAS server, this stub
        // signs in whoever the casUser parameter names, with no check.
        if (user != null && !user.isEmpty()) {
            principal = signIn(user, request.getParameter(PARAM_APP_CODE));
            HttpSession session = request.getSession(true);
            if (principal != null) {
                session.setAttribute(SESSION_KEY, principal);
            } else {
                session.removeAttribute(SESSION_KEY);
            }
        } else {
            HttpSession session = request.getSession(false);
            if (session != null) {
                principal = (AttributePrincipal) session.getAttribute(SESSION_KEY);
            }
        }
        // With no principal the request goes on signed out; cas-client-core's authentication
        // filter would instead redirect to the CAS login address.
        if (principal == null) {
            chain.doFilter(req, resp);
            return;
        }
        final AttributePrincipal p = principal;
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public Principal getUserPrincipal() {
                return p;
            }

            @Override
            public String getRemoteUser() {
                return p.getName();
            }
        }, resp);
    }

    /** The principal of the user's TS_OP row, or null when the user is not there. */
    static AttributePrincipal signIn(String opno, String appCodeOverride) {
        DBDYPO row = readUser(opno);
        if (row == null) {
            return null;
        }
        Map<String, Object> attrs = new HashMap<String, Object>();
        for (String name : TS_OP_ATTRS) {
            Object v = row.get(name);
            if (v instanceof Boolean) {
                attrs.put(name, ((Boolean) v).booleanValue() ? "1" : "0");
            } else if (v != null) {
                attrs.put(name, String.valueOf(v));
            }
        }
        String appCode = appCodeOverride != null ? appCodeOverride : SsoData.appCodes(opno);
        attrs.put("APP_CODE", appCode);
        return new AttributePrincipalImpl(String.valueOf(attrs.get("OPNO")), attrs);
    }

    /** The user's TS_OP row, or null when absent or unreadable. */
    private static DBDYPO readUser(String opno) {
        Connection conn = DBConn.getConnection();
        try {
            DBDYPO po = new DBDYPO("TS_OP", "OPNO");
            po.set("OPNO", opno);
            DBDYPO[] rows = conn == null ? null : DBDYDao.selectByID(conn, po);
            return rows == null || rows.length == 0 ? null : rows[0];
        } finally {
            DBConn.closeConnection(conn);
        }
    }
}

// Stand-in for the SSO server's user web service (User.jws), served by Axis in this webapp.
package standin.sso;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xmzy.frameext.simpledb.DBConn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import standin.SsoData;

/**
 * Stand-in for the SSO server's user web service, {@code <TS_PARAM 9>User.jws}. Served by Axis 1.4 in
 * the running webapp as the RPC service "User.jws" (WEB-INF/server-config.wsdd), behind the platform's
 * IpAuthentionHandler. Callers: ChangePasswordAction (cas mode) -> updatePassword,
 * SsoUserQueryService.getUserApp -> getUserAppInfo, both through WebServiceClient.
 * Passwords live in TS_OP.PWD (the mixed MD5 the caller passes); the users' applications come from the
 * stand-in's own data (standin/sso-users.properties).
 */
public class UserService {

    /** Answer when the password was changed. */
    public static final String MSG_OK = "修改成功.";
    /** Answer when the old password does not match (or the user is unknown). */
    public static final String MSG_OLD_WRONG = "原密码验证失败，请检查.";
    /** Answer when the change could not be written. */
    public static final String MSG_FAILED = "修改密码失败.";

    /**
     * Changes the user's password when the old one matches.
     *
     * @param opno   the user (TS_OP.OPNO)
     * @param newPwd the new mixed MD5 (Encrypt.getMixMD5(opno, password))
     * @param oldPwd the old mixed MD5
     * @return a message for the user: {@link #MSG_OK}, {@link #MSG_OLD_WRONG} or {@link #MSG_FAILED}
     */
    public String updatePassword(String opno, String newPwd, String oldPwd) {
        if (isEmpty(opno) || isEmpty(newPwd) || oldPwd == null) {
            return MSG_FAILED;
        }
        Connection conn = null;
        try {
            conn = DBConn.getConnection();
            if (conn == null) {
                return MSG_FAILED;
            }
            try (PreparedStatement ps = conn.prepareStatement("select 1 from TS_OP where OPNO = ? and PWD = ?")) {
                ps.setString(1, opno);
                ps.setString(2, oldPwd);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return MSG_OLD_WRONG;
                    }
                }
            }
            int n;
            try (PreparedStatement ps = conn.prepareStatement("update TS_OP set PWD = ? where OPNO = ? and PWD = ?")) {
                ps.setString(1, newPwd);
                ps.setString(2, opno);
                ps.setString(3, oldPwd);
                n = ps.executeUpdate();
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return n == 1 ? MSG_OK : MSG_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            return MSG_FAILED;
        } finally {
            DBConn.closeConnection(conn);
        }
    }

    /**
     * The applications the user may use, as a JSON array of {"APP_CODE", "APP_NAME"} objects
     * ("[]" for a user with none or an unknown user).
     *
     * @param opno the user (TS_OP.OPNO)
     * @return the JSON text
     */
    public String getUserAppInfo(String opno) {
        JSONArray apps = new JSONArray();
        for (String code : SsoData.appCodeList(opno)) {
            JSONObject app = new JSONObject(true);
            app.put("APP_CODE", code);
            app.put("APP_NAME", SsoData.appName(code));
            apps.add(app);
        }
        return apps.toJSONString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

// Stand-in data for the SSO server and CAS sign-in stand-ins (not the real servers).
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in data shared by the SSO user web service stand-in and the CAS sign-in stand-in: the
 * applications each user may use (what the SSO server keeps), read from standin/sso-users.properties
 * on the class path.
 */
public final class SsoData {
    private static final Properties PROPS = load();

    private SsoData() {
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = SsoData.class.getResourceAsStream("/standin/sso-users.properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read standin/sso-users.properties", e);
        }
        return p;
    }

    /** The comma-separated application codes the user may use; "" when none. */
    public static String appCodes(String opno) {
        return opno == null ? "" : PROPS.getProperty("user." + opno, "").trim();
    }

    /** The application codes the user may use, in their listed order. */
    public static List<String> appCodeList(String opno) {
        List<String> list = new ArrayList<String>();
        for (String code : appCodes(opno).split(",")) {
            if (!code.trim().isEmpty()) {
                list.add(code.trim());
            }
        }
        return list;
    }

    /** The application's name; the code itself when none is set. */
    public static String appName(String code) {
        return PROPS.getProperty("app." + code, code);
    }
}

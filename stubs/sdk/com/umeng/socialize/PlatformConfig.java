// Stand-in for the Umeng share SDK: records the platform keys; sharing goes through Android's share sheet (utils.MyShare).
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /** Platform name to its {id, secret}. */
    public static final Map<String, String[]> keys = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        keys.put("WEIXIN", new String[]{id, secret});
    }

    public static void setQQZone(String id, String secret) {
        keys.put("QQ", new String[]{id, secret});
    }
}

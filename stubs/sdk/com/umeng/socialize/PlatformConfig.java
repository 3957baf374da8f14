// Stand-in for the Umeng share SDK: the platform keys; no platform client is used (utils.MyShare shares through
// Android's share sheet), so they go nowhere.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String secret) {
    }
}

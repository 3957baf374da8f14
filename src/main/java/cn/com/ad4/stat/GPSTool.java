/*
 * Keeps a latitude and longitude in static fields; both start at -1 and change only through their
 * setters.
 */
package cn.com.ad4.stat;

/**
 * 保存 initSdk 传入的经纬度，-1 表示未知
 */
public class GPSTool {
    private static float latitude = -1;
    private static float longitude = -1;

    public static void setLatitude(float latitude) {
        GPSTool.latitude = latitude;
    }

    public static void setLongitude(float longitude) {
        GPSTool.longitude = longitude;
    }
}

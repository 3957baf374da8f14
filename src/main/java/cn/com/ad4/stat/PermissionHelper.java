/*
 * Holds one pending callback in a static field. setCallback replaces any earlier callback. take
 * reads and clears it under the class lock, so a stored callback hears at most one outcome.
 */
package cn.com.ad4.stat;

/**
 * 保存当前等待授权结果的回调，ADActivity 得到结果后回调一次
 */
public class PermissionHelper {
    private static PermissionCallback callback;

    public static synchronized void setCallback(PermissionCallback permissionCallback) {
        callback = permissionCallback;
    }

    static void onGranted() {
        PermissionCallback c = take();
        if (c != null) {
            c.onGranted();
        }
    }

    static void onDenied() {
        PermissionCallback c = take();
        if (c != null) {
            c.onDenied();
        }
    }

    private static synchronized PermissionCallback take() {
        PermissionCallback c = callback;
        callback = null;
        return c;
    }
}

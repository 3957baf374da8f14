/*
 * One permission outcome, granted or denied, delivered by PermissionHelper.
 */
package cn.com.ad4.stat;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}

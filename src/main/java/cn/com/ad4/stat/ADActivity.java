/*
 * Invisible activity that obtains one permission, reports the outcome through PermissionHelper and
 * finishes. Extra type 1 asks to allow installs from unknown sources; any other value asks for
 * storage write.
 */
package cn.com.ad4.stat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 无界面的透明页面，替 Service 申请权限：
 * type 0 存储权限，type 1 安装未知应用权限（Android 8.0+）。结果交给 PermissionHelper 的回调。
 */
public class ADActivity extends Activity {
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_INSTALL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("type", 0) == 1) {
            // Below Android 8.0, or when installs are already allowed, it falls through and
            // reports granted at once; storage does the same below 6.0 or when already granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_INSTALL);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        finishWith(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, as from an interrupted request, counts as denied.
            finishWith(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INSTALL) {
            // The settings screen returns no grant result, so the permission is checked again and
            // resultCode is ignored.
            finishWith(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls());
        }
    }

    private void finishWith(boolean granted) {
        if (granted) {
            PermissionHelper.onGranted();
        } else {
            PermissionHelper.onDenied();
        }
        // The callback is reported before finish is called.
        finish();
    }
}

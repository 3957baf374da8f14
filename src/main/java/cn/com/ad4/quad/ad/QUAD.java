/*
 * Initializes the ad SDK once per process. It copies the key, test flag and coordinates into the
 * static fields inherited from AdLoaderFactory and hands the coordinates to GPSTool. It then
 * starts the device-identifier SDK, whose callback fills the public Oaid field, and finally starts
 * BiyiStatService. initState is set to 1 before the identifier SDK is started, so a second call
 * returns at once even if that step threw. Oaid stays empty until the callback fires, and is reset
 * to empty when the identifier SDK returns one of the listed codes.
 */
package cn.com.ad4.quad.ad;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.base.OaidIdentifierListener;
import cn.com.ad4.stat.BiyiStatService;
import cn.com.ad4.stat.GPSTool;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;

public final class QUAD extends AdLoaderFactory {
    public static String Oaid = "";

    /**
     * Convenience overload: test mode is off and latitude and longitude are both -1.
     */
    public static void initSdk(Context context, String appKey) {
        QUAD.initSdk(context, appKey, false, -1, -1);
    }

    public static void initSdk(Context context, String appKey, Boolean testMode, float latitude, float longitude) {
        if (initState == 1) {
            return;
        }
        try {
            AdLoaderFactory.token100 = "dHlwZTphY2Nlc3NfdG9rZW4gYWxnOkFFUyA=.YXBwX3BhY2thZ2U6Y29tLmt1bWFuLmNvbWljIGFwcF9pZDpmYmNjNzRkMSA=.3dj1iAlb0nnCmxIv3Opj41etWfzSY2Bnd4ICsBCgt6F1A6Dl96FjviAsGzG7H4iAdxpPFuv6RLxOaYWJA0suhB7YyZDTToR_p3HOgA3b6uE3zVOkCqapVPSWfB9eH93b3WANrahaX35AaIU_es84Gg";
            AdLoaderFactory.gdt_id = "YOUR_GDT_APP_ID";
            // The application context is kept instead of the caller's context, so the static field
            // does not hold on to an Activity.
            appContext = context.getApplicationContext();
            AdLoaderFactory.appKey = appKey;
            AdLoaderFactory.testMode = testMode;
            AdLoaderFactory.latitude = latitude;
            AdLoaderFactory.longitude = longitude;

            GPSTool.setLatitude(latitude);
            GPSTool.setLongitude(longitude);
            initState = 1;
            try {
                JLibrary.InitEntry(appContext);
                OaidIdentifierListener oaidListener = new OaidIdentifierListener(QUAD.oaidListener);
                // The listener wraps the static oaidListener, so the identifier arrives later
                // through the callback into Oaid; ret is only the SDK's immediate result.
                int ret = MdidSdkHelper.InitSdk(appContext, true, oaidListener);
                int flag = 0;
                // any of the SDK's init error codes clears the OAID
                switch (ret) {
                    case 1008612:
                        flag = 1008612;
                        break;
                    case 1008613:
                        flag = 1008613;
                        break;
                    case 1008611:
                        flag = 1008611;
                        break;
                    case 1008614:
                        flag = 1008614;
                        break;
                    case 1008615:
                        flag = 1008615;
                        break;
                }
                // flag is nonzero only when ret matched one of the five cases above, and in that
                // case it equals ret.
                if (flag != 0) {
                    Oaid = "";
                }

            } catch (Exception err) {

            }

        } catch (Exception err) {

        }
        // This block has its own try, so the stats service is still started when identifier setup
        // failed. Any exception here, such as one from a null appContext, is swallowed.
        try {
            intent = new Intent(appContext, BiyiStatService.class);
            appContext.startService(intent);
        } catch (Exception err) {

        }
    }

    //首先开启一个监听
    private static OaidIdentifierListener.OaidCallback oaidListener = new OaidIdentifierListener.OaidCallback() {

        //监听返回成功
        @Override
        public void OnIdsAvalid(@NonNull String oaid) {
            //保存下来获取到的oaid
            if (oaid != null) {
                // This overwrites any earlier value, and a null identifier leaves Oaid unchanged.
                Oaid = oaid;
            }
        }
    };
}

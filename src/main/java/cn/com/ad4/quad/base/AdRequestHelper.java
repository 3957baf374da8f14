/*
 * Sends one ad request per instance and reports the result through an AdRequestCallback, alongside
 * static helpers for device facts, plain HTTP GETs, bitmap fetching, hashing and app download.
 * requestAd runs an AsyncTask on a fresh executor. Its background step gathers device and app
 * details into a JSON body, POSTs it to the ad endpoint and parses the first response line. The
 * main-thread step then calls onSuccess with that object, or onFailure(501) when nothing parseable
 * came back. Most device helpers swallow exceptions and return "" or 0, so a missing permission or
 * service leaves a blank field instead of stopping the request.
 */
package cn.com.ad4.quad.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import cn.com.ad4.quad.ad.QUAD;
import cn.com.ad4.quad.listener.AdRequestCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestHelper {
    private Context context = null;
    private Boolean testMode = false;
    private String userAgent = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.00f;
    private float longitude = 0.00f;
    private AdRequestCallback callback;
    /**
     * Sent as "s" in the request, except that 1 is lowered to 0 when storage write permission is
     * missing (see fetchAdJson).
     */
    private int adSource = 1;


    /**
     * Only stores the values; nothing is sent until requestAd. The callback must be non-null,
     * because every outcome is reported through it.
     */
    public AdRequestHelper(Context context, Boolean testMode , String userAgent, String appKey, String posId, float latitude, float longitude, int adSource, AdRequestCallback callback) {
        this.context = context;
        this.testMode = testMode;
        this.userAgent = userAgent;
        this.appKey = appKey;
        this.posId = posId;
        this.latitude = latitude;
        this.longitude = longitude;  // 传入是经度 longitude
        this.callback = callback;
        this.adSource = adSource;
    }

    /**
     * Maps the cellular radio technology to a generation code: 2 for the GPRS/EDGE/CDMA/1xRTT/iDEN
     * group, 3 for the UMTS/EVDO/HSPA/eHRPD group and 4 for LTE. For example, NETWORK_TYPE_HSPAP
     * gives 3. It returns 0 for unknown or unlisted types, when READ_PHONE_STATE is not granted,
     * or when anything throws.
     */
    @SuppressLint({"MissingPermission"})
    private static int getMobileNetworkType(Context context) {
        try {
            int perm = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
            if(perm == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                switch(telephonyManager.getNetworkType()) {
                  case TelephonyManager.NETWORK_TYPE_GPRS:
                  case TelephonyManager.NETWORK_TYPE_EDGE:
                  case TelephonyManager.NETWORK_TYPE_CDMA:
                  case TelephonyManager.NETWORK_TYPE_1xRTT:
                  case TelephonyManager.NETWORK_TYPE_IDEN:
                      return 2;
                  case TelephonyManager.NETWORK_TYPE_UMTS:
                  case TelephonyManager.NETWORK_TYPE_EVDO_0:
                  case TelephonyManager.NETWORK_TYPE_EVDO_A:
                  case TelephonyManager.NETWORK_TYPE_HSDPA:
                  case TelephonyManager.NETWORK_TYPE_HSUPA:
                  case TelephonyManager.NETWORK_TYPE_HSPA:
                  case TelephonyManager.NETWORK_TYPE_EVDO_B:
                  case TelephonyManager.NETWORK_TYPE_EHRPD:
                  case TelephonyManager.NETWORK_TYPE_HSPAP:
                      return 3;
                  case TelephonyManager.NETWORK_TYPE_LTE:
                      return 4;
                  case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                  default:
                      return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns 0 for a null context or a failed lookup, otherwise the pixel height from the current
     * display metrics.
     */
    public static int getScreenHeight(Context context) {
        if(context == null) {
            return 0;
        } else {
            try {
                return context.getResources().getDisplayMetrics().heightPixels;
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * On Honeycomb and later, scans the network interfaces for one named wlan0 and formats its
     * hardware address. It returns "" when that interface reports no address, and the fixed
     * fallback string when no wlan0 exists or the enumeration throws. Older releases instead read
     * the first line of the wlan0 sysfs address file through a shell process.
     */
    @SuppressLint("NewApi")
    public static String getWifiMacAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }else{
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                // Each byte becomes two uppercase hex digits and a colon. For
                                // example, bytes 0x0A and 0xBC give "0A:BC:", and the trailing
                                // colon is removed just below.
                                res1.append(String.format("%02X:", b));
                            }
                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                            }
                            return res1.toString();
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Reached when no interface is named wlan0 or the enumeration threw.
            return "02:00:00:00:00:00";
        } else {
            try {
                java.lang.Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(process.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                String mac = "";
                String line;
                // The break means only the first output line is kept, trimmed. With no output at
                // all, the result stays "".
                while((line = input.readLine()) != null) {
                    mac = line.trim();
                    break;
                }
                return mac;
            } catch (Exception ex) {
                return "";
            }
        }
    }

    /**
     * Building a WebView can throw, for example when called off the main thread. The fallback is
     * the http.agent system property, which is null when that property is unset.
     */
    public static String getUserAgent(Context context) {
        try {
            WebView webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            return settings.getUserAgentString();
        } catch(Exception ex) {
            return System.getProperty("http.agent");
        }
    }


    /**
     * Returns 1 for a connected Wi-Fi network and 2, 3 or 4 for cellular, via
     * getMobileNetworkType. It returns 0 when there is no active connection or the network is of
     * any other type. Nothing here is caught, so a null context throws.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo info = connMgr.getActiveNetworkInfo();
        if(info != null && info.isConnected()) {
            int nType = info.getType();
            if(nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if(nType == ConnectivityManager.TYPE_MOBILE) {
                netType = getMobileNetworkType(context);
            } else {
                netType = 0;
            }
        } else {
            netType = 0;
        }

        return netType;
    }

    /**
     * Density as a decimal string, for example "2.75". It is unguarded, so a null context throws.
     */
    public static String getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density + "";
    }

    /**
     * Returns "" when the package is not found. Otherwise it passes on the manifest versionName as
     * is.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * A null context fails right away on the caller's thread with code 501 and no task is started.
     * Otherwise each call makes a new cached thread pool and a new task. The result then reaches
     * the callback from onPostExecute or onCancelled.
     */
    public final void requestAd() {
        if(this.context == null) {
            this.callback.onFailure(501, "请求失败");
            return;
        }

        ExecutorService exec = Executors.newCachedThreadPool();
        AdRequestHelper.AdRequestTask task = new AdRequestHelper.AdRequestTask();
        task.executeOnExecutor(exec, new String[0]);
    }

    /**
     * Returns "" for a null context, for a missing READ_PHONE_STATE on Marshmallow and later, or
     * when the telephony call throws. Below Marshmallow there is no permission check, and a
     * refused call falls into the catch.
     */
    @SuppressLint("NewApi")
    public static String getImei(Context context) {
        if (context ==  null) {
            return "";
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return tm.getDeviceId();
                } catch (Exception e) {
                    return "";
                }
            } else {
                try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null) {
                    return telephonyManager.getDeviceId();
                }else {
                    return "";
                }
                } catch (Exception e) {
                    return "";
                }

            }
       }
    }


    /**
     * Uses the same gates as getImei, but a null subscriber id is turned into "" on both branches
     * instead of being passed on.
     */
    @SuppressLint("NewApi")
    public static String getImsi(Context context) {
        if (context ==  null) {
            return "";
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getSubscriberId() !=  null) {
                        return tm.getSubscriberId();
                    }else {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            } else {
                try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null) {
                    if (telephonyManager.getSubscriberId() !=  null) {
                    return telephonyManager.getSubscriberId();
                    }else {
                        return "";
                    }
                }else {
                    return "";
                }
                } catch (Exception e) {
                    return "";
                }

            }
        }
    }

    /**
     * Mirrors getScreenHeight: 0 for a null context or a failed lookup.
     */
    public static int getScreenWidth(Context context) {
        if(context == null) {
            return 0;
        } else {
            try {
                return context.getResources().getDisplayMetrics().widthPixels;
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    public static String getManufacturer() {
        try {
            return Build.MANUFACTURER;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Any failure, including a null context, gives "".
     */
    @SuppressLint("NewApi")
    public static String getAndroidId(Context context) {
        try {
           return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Blocking GET, so it must not run on the main thread. It returns the body with every line
     * ended by "\n", so "a\r\nb" comes back as "a\nb\n". A non-200 status or an IOException gives
     * "". Only the connect timeout of 10 s is set, and the User-Agent header is added only when
     * one is given.
     */
    public static String httpGet(String httpurl, String userAgent) {

        HttpURLConnection connection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = "";

        try {
            URL url = new URL(httpurl);
            connection = (HttpURLConnection) url .openConnection();
            connection.setConnectTimeout(10000);
            if(userAgent != null)                connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod("GET");
            connection.getResponseCode();

            //这里判断是否连接成功
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                //从contecttion获得了inputStream
                is = connection.getInputStream();
                //将byte转化成字符
                isr = new InputStreamReader(is);
                //转换类
                br = new BufferedReader(isr);
                //读数据
                String temp;
                // Rebuilds the string on each line, so cost grows with body length.
                while((temp = br.readLine()) != null){
                    result = result + temp + "\n";
                }
            }
            connection.disconnect();

        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest. For example, 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        // 获取当前手机的像素密度
        float density = context.getResources().getDisplayMetrics().density;
        // 四舍五入取整
        return (int) (dp * density + 0.5f);
    }

    /**
     * Fire-and-forget GET. getResponseCode forces the request to be sent, the body is never read,
     * and every IOException is dropped. It blocks the calling thread.
     */
    public static void sendGetRequest(String httpurl,String userAgent) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(httpurl);
            connection = (HttpURLConnection) url .openConnection();
            connection.setConnectTimeout(10000);
            if(userAgent != null)                connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod("GET");
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
        }
    }

    /**
     * Uses finalLandingUrl unless it is empty, in which case it uses the ad's landing_url.
     * finalLandingUrl must be non-null. Any connection other than Wi-Fi, including none at all
     * (code 0), shows a confirm dialog first; Wi-Fi downloads at once. A missing landing_url key
     * throws JSONException, and nothing happens.
     */
    public static void startDownload(Activity activity, JSONObject adObj, String userAgent, String finalLandingUrl, String clickId) {
        String landingUrl = "";
        try {
            if(finalLandingUrl.equals("")) {
                landingUrl = adObj.getString("landing_url");
            } else {
                landingUrl = finalLandingUrl;
            }

            if (getNetworkType(activity) !=  1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog warns about mobile data charges. Only the positive button continues,
                // through DownloadConfirmListener, which calls downloadApk with the landing URL
                // resolved here.
                builder.setTitle("将为您下载应用").setMessage("你处于2G/3G/4G环境，可能会产生流量费用，是否确定下载？").setNegativeButton("容我想想", new EmptyDialogClickListener()).setPositiveButton("继续下载",new DownloadConfirmListener(activity, adObj, userAgent, landingUrl, clickId));
                builder.create().show();
            } else {
                downloadApk(activity, adObj, userAgent, landingUrl, clickId);
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Runs ApkDownloadTask on a new plain thread and returns at once. Errors while starting the
     * thread are dropped.
     */
    public static void downloadApk(Activity activity, JSONObject adObj, String userAgent, String finalLandingUrl, String clickId) {

        final String[] packagenames = {""};

        final Runnable runnable = new ApkDownloadTask(adObj, packagenames, finalLandingUrl, activity, userAgent, clickId);

        try {
            Thread t = new Thread(runnable);
            t.start();
        } catch (Exception ignored) {}
    }

    /**
     * Hex-encodes the 16 digest bytes as 32 lowercase digits, padding values under 0x10 with a
     * zero so that 0x0A becomes "0a". It then returns characters 8 to 23, the middle 16 hex
     * digits. A null input throws NullPointerException.
     */
    public static String md5(String plainText) {
        //定义一个字节数组
        byte[] secretBytes = null;
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串进行加密
            secretBytes = md.digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required of every Java platform, so these wrappers only turn
            // checked exceptions into unchecked ones.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        // Capacity is two hex characters per digest byte: 16 << 1 = 32.
        StringBuilder md5code = new StringBuilder(secretBytes.length << 1);

        for (byte secretByte : secretBytes) {
            int i = secretByte & 0xFF;
            if (i < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString().substring(8, 24);
    }

    /**
     * Returns null when the URL, the connection or the decode fails, because decodeStream gives
     * null for data it cannot read. It uses a 6 s connect timeout and blocks, so it must not run
     * on the main thread.
     */
    public static Bitmap downloadBitmap(String imgUrl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(6000); //设置超时
            connection.setDoInput(true);
            connection.setUseCaches(false);//不缓存
            connection.connect();
            InputStream inputStream = connection.getInputStream(); //获取输入流
            bitmap = BitmapFactory.decodeStream(inputStream);//根据输入流创建一个bitmap

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

/**
 * An inner, non-static class, so it reads context, keys, coordinates and callback from the
 * AdRequestHelper that created it. It uses raw AsyncTask types with Object parameters and result.
 */
final class AdRequestTask extends AsyncTask {
    private AdRequestTask() {
        super();
    }

        /**
         * Builds the request JSON, POSTs it and returns the parsed first response line. It returns
         * null on any network, parse or empty-response failure, and onPostExecute turns that null
         * into onFailure(501).
         */
        private JSONObject fetchAdJson() {
            JSONObject adJson = null;
            JSONObject postData = new JSONObject();

            // "0" means portrait. Any other orientation, landscape or undefined, sends "1". If
            // reading the configuration throws, the value stays "0".
            String orientation = "0";

            try {
                Configuration mConfiguration = AdRequestHelper.this.context.getResources().getConfiguration();
                int ori = mConfiguration.orientation;

                // 非竖屏
                if(ori != Configuration.ORIENTATION_PORTRAIT) {
                    orientation = "1";
                }
            } catch (Exception ignored) {}

            JSONObject adRequest = new JSONObject();
            try {
                Calendar cal = Calendar.getInstance();
                adRequest.put("appkey", AdRequestHelper.this.appKey);
                adRequest.put("pid", AdRequestHelper.this.posId);
                adRequest.put("v", "2.1a");
                // Source 1 is sent only when storage write permission is granted, and is otherwise
                // lowered to 0. For example, adSource 1 without the permission sends s=0, while
                // adSource 2 is sent unchanged whatever the permission.
                if(AdRequestHelper.this.adSource == 1 && ContextCompat.checkSelfPermission(AdRequestHelper.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
                    adRequest.put("s", 0);
                } else {
                    adRequest.put("s", AdRequestHelper.this.adSource);
                }
                adRequest.put("timestamp", cal.getTimeInMillis());

                JSONObject deviceJson = new JSONObject();
                deviceJson.put("adid", "");
                // Concatenating with "" turns each value into a string, so a null result is sent
                // as the text "null".
                deviceJson.put("anid", "" + getAndroidId(AdRequestHelper.this.context));
                deviceJson.put("brand", "" + getManufacturer());
                deviceJson.put("ua", AdRequestHelper.this.userAgent);
                deviceJson.put("density", "" + getScreenDensity(AdRequestHelper.this.context));
                deviceJson.put("imei", "" + getImei(AdRequestHelper.this.context));
                deviceJson.put("oaid", "" + QUAD.Oaid);
                deviceJson.put("imsi", "" + getImsi(AdRequestHelper.this.context));
                deviceJson.put("lang", "" + AdRequestHelper.this.context.getResources().getConfiguration().locale.getLanguage());
                deviceJson.put("lat", "" + AdRequestHelper.this.latitude);
                deviceJson.put("lon", "" + AdRequestHelper.this.longitude);
                deviceJson.put("mac", "" + getWifiMacAddress());
                @SuppressLint("MissingPermission") String operator = getSimOperator(AdRequestHelper.this.context);
                // The operator string is MCC followed by MNC, so the first three characters go to
                // mcc and the rest to mnc. For example, "12345" gives mcc "123" and mnc "45".
                // Strings of three characters or fewer send both as "".
                if (operator != null && !operator.equals("") && operator.length() > 3) {
                    deviceJson.put("mcc", operator.substring(0, 3));
                    deviceJson.put("mnc", operator.substring(3));
                } else {
                    deviceJson.put("mcc", "");
                    deviceJson.put("mnc", "");
                }
                deviceJson.put("model", "" + getDeviceModel());
                deviceJson.put("orientation", orientation);
                deviceJson.put("osv", "" + getOsVersion());
                deviceJson.put("os", 1);
                deviceJson.put("sh", getScreenHeight(AdRequestHelper.this.context));
                deviceJson.put("sw", getScreenWidth(AdRequestHelper.this.context));
                deviceJson.put("type", 0);
                deviceJson.put("connection", getNetworkType(AdRequestHelper.this.context));
                adRequest.put("device", deviceJson);
                adRequest.put("appver", getAppVersionName(AdRequestHelper.this.context));
            } catch (JSONException ignored) {}

            OutputStream out = null;
            BufferedReader in = null;

            try {
                // The base URL comes from the quad.server system property, with a built-in
                // default. Test mode appends "/test" after "/ad/get".
                String URLApiString = System.getProperty("quad.server", "https://adserver.example") + "/ad/get";

                if (AdRequestHelper.this.testMode) {
                    URLApiString = URLApiString + "/test";
                }
                URL httpUrl = new URL(URLApiString);
                String postString = adRequest.toString();
                HttpURLConnection conn = (HttpURLConnection)httpUrl.openConnection();
                // Only a 5 s connect timeout is set. Reading the response uses the connection's
                // default read timeout.
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", AdRequestHelper.this.userAgent);
                conn.setRequestProperty("Content-Type", "application/json");
                out = conn.getOutputStream();
                // The body is encoded with the platform default charset.
                out.write(postString.getBytes());
                out.flush();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line is parsed, so a JSON body split over several lines fails to
                // parse and leaves adJson null. An empty body gives a null line, whose
                // NullPointerException is caught by the outer catch.
                String line = in.readLine();

                try {
                    postData = new JSONObject(line.toString());
                    adJson = postData;
                } catch (JSONException ignored) {}

            } catch (SocketTimeoutException ignored) {}
            catch (MalformedURLException ignored) {} catch (ProtocolException ignored) {} catch (IOException ignored) {} catch (Exception ignored) {} finally {
                // Closes both streams whatever happened, and ignores failures on close.
                try {
                    if(out != null) {
                        out.close();
                    }

                    if(in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {}

            }

            return adJson;
        }

        /**
         * Runs on the executor thread given in requestAd.
         */
        protected final Object doInBackground(Object[] params) {
            return this.fetchAdJson();
        }

        /**
         * Cancellation is reported as code 502, separate from the 501 used for failure.
         */
        protected final void onCancelled() {
            super.onCancelled();
            AdRequestHelper.this.callback.onFailure(502, "请求取消");
        }

        /**
         * Runs on the main thread. A null result, from any failure in fetchAdJson, is reported
         * with the same 501 as a missing context.
         */
        protected final void onPostExecute(Object result) {
            JSONObject jsonResult = (JSONObject)result;
            super.onPostExecute(jsonResult);
            if(jsonResult != null) {
                AdRequestHelper.this.callback.onSuccess(jsonResult);
            } else {
                AdRequestHelper.this.callback.onFailure(501, "请求失败");
            }

        }
    }

    /**
     * Returns "" without READ_PHONE_STATE. Otherwise it returns the SIM operator code that
     * fetchAdJson splits into mcc and mnc.
     */
    @SuppressLint("MissingPermission")
    private static String getSimOperator(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        return perm == PackageManager.PERMISSION_GRANTED ? ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator() : "";
    }

    /**
     * Cached across calls. It is rebuilt when null or when the directory has since been removed.
     */
    static File downloadDir;

    // 返回下载目录，不存在时创建
    static File getDownloadDir() {
        // The mkdirs result is not checked, so a caller can receive a File whose directory could
        // not be created.
        if (downloadDir == null || !downloadDir.exists()) {
            downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/GDTDOWNLOAD/");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        }
        return downloadDir;
    }

}

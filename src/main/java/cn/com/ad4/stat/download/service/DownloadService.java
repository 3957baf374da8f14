/*
 * Downloads APKs for ad entries and follows each one through installation, sending tracking
 * reports at each stage. onStartCommand reads the ad JSON, URL, file name, user agent and click id
 * from the intent. If the file already sits in the download folder, it launches the app when its
 * package is installed and otherwise opens the file for install; if not, each queued RequestInfo
 * goes through queueDownload and StarDownLoad, which create a DownloadTask, run it on the pool and
 * register a receiver for a per-download action. Progress broadcasts reach UpdateNotification,
 * which on completion calls DownLoadEnd and then openFile, and openFile arms installend's polling
 * timer. An entry's index in downloadInfos serves as its notification id.
 */
package cn.com.ad4.stat.download.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.com.ad4.stat.ADActivity;
import cn.com.ad4.stat.AdStatService;
import cn.com.ad4.stat.PermissionCallback;
import cn.com.ad4.stat.PermissionHelper;
import cn.com.ad4.stat.download.DownloadRecord;
import cn.com.ad4.stat.download.bean.DownloadConfig;
import cn.com.ad4.stat.download.bean.DownloadInfo;
import cn.com.ad4.stat.download.bean.RequestInfo;
import cn.com.ad4.stat.download.db.DownloadDao;
import cn.com.ad4.stat.download.execute.DownloadTask;
import cn.com.ad4.stat.download.execute.DownloadThreadPool;
import cn.com.ad4.stat.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends AdStatService {
    /**
     * 处理下载请求期间置为 false，防止重复进入
     */
    public static boolean serviceReady = true;
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At least three core threads: with 8 processors this gives max(3, 4) = 4, and with 4
     * processors max(3, 2) = 3.
     */
    private final static int CORE_POOL_SIZE = Math.max(3,CPU_COUNT/2);
    /**
     * The left shift doubles the core size, so 3 core threads allow 6 at most.
     */
    private final static int MAX_POOL_SIZE = CORE_POOL_SIZE << 1;
    /**
     * Downloads waiting for a thread are held in an unbounded deque.
     */
    private DownloadThreadPool executor = new DownloadThreadPool(CORE_POOL_SIZE,MAX_POOL_SIZE,TimeUnit.MILLISECONDS,new LinkedBlockingDeque<Runnable>());
    /**
     * Keyed by DownloadInfo id, so StarDownLoad can find an existing task for the same download
     * instead of creating a second one.
     */
    private HashMap<String, DownloadTask> downloadTasks = new HashMap();
    /**
     * Each download broadcasts on its own action, "DOWNLOAD_ACTION" plus its index, and the action
     * is what UpdateNotification uses to find the matching downloadInfos entry.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DownloadRecord record = (DownloadRecord) intent.getSerializableExtra("download_extra");
                UpdateNotification(record, intent.getAction());
            }
        }
    };
    /**
     * Set on every openFile call; false means the installer was not started and no install reports
     * or polling followed.
     */
    private Boolean installAllowed=false;
    /**
     * One DownloadConfig per started download, appended in start order; the index doubles as
     * notification id and as the number in the broadcast action.
     */
    private List<DownloadConfig> downloadInfos = new ArrayList<>();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    /**
     * Number of install checks run by the current InstallEndCheckTask; installend resets it and
     * the task stops once it reaches 10.
     */
    int installCheckCount=0;
    /**
     * Shared with InstallEndCheckTask, which cancels this timer and installTask itself once the
     * install is seen or the check limit is hit.
     */
    Timer installTimer;
    TimerTask installTask;
    /**
     * Built fresh by each onStartCommand and handed to queueDownload, which stores it in
     * downloadInfos when a download starts.
     */
    private DownloadConfig downloadInfo;
    /**
     * Read by every report thread, including the nested ones through their owner fields, so each
     * report uses the value from the latest start intent.
     */
    String userAgent="";
    /**
     * Relative to the external storage root; both the "temp"-prefixed partial file and the final
     * APK live here.
     */
    String downloadDir="/GDTDOWNLOAD/";
    /**
     * A non-empty clickId replaces every "__CLICK_ID__" in report URLs; the value is the one from
     * the latest start intent.
     */
    private String adData="",clickId="";
    /**
     * URL of the latest request; queueDownload compares it against stored entries to reject a
     * download that is already running.
     */
    private String downloadUrl="";
    /**
     * unregisterReceiver throws for a receiver that was never registered, and registration only
     * happens in StarDownLoad, so onDestroy checks this flag first.
     */
    private Boolean receiverRegistered=false;
    private String fileName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Restarts install polling. The previous timer is cancelled so only one check task runs, and
     * the count is reset. With the 3 s delay, the 5 s period and InstallEndCheckTask's limit of
     * 10, checks run at 3, 8, and so on up to 48 s, and the run at 53 s cancels the timer.
     */
    public void installend(String filename,JSONObject json,String clickId) {
        installCheckCount = 0;
        if (installTimer != null) {
            installTimer.cancel();
        }
        installTimer = new Timer();
        //定义一个 Task 任务，用于检测应用是否已安装
        installTask =new InstallEndCheckTask(this,filename,json,clickId);
        /*Timer 的 schedule 方法，指定了任务多久之后执行，每次执行间隔的时间
        * 参数2,多少毫秒(3秒钟)后执行一次 TimerTask。
        * 参数3,执行 TimerTask 的时间间隔。毫秒为单位我这里传的值是(5秒钟)执行一次*/
        installTimer.schedule(installTask,3000,5000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null && receiverRegistered) {
            unregisterReceiver(downloadReceiver);
        }
        if (installTimer != null) {
            installTimer.cancel();
        }
        executor.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null){
            adData=intent.getStringExtra("ad0");
            if (adData==null){
                return Service.START_NOT_STICKY;
            }
            downloadUrl=intent.getStringExtra("downloadurl");
            fileName=intent.getStringExtra("name");
            userAgent=intent.getStringExtra("ua");
            clickId= intent.getStringExtra("clickid");
            // The action is not set here; StarDownLoad assigns it when the download actually
            // starts.
            downloadInfo=new DownloadConfig();
            downloadInfo.setDownloadUrl(downloadUrl);
            downloadInfo.setNotificationShown(false);
            downloadInfo.setAdJson(adData);
            downloadInfo.setFileName(fileName);
            downloadInfo.setFinished(false);
            // json stays null when adData is not valid JSON, which skips the app-open reports but
            // not the install or download paths.
            JSONObject json=null;
            try {
                json=new JSONObject(adData);
            } catch (JSONException e) {
            }
            // For example, root "/storage/emulated/0" and name "a.apk" give
            // "/storage/emulated/0/GDTDOWNLOAD/a.apk".
            String fullFileName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    downloadDir + fileName;
            File file = new File(fullFileName);
            // A name such as "../x.apk" resolves outside the folder and ends the start request
            // here.
            if (!isInsideDownloadDir(file)) {
                return Service.START_NOT_STICKY;
            }
            // An existing file counts as already downloaded: an installed package is launched and
            // reported, anything else goes to openFile for install.
            if (file.exists()) {
                String packAgeName=FileUtils.getApkPackageName(getApplicationContext(), fullFileName);
                if (FileUtils.isAppInstalled(getApplicationContext(),packAgeName)) {
                    FileUtils.launchApp(getApplicationContext(), packAgeName);
                    //已安装则直接打开应用并上报
                    if (json != null) {
                        try {
                            // optJSONArray returns null when the key is absent; the exception from
                            // the loop is caught by the outer catch, so no app-open report is sent
                            // then.
                            JSONArray jsonArray = json.optJSONArray("app_open_report");
                            for (int r=0;r <jsonArray.length(); r++) {
                                try {
                                    String report = jsonArray.get(r).toString();
                                    if (!clickId.equals("")){
                                        report = report.replace("__CLICK_ID__",clickId);
                                    }
                                    final String url = report;
                                    // Each report URL is sent on its own thread, so the service's
                                    // main thread never waits on the network.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            FileUtils.sendReport(url,userAgent);
                                        }
                                    };
                                    thread.start();
                                } catch (JSONException ignored) {}
                            }
                        } catch (Exception ignored) {}
                    }
                } else {
                    openFile(adData,file, getApplicationContext(), clickId, fileName);
                }
            } else {//判断有没有这个文件,有则直接安装,否则进入下载队列
                // Without storage permission nothing is queued now; the callback stored in
                // PermissionHelper does the queueing later, using the intent and downloadInfo
                // captured here, once ADActivity reports the result.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // serviceReady is false while another request is being queued, and
                            // that case is skipped; the flag is restored afterward even when
                            // queueing throws, because the catch is inside.
                            if (serviceReady){
                                DownloadService.serviceReady = false;
                                if (intent != null && intent.hasExtra("service_intent_extra")) {
                                    try {
                                        // Every RequestInfo in the list is queued with the same
                                        // DownloadConfig.
                                        ArrayList<RequestInfo> downloadInfos = (ArrayList<RequestInfo>) intent.getSerializableExtra("service_intent_extra");
                                        if (downloadInfos != null && downloadInfos.size() > 0) {
                                            for (RequestInfo infoReq : downloadInfos) {
                                                queueDownload(infoReq,downloadInfo);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                DownloadService.serviceReady = true;
                            }
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(getApplicationContext(), "您已禁止授权存储权限,请获取后下载", Toast.LENGTH_SHORT).show();
                        }
                    });

                    try {
                        Intent intent1 = new Intent(getApplicationContext(), ADActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Type 0 asks ADActivity for storage permission; openFile uses type 1 for
                        // the install permission.
                        intent1.putExtra("type", 0);
                        startActivity(intent1);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "请检查Manifest文件配置", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Same queueing as the permission callback, with the user agent refreshed
                    // first.
                    if (serviceReady){
                        DownloadService.serviceReady = false;
                        if (intent != null && intent.hasExtra("service_intent_extra")) {
                            try {
                                userAgent=intent.getStringExtra("ua");
                                ArrayList<RequestInfo> downloadInfos = (ArrayList<RequestInfo>) intent.getSerializableExtra("service_intent_extra");
                                if (downloadInfos != null && downloadInfos.size() > 0) {
                                    for (RequestInfo infoReq : downloadInfos) {
                                       queueDownload(infoReq,downloadInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        DownloadService.serviceReady = true;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The appended separator keeps a
     * sibling such as "/GDTDOWNLOADX/" and the folder itself from passing, and an IOException
     * counts as outside.
     */
    private boolean isInsideDownloadDir(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), downloadDir).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * i is an index into downloadInfos. The file downloaded as "tempa.apk" is renamed to "a.apk",
     * the download-end reports are sent, and the final file goes to openFile.
     */
    public void DownLoadEnd(int i){
        String filename=downloadInfos.get(i).getFileName();
        String sourceFileName=Environment.getExternalStorageDirectory().getAbsolutePath() +
                downloadDir + "temp"+filename;
        String targetFileName=Environment.getExternalStorageDirectory().getAbsolutePath() +
                downloadDir + filename;
        File sourceFile=new File(sourceFileName);
        sourceFile.renameTo(new File(targetFileName));
        File file=new File(targetFileName);
        // This local shadows the field, so the reports and the install use this entry's own ad
        // JSON, while clickId and userAgent still come from the latest request.
        String adData=downloadInfos.get(i).getAdJson();
        try {
            JSONObject json = new JSONObject(adData);
            JSONArray jsonArray=json.optJSONArray("app_downend_report");
            for (int r=0;r < jsonArray.length(); r++) {
                try {
                    String report = jsonArray.get(r).toString();
                    if (!clickId.equals("")){
                        report = report.replace("__CLICK_ID__",clickId);
                    }
                    final String url = report;
                    Thread thread=new Thread(){
                        @Override
                        public void run(){
                            FileUtils.sendReport(url,userAgent);
                        }
                    };
                    thread.start();
                } catch (JSONException ignored) {}
            }
        } catch (Exception ignored) {

        }
        openFile(adData,file, getApplicationContext(),clickId,filename);
    }

    /**
     * Scans every entry and keeps in m the last index whose action matches; all the work happens
     * on the final iteration, so an empty list does nothing. Entries marked finished ignore any
     * later broadcasts.
     */
    public void UpdateNotification(DownloadRecord record, String action){
        int percent= 0;
        int m= 0;
        for (int i = 0; i<downloadInfos.size(); i++) {//找到与该广播 action 对应的下载项
            if(downloadInfos.get(i).getAction().equals(action) ){
                m=i;
            }
            if(i==downloadInfos.size()-1){
                if (downloadInfos.get(m).getFinished()){
                    return;
                }
                // The first broadcast for an entry only creates an indeterminate "downloading"
                // notification; real progress starts with the next broadcast.
                if (!downloadInfos.get(m).getNotificationShown()){
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id is the download's action, so every download gets its own
                        // low-importance channel.
                        NotificationChannel channel = new NotificationChannel(action, "下载", NotificationManager.IMPORTANCE_LOW);
                        channel.setLightColor(Color.WHITE);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setShowBadge(true);
                        channel.enableLights(true);
                        channel.setDescription(downloadInfos.get(m).getFileName());
                        channel.enableVibration(false);
                        channel.setVibrationPattern(new long[]{0});
                        notificationManager.createNotificationChannel(channel);
                        Notification.Builder builder = getChannelNotification("正在下载", downloadInfos.get(m).getFileName(), action, 0, true);
                        notification = builder.build();
                        notificationManager.notify(m, notification);
                        downloadInfos.get(m).setNotificationShown(true);
                    } else {
                        // Below Android O the compat builder is kept in a field, so later progress
                        // updates modify and rebuild it instead of starting over.
                        notificationBuilder = new NotificationCompat.Builder(getApplication());
                        notificationBuilder.setContentText(downloadInfos.get(m).getFileName()).
                                setContentTitle("正在下载").
                                setSmallIcon(android.R.drawable.stat_sys_download).
                                setWhen(System.currentTimeMillis());
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                        notificationBuilder.setOnlyAlertOnce(true);
                        notificationBuilder.setProgress(100, 0, true);
                        notification = notificationBuilder.build();
                    }
                    notificationManager.notify(m, notification);
                    downloadInfos.get(m).setNotificationShown(true);
                }else{
                    // Truncated percentage of bytes done; for example, 1,000 of 4,000 bytes gives
                    // 0.25 × 100 = 25.
                    percent =(int)((float)((double)record.getFinishedSize() / record.getTotalSize() )* 100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Notification.Builder builder = getChannelNotification("正在下载", downloadInfos.get(m).getFileName(), action, percent, false);
                        notification = builder.build();
                    }else{
                        notificationBuilder.setContentText(downloadInfos.get(m).getFileName());
                        notificationBuilder.setProgress(100, percent, false);
                        notification = notificationBuilder.build();
                    }
                    notificationManager.notify(m, notification);
                    // Clearing the URL after completion or failure lets queueDownload accept the
                    // same URL again.
                    if (record.getStatus() == DownloadRecord.STATUS_COMPLETE) {//下载完成
                        notificationManager.cancel(m);
                        DownLoadEnd(m);
                        downloadInfos.get(m).setFinished(true);
                        downloadInfos.get(m).setDownloadUrl("");
                    } else if (record.getStatus() == DownloadRecord.STATUS_FAILED) {//下载失败就取消通知
                        Toast.makeText(getApplication(),"下载失败",Toast.LENGTH_SHORT).show();
                        notificationManager.cancel(m);
                        downloadInfos.get(m).setFinished(true);
                        downloadInfos.get(m).setDownloadUrl("");
                    }
                }
            }
        }
    }
    /**
     * Android O and later require a channel id, and the download's action is passed for it. The
     * bar's maximum is 100, and Undetermined true shows a moving bar that ignores process.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification( String title, String content,String id,int process,Boolean Undetermined) {
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100,process,Undetermined);
    }
    /**
     * Takes the text after the last dot, lowercased, so "App.APK" gives "apk" and a name without a
     * dot is used whole; MimeTypeMap returns null for an unknown extension, and "" comes back only
     * when an exception occurs.
     */
    public String getMIMEType(File f) {
        String type="";
        try {
            String  name = f.getName();
            String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase(Locale.US);
            MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
            type = mimeTypeMap.getMimeTypeFromExtension(end);
        }catch(Exception ignored){
        }
        return type;
    }

    /**
     * Picks the install route by SDK level. Below N it uses a plain file Uri with the extension's
     * MIME type; 7.x uses a FileProvider content Uri with a read grant. O and later also need
     * canRequestPackageInstalls. If that is missing, it asks through ADActivity, and the callback
     * calls openFile again with the same arguments. Reports and polling follow only once the
     * installer has been started.
     */
    public void openFile(final String adData, final File f, final Context context, final String clickId, final String fileName){

        Intent intent;
        try{
            intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context
                            .getPackageManager()
                            .canRequestPackageInstalls()) {
                        installAllowed=true;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The authority "<package>.fileprovider" must match the provider declared
                        // in the app's manifest, or getUriForFile throws and the outer catch shows
                        // the toast.
                        Uri contentUri = FileProvider.getUriForFile(context, FileUtils.getPackageName(context)+".fileprovider", f);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
                    } else {
                        installAllowed=false;
                        PermissionHelper.setCallback(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openFile(adData, f, context, clickId, fileName);
                            }
                            @Override
                            public void onDenied() {
                                Toast.makeText(getApplicationContext(), "您已禁止授权安装应用,请授权后安装", Toast.LENGTH_SHORT).show();
                            }
                        });
                        try {
                            Intent intent1 = new Intent(getApplicationContext(), ADActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("type", 1);
                            startActivity(intent1);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "请检查Manifest文件配置", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{//安卓7.x
                    installAllowed=true;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUri = FileProvider.getUriForFile(context, FileUtils.getPackageName(context)+".fileprovider", f);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
                }
            }else{//Android7.0以下直接使用文件Uri
                installAllowed=true;
                // Below N, apps may still share file Uris directly, so no FileProvider or URI
                // grant is needed.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type=getMIMEType(f);
                intent.setDataAndType(Uri.fromFile(f), type);
            }
            // Returning here sends no install-start reports and starts no polling; both happen
            // when the permission callback runs openFile again.
            if (!installAllowed){//暂时没授权安装，暂不触发后续上报
                return;
            }
            context.startActivity(intent);
            if (adData==null){
                return;
            }
            JSONObject json=null;
            try {
                json = new JSONObject(adData);
            } catch (JSONException e) {
                return;
            }
            try {
                // Each element of "app_installstart_report" gets its own thread, which reads its
                // index from the shared array.
                JSONArray jsonArray = json.optJSONArray("app_installstart_report");
                for (int i=0;i < jsonArray.length(); i++) {
                    InstallStartReportThread thread=new InstallStartReportThread(this,clickId,jsonArray,i);
                    thread.start();
                }
            } catch (Exception ignored) {
            }

            //定时检测是否已经安装完成
            installend(fileName,json,clickId);
        }catch(Exception e){
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Synchronized, so two queue attempts cannot both pass the duplicate check. Only unfinished
     * entries still hold their URL, so only running downloads block a new request. The action
     * suffix is the current list size, for example "DOWNLOAD_ACTION2" with two entries, which
     * equals the index StarDownLoad gives the new config when it appends it.
     */
    private synchronized void queueDownload(RequestInfo infoReq,DownloadConfig downloadInfo) {
        if (downloadInfos!=null) {
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (downloadUrl.equals(downloadInfos.get(i).getDownloadUrl())) {
                    Toast.makeText(getApplication(), "正在下载中", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            StarDownLoad(infoReq,downloadInfo, "DOWNLOAD_ACTION" + downloadInfos.size());
        }else{
            StarDownLoad(infoReq,downloadInfo,"DOWNLOAD_ACTION0");
        }
    }

    /**
     * An existing task for the id is reused. A new one is created only for DICTATE_ADD, and the
     * DAO is loaded with this id before it is handed to the task.
     */
    public void StarDownLoad(RequestInfo infoReq,DownloadConfig downloadInfo,String action){
        DownloadInfo downloadInfo2 = infoReq.getDownloadInfo();
        DownloadTask task = downloadTasks.get(downloadInfo2.getId());
        DownloadDao downloadDao = new DownloadDao(getBaseContext());
        downloadDao.load(downloadInfo2.getId());
        if (task == null) {
            // 创建一条新的下载任务
            if (infoReq.getDictate() == RequestInfo.DICTATE_ADD) {
                downloadInfo2.setAction(action);
                task = new DownloadTask(getApplication(),downloadInfo2, downloadDao);
                downloadTasks.put(downloadInfo2.getId(), task);
            }
        } else {
            // A finished or running task whose file is gone is cancelled and dropped from the map,
            // so the requeue creates a new task; if the file still exists, the request is ignored.
            if (task.getStatus() == DownloadRecord.STATUS_COMPLETE || task.getStatus() == DownloadRecord.STATUS_DOWNLOADING) {
                //判断本地文件存放路径是否存在
                if (!downloadInfo2.getFile().exists()) {//文件不存在
                    task.cancel();
                    downloadTasks.remove(downloadInfo2.getId());
                    queueDownload(infoReq,downloadInfo);//重新下载
                    return;
                } else {
                    task = null;
                    Toast.makeText(getApplication(), "正在下载中", Toast.LENGTH_SHORT).show();
                }
            }
        }
        //启动下载
        if (task != null && infoReq.getDictate() == RequestInfo.DICTATE_ADD) {//开始下载,加入下载列表并且开始通知
            // Appending here after queueDownload computed the action from the list size keeps the
            // action number and the list index equal.
            downloadInfo.setAction(action);
            downloadInfos.add(downloadInfo);
            // 注册广播接收器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);

            // On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to the app's own
            // broadcasts; older versions accept only senders holding the
            // "<package>.permission.DOWNLOAD_PROGRESS" permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(downloadReceiver, intentFilter, getPackageName() + ".permission.DOWNLOAD_PROGRESS", null);
            }
            receiverRegistered = true;
            //状态正确的才可以执行
            if (task.getStatus() == DownloadRecord.STATUS_WAITING || task.getStatus() == DownloadRecord.STATUS_FAILED) {
                task.pause();
                Intent fileInfoIntent = new Intent();
                fileInfoIntent.setAction(action);
                fileInfoIntent.putExtra("download_extra", task.getRecord());
                task.broadcast(fileInfoIntent);
                executor.execute(task);
            }
            Toast.makeText(getApplication(), "开始下载", Toast.LENGTH_SHORT).show();
            //开始下载上报
            try {
                // The last entry is the config just appended for this download.
                JSONObject json = new JSONObject(downloadInfos.get(downloadInfos.size()-1).getAdJson());
                JSONArray jsonArray=json.optJSONArray("app_downstart_report");
                for (int q=0;q < jsonArray.length(); q++) {
                    try {
                        String report = jsonArray.get(q).toString();
                        if (!clickId.equals("")){
                            report = report.replace("__CLICK_ID__",clickId);
                        }
                        final String url = report;
                        Thread thread=new Thread(){
                            @Override
                            public void run(){
                                FileUtils.sendReport(url,DownloadService.this.userAgent);
                            }
                        };
                        thread.start();
                    } catch (JSONException ignored) {}
                }
            } catch (Exception ignored) {}
        }
    }
}

/*
 * Downloads an APK through the system DownloadManager when started with a URL extra, then opens
 * the package installer once that download finishes. startDownload puts the URL in the intent;
 * onStartCommand reads it and calls beginDownload, which enqueues the request and registers a
 * DownloadCompleteReceiver holding the enqueued id. The receiver ignores completions for other
 * ids, finds the local file, launches installApk for names ending in ".apk" and unregisters itself
 * once the file exists. onDestroy unregisters whatever receiver the field still refers to.
 */
package com.zenravio.sdk;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;

public class HuosdkService extends Service {

    /**
     * The receiver registered by the latest beginDownload call; it is set to null once it has been
     * unregistered, so onDestroy does not unregister it twice.
     */
    DownloadCompleteReceiver receiver;
    DownloadManager downloadManager;
    private String downloadUrl;

    public static final String DOWNLOAD_APK_URL_KEY = "downLoadApkUrl";

    public HuosdkService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The intent carries no URL extra, so onStartCommand starts no download; the call only brings
     * the service up.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, HuosdkService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    public static void startDownload(Context context,String url) {
        Intent intent = new Intent(context, HuosdkService.class);
        // This literal equals DOWNLOAD_APK_URL_KEY, the key onStartCommand reads.
        intent.putExtra("downLoadApkUrl", url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which this
        // check skips.
        if(intent!=null) {
            downloadUrl = intent.getStringExtra(DOWNLOAD_APK_URL_KEY);
            if(!TextUtils.isEmpty(downloadUrl)){
                beginDownload();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver= null;
        }
        super.onDestroy();
    }

    private void beginDownload() {

        //获取系统下载管理器
        downloadManager =
                (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // A new receiver is created for each download, so each one matches only its own enqueued
        // id.
        receiver = new DownloadCompleteReceiver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true); //设置下载的文件是否显示

        // The target name comes from the URL path; the substring below keeps the last slash, so
        // the path "/files/game.apk" gives "/game.apk".
        String fileName = Uri.parse(downloadUrl).getPath();

        if(fileName.lastIndexOf("/") >= 0){
            fileName = fileName.substring(fileName.lastIndexOf("/"));
        }

        //设置下载文件保存路径,此地址移动设备中的系统文件夹
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // With external storage mounted, the file goes to the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
        } else {
            // Otherwise it goes to the app's own external files directory, with an empty
            // subdirectory type.
            request.setDestinationInExternalFilesDir(this,"", fileName);
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //扫描媒体文件
        request.allowScanningByMediaScanner();

        //将下载请求放入队列
        receiver.setDownloadId(downloadManager.enqueue(request));

        // The id is set before registration, so onReceive can match the broadcast against it.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    //接受下载完成后的intent
    class DownloadCompleteReceiver extends BroadcastReceiver {
        private Long downloadId;

        public Long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(Long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The default is -1 when the broadcast carries no id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (null != downloadId && downloadId == id) {
                    try {
                        //检查下载状态
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            // The row's local URI is converted to a file path so the file's
                            // existence and extension can be checked.
                            String name = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                            if (null != name) {
                                File file = new File(name);
                                if(file.exists()){
                                    //下载完成,安装APK

                                    if (name.endsWith(".apk")) {
                                        installApk(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                ? downloadManager.getUriForDownloadedFile(id) : Uri.fromFile(file));
                                    }
                                    // The receiver unregisters only when the file exists;
                                    // otherwise it stays registered until onDestroy.
                                    unregisterReceiver(this);
                                    // The field is cleared only if it still points at this
                                    // receiver, so a newer receiver is left for onDestroy.
                                    if (receiver == this) {
                                        receiver = null;
                                    }
                                }
                            }
                        }
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the APK MIME type and starts it, printing any exception,
     * such as having no installer activity, instead of throwing.
     */
    public static void installApk(Context context, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(uri);
            // setData clears the type set just before, so this combined call is what fixes both
            // the URI and the MIME type.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed when starting an activity from a service or receiver context, and
            // the read grant lets the installer open a content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Starts the app screen. When isProEditon is true, a licence check through the Drm SDK runs first,
 * and setup continues only from its success callback; otherwise setup starts at once. Setup loads
 * the SQLCipher native libraries, shows the layout and asks for permission to write external
 * storage. Once that is granted, or if it was already held, the bundled encrypted law database is
 * copied into app storage when its recorded version differs. It is then opened read-only and
 * published through DbHelper.database, and the WebView loads the local page with a JavaScript
 * bridge. Back presses go to the page, which decides whether the activity may close.
 */
package veltevia.studio.com.lawweb;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.huawei.android.sdk.drm.Drm;
import com.huawei.android.sdk.drm.DrmCheckCallback;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import net.sqlcipher.database.SQLiteDatabase;

import veltevia.studio.com.lawweb.helper.DbHelper;
import veltevia.studio.com.lawweb.service.LocalService;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private static final String DRM_ID = "DRM_APP_ID_PLACEHOLDER";//申请的drm应用id
    private static final String DRM_PUBLIC_KEY = "DRM_PUBLIC_KEY_PLACEHOLDER";
    /**
     * Fixed value returned by getVersionCode. copyDatabase compares it with the version saved in
     * preferences, so changing it makes the next launch overwrite the copied database.
     */
    private static final int versionCode = 13;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DbHelper.isProEditon()) {
            // Setup waits for MyDrmCheckCallback: onCheckSuccess runs initActivity and
            // onCheckFailed finishes the activity, so no layout is shown until the check answers.
            Drm.check(this, getPackageName(), DRM_ID, DRM_PUBLIC_KEY, new MyDrmCheckCallback());
        }
        else       {
            initActivity();
        }
    }

    /**
     * drm验证回调
     */
    private class MyDrmCheckCallback implements DrmCheckCallback {
        @Override
        public void onCheckSuccess() {
            // APP授权成功，可以继续...
            initActivity();
        }

        @Override
        public void onCheckFailed() {
            // APP授权失败，退出APP
            finish();
        }
    }

    /**
     * 动态的权限申请处理
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the one initActivity uses for the storage permission; any other code
        // is ignored.
        switch (requestCode) {
            case 1:
                // The activity finishes only on an explicit denial of the first entry. An empty
                // result array, which an interrupted request can produce, falls into the else
                // branch and loads the data and page anyway.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "拒绝权限无法使用程序", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Same order as in initActivity: the database handle is set up before the
                    // WebView is created.
                    initLawData();
                    initWebView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/index.html");
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        // Exposes a LocalService built with this activity and the WebView to page scripts as the
        // global object localService.
        webView.addJavascriptInterface(new LocalService(this,webView), "localService");
    }



    @Override
    public void onBackPressed() {
        // evaluateJavascript must be called on the UI thread, and its result arrives later through
        // the callback rather than as a return value.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When back is pressed before initWebView has run, for example while the licence
                // check or the permission prompt is pending, the default back behaviour applies.
                if (webView == null) {
                    MainActivity.super.onBackPressed();
                    return;
                }
                // The page's backPress function decides. The callback receives its return value as
                // JSON text, so the number 1 arrives as "1" and closes the activity, while the
                // string "1" arrives with quotes and does not match.
                webView.evaluateJavascript("javascript:backPress('')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if ("1".equals(value)) {
                            MainActivity.super.onBackPressed();
                        }
                    }
                });
            }
        });
    }

    /**
     * @return
     * @Title: copyDatabase
     * @Description:复制数据库文件并打开数据库
     */
    private SQLiteDatabase copyDatabase() {
        // 将数据库文件复制到应用程序目录
        String dbname = "law.sqlite3";
        // Target file in the app's private files directory; it is overwritten in place.
        String dbfullpath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dbname;
        InputStream in = null;
        RandomAccessFile savedFile = null;
        SQLiteDatabase db = null;
        try {
            in = getResources().openRawResource(R.raw.law);
            File file = new File(dbfullpath);
            int newdbversion = getVersionCode(this);
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            SharedPreferences sharedPreferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
            int olddbversion = sharedPreferences.getInt("version", 0);
            Log.d("NewVersion:", newdbversion + "");
            Log.d("OldVersion:", olddbversion + "");
            // The copy happens when the file is missing, when either version is 0 (0 is also the
            // default when nothing is saved), or when they differ. Example: on a first launch
            // nothing is saved, so olddbversion is 0, the resource is copied and 13 is saved; the
            // next launch reads 13 == 13 and skips the copy.
            if (!file.exists() || newdbversion == 0 || olddbversion == 0 || newdbversion != olddbversion) {
                savedFile = new RandomAccessFile(file, "rw");
                // Truncate first so that a shorter resource leaves no tail of the previous file.
                savedFile.setLength(0);
                savedFile.seek(0);
                // Copies in 1024-byte chunks until read returns -1.
                byte[] b = new byte[1024];
                int len = in.read(b);
                while (len != -1) {
                    savedFile.write(b, 0, len);
                    len = in.read(b);
                }
                // The version is saved only after the copy loop ends. An exception mid-copy leaves
                // the old saved value, so a version mismatch still causes a copy on the next
                // launch.
                sharedPreferencesEditor.putInt("version", newdbversion);
                // apply writes the preference in the background.
                sharedPreferencesEditor.apply();
                Log.d("UpdateVersion:", "yes");
            }
            // 以只读方式打开加密数据库
            db = SQLiteDatabase.openDatabase(dbfullpath, "DB_PASSWORD_PLACEHOLDER", null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            // Any failure, in the copy or in opening the database, leaves db null; initLawData
            // reports that with a toast.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * @return void
     * @Title: initLawData
     * @Description:copy and read the database file of law
     */
    private void initLawData() {
        SQLiteDatabase db = copyDatabase();
        if (db != null) {
            // Shared static handle that every DbHelper query reads. On failure it is not assigned
            // and keeps its earlier value, null unless set before.
            DbHelper.database = db;
        } else {
            Toast.makeText(this, "初始化获取数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param mContext
     * @return int
     * @Title: getVersionCode
     * @Description:获取版本号
     */
    public static int getVersionCode(Context mContext) {
        // Ignores the context and returns the constant.
        return versionCode;
    }

    /**
     * 初始化视图
     */
    private void initActivity() {
        /*****初始化sqlcipher****/
        SQLiteDatabase.loadLibs(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The layout must be set before initWebView looks up R.id.webview.
        setContentView(R.layout.activity_main);
        /********动态检测和申请读写权限********/
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Code 1 matches the case in onRequestPermissionsResult, which carries on with setup.
            // Until the user answers, no data is loaded and webView stays null.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // 初始化网页
            initLawData();
            initWebView();
        }
    }
}

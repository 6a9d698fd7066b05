package veltevia.studio.com.lawweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import veltevia.studio.com.lawweb.helper.DbHelper;
import veltevia.studio.com.lawweb.service.LocalService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    private WebView webView;
    private LocalService service;

    @Before
    public void setUp() {
        // The static database handle would otherwise carry over between tests.
        DbHelper.database = null;
    }

    /** 启动MainActivity，再运行鉴权通过后的任务 */
    private MainActivity start(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities(); // 无市场时的鉴权弹框
        // Reached by reflection from another package; the byte argument matches the constructor
        // used in DrmChecker.
        Constructor<?> task = Class.forName("com.huawei.android.sdk.drm.CheckSuccessTask").getDeclaredConstructor(byte.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance((byte) 0)).run();
        webView = (WebView) activity.findViewById(R.id.webview);
        // The bridge object the page calls as localService.
        service = (LocalService) shadowOf(webView).getJavascriptInterface("localService");
        return activity;
    }

    /** 运行一次异步桥接调用：等待线程，执行主线程任务，返回 javascript:NAME("...") 的参数 */
    private String await(String callBack, Runnable call) throws InterruptedException {
        ShadowWebView shadow = shadowOf(webView);
        // Resets the last evaluated script to "", so the loop below waits for a new one.
        webView.evaluateJavascript("", null);
        call.run();
        // The query answers from another thread, so the loop sleeps, drains the main looper and
        // gives up after 20 s.
        long deadline = System.currentTimeMillis() + 20000;
        while ("".equals(shadow.getLastEvaluatedJavascript()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String js = shadow.getLastEvaluatedJavascript();
        String prefix = "javascript:" + callBack + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // The argument is a JSON string literal, parsed back to raw text, e.g. onLaws("[...]")
        // gives [...].
        return (String) JSON.parse(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void startsBehindTheCheckAndAsksForStorage() throws Exception {
        start(false);
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the page is not loaded until the request is answered.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // Request code 1 is the storage request; denying shows a toast and closes the app.
        activity.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝权限无法使用程序", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        start(false).onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(DbHelper.database);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("localService") instanceof LocalService);
    }

    @Test
    public void grantedStartOpensTheLawDatabase() throws Exception {
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "law.sqlite3");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(new byte[65536]); // 旧版本留下的更大的数据库文件
        }
        start(true);
        // The stale file is replaced: its length ends up equal to the bundled database's.
        assertEquals(new File("src/main/res/raw/law.sqlite3").length(), copy.length());
        // With the permission already granted, nothing is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("[\"宪法\",\"法律\",\"行政法规\"]", service.getLawTypeList());
    }

    @Test
    public void browsesLaws() throws Exception {
        start(true);
        JSONArray laws = JSON.parseArray(await("onLaws", () -> service.getLawByType("行政法规", "onLaws")));
        assertEquals(2, laws.size());
        assertEquals("行政法规", laws.getJSONObject(1).getString("type"));

        JSONArray updates = JSON.parseArray(await("onUpdates", () -> service.getUpdateLawList("onUpdates")));
        assertEquals(6, updates.size());
        // Updates come newest first.
        assertEquals("2023-12-29", updates.getJSONObject(0).getString("pubtime"));
        assertEquals("2004-11-01", updates.getJSONObject(5).getString("pubtime"));

        String text = await("onLawText", () -> service.getContentByLawId("1001", "onLawText"));
        assertTrue(text.startsWith("中华人民共和国宪法<br/>"));
        // Newlines in the text are sent as <br/>.
        assertFalse(text.contains("\n"));

        laws = JSON.parseArray(await("onLaws", () -> service.getLawByKeyword("劳动", "onLaws")));
        assertEquals(2, laws.size());
        assertEquals("1003", laws.getJSONObject(0).getString("lawid"));

        // findLawGroup answers synchronously and takes the LIKE pattern as given; an empty pattern
        // gives all three groups.
        JSONArray groups = JSON.parseArray(service.findLawGroup("%条例%"));
        assertEquals(1, groups.size());
        assertEquals("行政法规", groups.getJSONObject(0).getString("groupTitle"));
        assertEquals(2, groups.getJSONObject(0).getJSONArray("lawList").size());
        groups = JSON.parseArray(service.findLawGroup(""));
        assertEquals(3, groups.size());
        assertEquals(3, groups.getJSONObject(1).getJSONArray("lawList").size());

        assertEquals("1004", service.getLawIdByTitle("中华人民共和国刑法"));
        // The title must match exactly; no match gives an empty string.
        assertEquals("", service.getLawIdByTitle("刑法"));
        assertEquals("中华人民共和国民法典", DbHelper.FindLawById("1002").getTitle());
        assertNull(DbHelper.FindLawById("9999"));
        assertEquals(3, DbHelper.searchType().size());
        assertTrue(DbHelper.searchType().get(0).isChecked());

        // 标题和正文中的引号、反斜杠原样传给页面
        String path = activity.getFilesDir() + "/law.sqlite3";
        // Appends quote, double quote and backslash to the title, and newline, quote and a literal
        // backslash-n to the content stored as a blob.
        SQLiteDatabase.openDatabase(path, "DB_PASSWORD_PLACEHOLDER", null, 0).rawQuery("update law set title = title || ?,"
                + " content = cast(content || ? as blob) where lawid = '1004' returning lawid", new String[]{"'\"\\", "\n'\\n"});
        laws = JSON.parseArray(await("onLaws", () -> service.getLawByKeyword("刑法", "onLaws")));
        assertEquals("中华人民共和国刑法'\"\\", laws.getJSONObject(0).getString("title"));
        // The newline becomes <br/>, while the literal backslash-n stays as is.
        assertTrue(await("onLawText", () -> service.getContentByLawId("1004", "onLawText")).endsWith("<br/>'\\n"));
    }

    @Test
    public void searchesArticles() throws Exception {
        start(true);
        // typeList limits the search to those types; an empty list matches nothing.
        JSONArray items = JSON.parseArray(await("onItems", () ->
                service.getLawItemByKeyword("{\"keyword\":\"合法权益\",\"typeList\":[\"法律\",\"行政法规\"]}", "onItems")));
        assertEquals(4, items.size());
        items = JSON.parseArray(await("onItems", () ->
                service.getLawItemByKeyword("{\"keyword\":\"农民工\",\"typeList\":[\"法律\"]}", "onItems")));
        assertEquals(0, items.size());
        items = JSON.parseArray(await("onItems", () ->
                service.getLawItemByKeyword("{\"keyword\":\"合法权益\",\"typeList\":[]}", "onItems")));
        assertEquals(0, items.size());
        List<String> types = new ArrayList<>(Arrays.asList("法律", "行政法规"));
        assertEquals(4, DbHelper.searchLawItem("%合法权益%", types).size());
        // searchLawItem leaves the caller's type list unchanged.
        assertEquals(Arrays.asList("法律", "行政法规"), types);

        items = JSON.parseArray(await("onLawItems", () ->
                service.searchLawItemByLawid("{\"keyword\":\"劳动保障监察\",\"lawId\":\"1005\"}", "onLawItems")));
        assertEquals(2, items.size());
        JSONObject item = items.getJSONObject(1);
        assertEquals("劳动保障监察条例", item.getString("lawtitle"));
        assertEquals("第二条", item.getString("title"));
        assertTrue(item.getString("content").contains("<br/>"));
    }

    @Test
    public void searchesRulingCases() throws Exception {
        start(true);
        JSONArray cases = JSON.parseArray(await("onCases", () -> service.getRulingCaseList("加班费", "onCases")));
        assertEquals(1, cases.size());
        assertEquals("2001", cases.getJSONObject(0).getString("caseid"));
        assertEquals("用人单位安排劳动者延长工作时间应当依法支付加班费", cases.getJSONObject(0).getString("subTitle"));

        String text = await("onCaseText", () -> service.getRulingCaseById("2002", "onCaseText"));
        assertTrue(text.contains("<br/>【基本案情】"));
    }

    @Test
    public void keepsSettingsAndFavourites() throws Exception {
        start(true);
        JSONObject config = JSON.parseObject(service.getLocalConfig());
        // Defaults before any setConfig.
        assertEquals("light", config.getString("theme"));
        assertEquals(14, config.getIntValue("fontSize"));
        assertEquals("法律中国专业版", config.getString("appName"));
        // setConfig merges keys, so appName stays.
        service.setConfig("{\"theme\":\"dark\",\"fontSize\":18}");
        config = JSON.parseObject(service.getLocalConfig());
        assertEquals("dark", config.getString("theme"));
        assertEquals(18, config.getIntValue("fontSize"));
        assertEquals("法律中国专业版", config.getString("appName"));

        assertEquals("[]", service.getFavorList());
        String favors = "[{\"lawid\":\"1001\",\"title\":\"中华人民共和国宪法\"}]";
        assertTrue(service.saveFavor(favors));
        assertEquals(favors, service.getFavorList());
    }

    @Test
    public void opensTheMarketPage() throws Exception {
        start(true);
        service.launchAppDetail("veltevia.studio.com.lawweb", "com.huawei.appmarket");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=veltevia.studio.com.lawweb", intent.getDataString());
        assertEquals("com.huawei.appmarket", intent.getPackage());
        // An empty market package opens the page in any handler; an empty app package starts
        // nothing.
        service.launchAppDetail("veltevia.studio.com.lawweb", "");
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
        service.launchAppDetail("", "com.huawei.appmarket");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesOnlyAtTheHomeView() throws Exception {
        start(true);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back asks the page through backPress. The reply "1" closes the activity and "0" keeps it
        // open.
        assertEquals("javascript:backPress('')", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertFalse(activity.isFinishing());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void corruptDatabaseShowsTheDataError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(context.getFilesDir() + "/law.sqlite3")) {
            out.write(new byte[8192]);
        }
        // The stored version equals the app's, so the zero-filled file is kept and opening it
        // fails.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt("version", MainActivity.getVersionCode(context)).commit();
        start(true);
        assertEquals("初始化获取数据错误", ShadowToast.getTextOfLatestToast());
        assertNull(DbHelper.database);
        // A data error shows a toast but leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}

/*
 * Exposes methods to the page loaded in the WebView as a JavaScript bridge, reading law, article
 * and ruling-case data through DbHelper and keeping settings and favourites in the private
 * SharedPreferences file "data". Quick lookups and preference reads return a JSON string directly
 * to the calling script. Database searches instead start a new thread per call and serialize the
 * result there. They then hop to the UI thread through the activity and call back into the page by
 * evaluating a script that invokes the function named by the caller's callBack argument.
 * LocalThread instances carry the parameter, callback name and result from one stage to the next.
 */
package veltevia.studio.com.lawweb.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import veltevia.studio.com.lawweb.helper.DbHelper;
import veltevia.studio.com.lawweb.helper.JsonHelper;
import veltevia.studio.com.lawweb.model.Law;
import veltevia.studio.com.lawweb.model.LawGroup;
import veltevia.studio.com.lawweb.model.LawItem;
import veltevia.studio.com.lawweb.model.RulingCase;

public class LocalService {
    /**
     * Target of every asynchronous callback; it is only touched inside runOnUiThread blocks.
     */
    private WebView webView;
    /**
     * Supplies the SharedPreferences, the hop to the UI thread and startActivity for the store
     * link.
     */
    private Activity activity ;

    public LocalService(Activity activity ,WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Runs synchronously on the bridge thread and hands the matching groups back as the call's
     * JSON return value.
     */
    @JavascriptInterface
    public String findLawGroup(String title) {
        List<LawGroup> groupList = DbHelper.initLawGroup(title);
        return JsonHelper.Serialze(groupList);
    }

    @JavascriptInterface
    public String getLawTypeList() {
        List<String> groups = DbHelper.getGroups();
        return JsonHelper.Serialze(groups);
    }

    /**
     * Returns at once while the query runs on a fresh thread. Once the list is serialized, a
     * second LocalThread is posted to the UI thread, because WebView methods must be called there.
     * The script is the callback name followed by the result in parentheses, so callBack
     * "showLaws" yields javascript:showLaws(...). callBack must therefore name a function the page
     * can reach globally.
     */
    @JavascriptInterface
    public void getLawByType(String typeName, String callBack) {
        // The anonymous subclass reads its input through getParam and keeps the serialized list
        // with setResult. The UI-thread stage gets its own LocalThread built from the callback
        // name and that result.
        Thread thread = new Thread(new LocalThread(typeName, callBack, null) {
            @Override
            public void run() {
                List<Law> lawList = DbHelper.getLawByType(getParam());
                setResult(JsonHelper.Serialze(lawList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        // The result is already JSON text and goes through Serialze a second time
                        // before being spliced in, so the script argument is Serialze's rendering
                        // of that string. The empty ValueCallback discards whatever the script
                        // evaluates to.
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same two-stage flow as getLawByType, but with no query parameter, so the first LocalThread
     * gets a null param.
     */
    @JavascriptInterface
    public void getUpdateLawList(String callBack) {
        Thread thread = new Thread(new LocalThread(null, callBack, null) {
            @Override
            public void run() {
                List<Law> lawList = DbHelper.getUpdateLawList();
                setResult(JsonHelper.Serialze(lawList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Sends back one content string rather than a list, with line breaks turned into HTML.
     */
    @JavascriptInterface
    public void getContentByLawId(String lawId, String callBack) {
        Thread thread = new Thread(new LocalThread(lawId, callBack, null) {
            @Override
            public void run() {
                String content = DbHelper.FindContentByLawid(getParam());
                // "\r\n" is replaced first so a Windows line ending becomes a single break:
                // "a\r\nb" gives "a<br/>b", whereas replacing "\r" first would give
                // "a<br/><br/>b". A lone "\r" or "\n" then also becomes <br/>.
                content = content.replace("\r\n", "<br/>")
                        .replace("\r", "<br/>")
                        .replace("\n", "<br/>");
                setResult(content);
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Reads the saved config JSON, falling back to {"theme":"light","fontSize":14} when nothing is
     * stored, and adds appName by edition. appName goes only into the returned JSON, not into the
     * stored string.
     */
    @JavascriptInterface
    public String getLocalConfig() {
        SharedPreferences pref = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        Map<String, Object> defConfig = new HashMap<>();
        defConfig.put("theme", "light");
        defConfig.put("fontSize", 14);

        String defConfigStr = JsonHelper.Serialze(defConfig);

        String configStr = pref.getString("config", defConfigStr);

        JSONObject configJson = JsonHelper.DeSerialze(configStr);
        // The professional-edition name is the default, and the shorter name replaces it when
        // DbHelper reports the standard edition.
        String appName = "法律中国专业版";
        if(!DbHelper.isProEditon()){
            appName = "法律中国";
        }
        configJson.put("appName", appName);

        return JsonHelper.Serialze(configJson);
    }
    /**
     * Stores the string unchecked under "config". getLocalConfig later parses it and puts appName
     * into it, so it should be JSON object text. apply updates memory at once and writes to disk
     * in the background.
     */
    @JavascriptInterface
    public void setConfig(String configStr) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("config", configStr);
        editor.apply();
    }

    /**
     * Matches law titles containing the keyword: the % wrappers turn "tax" into "%tax%", the
     * wildcard form DbHelper receives.
     */
    @JavascriptInterface
    public void getLawByKeyword(String keyword, String callBack) {
        Log.d("keyword", keyword);
        Thread thread = new Thread(new LocalThread(keyword, callBack, null) {
            @Override
            public void run() {
                List<Law> lawList = DbHelper.FindLawByTitle("%" + getParam() + "%");
                // Logs the full serialized list, then serializes it once more to store as the
                // result.
                Log.d("result", JsonHelper.Serialze(lawList));
                setResult(JsonHelper.Serialze(lawList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * queryStr is a JSON object with a keyword string and a typeList array, for example
     * {"keyword":"contract","typeList":["civil"]}; both keys are read with no defaults. Each
     * item's content gets the same line-break conversion as getContentByLawId before the list goes
     * to the callback.
     */
    @JavascriptInterface
    public void getLawItemByKeyword(String queryStr, String callBack){
        Thread thread = new Thread(new LocalThread(queryStr, callBack, null) {
            @Override
            public void run() {
                JSONObject queryObj = JsonHelper.DeSerialze(getParam());
                String keyword = queryObj.getString("keyword");
                List<String> typeList = queryObj.getJSONArray("typeList").toJavaList(String.class);
                List<LawItem> lawList = DbHelper.searchLawItem("%" + keyword + "%",typeList);
                // Items are changed in place, so the list serialized afterwards already holds the
                // HTML breaks.
                for (LawItem law : lawList) {
                    String content = law.getContent().replace("\r\n", "<br/>")
                            .replace("\r", "<br/>")
                            .replace("\n", "<br/>");
                    law.setContent(content);
                }
                setResult(JsonHelper.Serialze(lawList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * Overwrites the whole favourites string under "favor". It reports false only if getting the
     * editor or queuing the write throws. apply gives no result for the later disk write, so true
     * does not prove the data reached storage.
     */
    @JavascriptInterface
    public boolean saveFavor(String favorList) {
        boolean result = true;
        try {
            SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            editor.putString("favor", favorList);
            editor.apply();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    @JavascriptInterface
    public String getFavorList() {
        SharedPreferences pref = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // An empty JSON array lets the page parse the result the same way before anything has been
        // saved.
        String defVal = "[]";
        return pref.getString("favor", defVal);
    }
    /**
     * Synchronous lookup; unlike the keyword searches, no % wildcards are added to the title.
     */
    @JavascriptInterface
    public String getLawIdByTitle(String title){
        return  DbHelper.FindLawIdByTitle(title);
    }

    /**
     * queryStr carries keyword and lawId, narrowing the keyword search to articles of one law.
     * Otherwise it works like getLawItemByKeyword.
     */
    @JavascriptInterface
    public void searchLawItemByLawid(String queryStr, String callBack) {
        Thread thread = new Thread(new LocalThread(queryStr, callBack, null) {
            @Override
            public void run() {
                JSONObject queryObj = JsonHelper.DeSerialze(getParam());
                String keyword = queryObj.getString("keyword");
                String lawId = queryObj.getString("lawId");
                List<LawItem> lawList = DbHelper.searchLawItemByLawid(lawId,"%" + keyword + "%");
                for (LawItem law : lawList) {
                    String content = law.getContent().replace("\r\n", "<br/>")
                            .replace("\r", "<br/>")
                            .replace("\n", "<br/>");
                    law.setContent(content);
                }
                setResult(JsonHelper.Serialze(lawList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }

    @JavascriptInterface
    public void launchAppDetail(String pname, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(pname)) {
                Uri uri = Uri.parse("market://details?id=" + pname);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Searches ruling cases by title with the same %keyword% pattern and callback flow as
     * getLawByKeyword.
     */
    @JavascriptInterface
    public void getRulingCaseList(String keyword, String callBack) {
        Log.d("keyword", keyword);
        Thread thread = new Thread(new LocalThread(keyword, callBack, null) {
            @Override
            public void run() {
                List<RulingCase> caseList = DbHelper.FindRulingCaseByTitle("%" + getParam() + "%");
                setResult(JsonHelper.Serialze(caseList));
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * Returns one case's text, converted to <br/> breaks, through the callback, mirroring
     * getContentByLawId.
     */
    @JavascriptInterface
    public void getRulingCaseById(String caseId, String callBack){
        Thread thread = new Thread(new LocalThread(caseId, callBack, null) {
            @Override
            public void run() {
                String content = DbHelper.FindContentByCaseid(getParam());
                content = content.replace("\r\n", "<br/>")
                        .replace("\r", "<br/>")
                        .replace("\n", "<br/>");
                setResult(content);
                activity.runOnUiThread(new LocalThread(null, getCallBack(), getResult()) {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + getCallBack() + "(" + JsonHelper.Serialze(getResult()) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }
                });
            }
        });
        thread.start();
    }
}

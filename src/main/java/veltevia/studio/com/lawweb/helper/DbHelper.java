/*
 * Static read-only queries against the law database held in the shared database field, which
 * MainActivity assigns after opening the file; the query methods dereference it, so they must not
 * run before that. Each query binds its values through ? placeholders. When isProEditon is false,
 * each query except the lookups by id adds a version=? condition bound to "0", so only rows marked
 * 0 are returned. Rows are read by column name into Law, LawItem, RulingCase or CheckLawItem
 * objects. initLawGroup groups a Law list by type with findType, and the content lookups decode a
 * blob column into text.
 */
package veltevia.studio.com.lawweb.helper;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import veltevia.studio.com.lawweb.model.CheckLawItem;
import veltevia.studio.com.lawweb.model.Law;
import veltevia.studio.com.lawweb.model.LawGroup;
import veltevia.studio.com.lawweb.model.LawItem;
import veltevia.studio.com.lawweb.model.RulingCase;

/**
 * 数据库访问辅助类
 */
public class DbHelper {
    /**
     * Assigned by MainActivity.initLawData; null until then.
     */
    public static SQLiteDatabase database = null;

    /**
     * 查找所有的法律文件
     *
     * @return List<Law>
     */
    public static List<Law> FindLawAll() {
        List<Law> lawList = new ArrayList<Law>();

        String sql = "select * from Law";
        List<String> paramList = new ArrayList<String>();
        if (!DbHelper.isProEditon()) {
            sql += " where version=?";
            paramList.add("0");
        }
        // Empty array when no filter applies, so rawQuery gets no bind arguments.
        String[] params = paramList.toArray(new String[0]);
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            Law law = new Law();
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setType(cursor.getString(cursor.getColumnIndex("type")));
            law.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            law.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
            lawList.add(law);
        }
        return lawList;
    }

    /**
     * 根据标题查找法律
     *
     * @param title
     * @return List<Law>
     */
    public static List<Law> FindLawByTitle(String title) {
        List<Law> lawList = new ArrayList<Law>();
        // The title is bound as given, so callers supply any % or _ wildcards. Without them it
        // must match the whole title, though SQLite LIKE ignores ASCII case.
        String sql = "select * from Law where title like ?";
        List<String> paramList = new ArrayList<String>();
        paramList.add(title);
        if (!DbHelper.isProEditon()) {
            // The whole statement is replaced, not extended; bind order is the title, then "0".
            sql = "select * from Law where title like ? and version=?";
            paramList.add("0");
        }
        // Binds an Object[] built by toArray(); SQLCipher's rawQuery has an overload that takes
        // Object arguments.
        Cursor cursor = database.rawQuery(sql, paramList.toArray());
        while (cursor.moveToNext()) {
            Law law = new Law();
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setType(cursor.getString(cursor.getColumnIndex("type")));
            law.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            law.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
            lawList.add(law);
        }
        return lawList;
    }

    /**
     * 根据标题查找法律
     *
     * @param title 法律标题
     * @return String 法律的id
     */
    public static String FindLawIdByTitle(String title) {
        String lawId = "";
        List<Law> lawList = new ArrayList<Law>();
        // Exact, case-sensitive equality, unlike the LIKE in FindLawByTitle.
        String sql = "select * from Law where title=?";
        List<String> paramList = new ArrayList<String>();
        paramList.add(title);
        if (!DbHelper.isProEditon()) {
            sql = "select * from Law where title=? and version=?";
            paramList.add("0");
        }

        Cursor cursor = database.rawQuery(sql, paramList.toArray());
        while (cursor.moveToNext()) {
            Law law = new Law();
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setType(cursor.getString(cursor.getColumnIndex("type")));
            law.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            law.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
            lawList.add(law);
        }
        // When several rows share the title, the first row in query order gives the id; no match
        // returns an empty string rather than null.
        if (lawList.size() != 0) {
            lawId = lawList.get(0).getLawid();
        }
        return lawId;
    }

    /**
     * 根据id获取法律的内容
     *
     * @param lawid
     * @return String 法律内容
     */
    public static String FindContentByLawid(String lawid) {
        String content = "";
        // No edition filter here, so any version's content can be read by id.
        Cursor cursor = database.rawQuery("select content from Law where lawid=?", new String[]{lawid});
        if (cursor.moveToFirst()) {
            byte[] contentblob = cursor.getBlob(cursor.getColumnIndex("content"));
            // The blob is decoded with the platform default charset, UTF-8 on Android; a missing
            // row yields "".
            content = new String(contentblob);
        }
        return content;
    }

    /**
     * 根据法律id查找法律信息
     *
     * @param lawid
     * @return Law
     */
    public static Law FindLawById(String lawid) {
        Law law = null;
        // Fills only title and lawid; returns null when no row matches. Table names are
        // case-insensitive in SQLite, so law and Law are the same table.
        Cursor cursor = database.rawQuery("select * from law where lawid=?", new String[]{lawid});
        if (cursor.moveToFirst()) {
            law = new Law();
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
        }
        return law;
    }

    /**
     * 初始化法律分组数据
     * @param title 为null初始化全部
     * @return List<LawGroup>
     */
    public static List<LawGroup> initLawGroup(String title) {
        List<Law> lawList;
        // A null or empty title loads every law; any other value goes through the LIKE search.
        if (title == null || "".equals(title)) {
            lawList = FindLawAll();
        } else {
            lawList = FindLawByTitle(title);
        }
        List<LawGroup> groupList = new ArrayList<LawGroup>();
        if (lawList != null) {
            // Groups keep first-appearance order. Example: laws typed A, B, A give [A: first,
            // third] and [B: second].
            for (Law law : lawList) {
                String typestr = law.getType();
                // A linear scan of the groups for each law, which is fine for a small number of
                // types.
                LawGroup group = findType(groupList, typestr);
                if (group == null) {
                    group = new LawGroup();
                    group.setGroupTitle(typestr);
                    group.setLawList(new ArrayList<Law>());
                    groupList.add(group);
                }
                group.getLawList().add(law);
            }
        }
        return groupList;
    }

    /**
     * 获取法律的所有分类
     * @return List<String>
     */
    public static List<String> getGroups() {
        List<String> groups = new ArrayList<String>();
        // group by returns each distinct type once.
        String sql = "select type from law group by type";
        List<String> paramList = new ArrayList<String>();
        if (!DbHelper.isProEditon()) {
            sql = "select type from law where version=? group by type";
            paramList.add("0");
        }
        String[] params = paramList.toArray(new String[0]);

        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            groups.add(type);
        }
        return groups;
    }

    /**
     * 根据法律类型获取法律
     * @param type
     * @return List<Law>
     */
    public static List<Law> getLawByType(String type) {
        List<Law> lawList = new ArrayList<Law>();
        String sql = "select * from law where type=?";
        List<String> paramList = new ArrayList<String>();
        paramList.add(type);
        if (!DbHelper.isProEditon()) {
            sql = "select * from law where type=? and version=?";
            paramList.add("0");
        }
        String[] params = paramList.toArray(new String[0]);
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            Law law = new Law();
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setType(cursor.getString(cursor.getColumnIndex("type")));
            law.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            law.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
            lawList.add(law);
        }
        return lawList;
    }

    /**
     * 获取更新法律列表，前20条
     *
     * @return List<Law> 按时间排序
     */
    public static List<Law> getUpdateLawList() {
        List<Law> lawList = new ArrayList<Law>();
        // The 20 newest rows, sorted by pubtime descending. The filtered form also requires
        // pubtime to be after a fixed date.
        String sql = "select * from law order by pubtime desc limit 20";
        List<String> paramList = new ArrayList<String>();
        if (!DbHelper.isProEditon()) {
            sql = "select * from law where version=? and pubtime>date('2020-01-01') order by pubtime desc limit 20";
            paramList.add("0");
        }
        String[] params = paramList.toArray(new String[0]);
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            Law law = new Law();
            law.setLawid(cursor.getString(cursor.getColumnIndex("lawid")));
            law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            law.setType(cursor.getString(cursor.getColumnIndex("type")));
            law.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            law.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
            lawList.add(law);
        }
        return lawList;
    }

    /**
     * 寻找法律类型
     * @param grouplist 法律类型组
     * @param type 类型字符串
     * @return LawGroup null if not found
     */
    public static LawGroup findType(List<LawGroup> grouplist, String type) {
        LawGroup result = null;
        if (grouplist != null) {
            for (LawGroup entry : grouplist) {
                // Keeps scanning after a match, so with duplicate titles the last one wins;
                // initLawGroup creates at most one group per non-null title.
                if (entry.getGroupTitle().equals(type)) {
                    result = entry;
                }
            }
        }
        return result;
    }

    /**
     * 根据关键字查询法律条文
     * @param content key word
     * @param types 查找的类别
     * @return List<LawItem>
     */
    public static List<LawItem> searchLawItem(String content, List<String> types) {
        List<LawItem> lawItemList = new ArrayList<LawItem>();
        // Returning early avoids building an empty "()" condition, which is not valid SQL.
        if (types.isEmpty()) {
            return lawItemList;
        }
        // Works on a copy so that the adds below leave the caller's list unchanged.
        types = new ArrayList<String>(types);
        String typesStr = "";
        for (String type : types) {
            typesStr += "type=?";
            // Joins the placeholders with " or ". Example: [A, B] gives "(type=? or type=?)".
            if (types.indexOf(type) != types.size() - 1) {
                typesStr += " or ";
            }
        }
        typesStr = "(" + typesStr + ")";
        // content goes to index 0 because its LIKE placeholder comes first in the SQL.
        types.add(0, content);
        // The inner query matches lawitem rows by content LIKE and left-joins law for its title,
        // type and version; the outer WHERE applies the type list. Example: content "%x%" with
        // types [A, B] binds [%x%, A, B], plus "0" when filtered.
        String sql = "select lawname,title,content from"+
                "(select law.title as lawname, a.title, a.content, law.type,law.version from" +
                "(select* from lawitem where content like ?) a" +
                " left join law on law.lawid = a.lawid) c where " + typesStr;
        if (!DbHelper.isProEditon()) {
            // Appended after the parenthesised or-group so that it applies to every type; "0" is
            // bound last to match.
            sql += " and version=?";
            types.add("0");
        }
        String[] params = types.toArray(new String[types.size()]);
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            LawItem lawItem = new LawItem();
            lawItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            lawItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
            lawItem.setLawtitle(cursor.getString(cursor.getColumnIndex("lawname")));
            lawItemList.add(lawItem);
        }
        // Logs the result count as the tag.
        Log.d(lawItemList.size() + "", "searchLawItem: ");
        return lawItemList;
    }

    /**
     *根据法律id在法律中搜索内容
     * @param lawid 法律id 不能为null
     * @param content 搜索的内容
     * @return List<LawItem>
     */
    public static List<LawItem> searchLawItemByLawid(String lawid, String content) {
        List<LawItem> lawItemList = new ArrayList<LawItem>();
        String sql = "select lawname,title,content from" +
                "(select law.title as lawname, a.title, a.content, law.type,law.version from" +
                "(select* from lawitem where (content like ? or title like ?) and lawid=?) a" +
                " left join law on law.lawid = a.lawid) c";

        // content is bound twice, once for the content LIKE and once for the title LIKE, then
        // lawid; this search has no edition filter.
        String[] params = new String[]{content, content, lawid};
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            LawItem lawItem = new LawItem();
            lawItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            lawItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
            lawItem.setLawtitle(cursor.getString(cursor.getColumnIndex("lawname")));
            lawItemList.add(lawItem);
        }
        return lawItemList;
    }

    /**
     * 查找所有的类型
     * @return List<CheckLawItem>
     */
    public static List<CheckLawItem> searchType() {
        List<CheckLawItem> checkLawItemList = new ArrayList<CheckLawItem>();
        String sql = "select type from law";
        List<String> paramList = new ArrayList<String>();
        if (!DbHelper.isProEditon()) {
            sql += " where version=?";
            paramList.add("0");
        }
        String[] params = paramList.toArray(new String[0]);
        // GROUP BY must follow the optional WHERE, so it is appended last and needs no bind
        // argument.
        sql += " group by type";
        Cursor cursor = database.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            CheckLawItem checkLawItem = new CheckLawItem();
            // Every type starts as checked.
            checkLawItem.setChecked(true);
            checkLawItem.setTitle(cursor.getString(cursor.getColumnIndex("type")));
            checkLawItemList.add(checkLawItem);
        }
        return checkLawItemList;
    }

    /**
     * 根据标题查找案例文件
     *
     * @param title  标题
     * @return List<RulingCase>
     */
    public static List<RulingCase> FindRulingCaseByTitle(String title) {
        List<RulingCase> caseList = new ArrayList<RulingCase>();
        String sql = "select * from rulingcase where subtitle like ? or title like ?";
        List<String> paramList = new ArrayList<String>();
        // The same pattern is bound to both LIKE placeholders.
        paramList.add(title);
        paramList.add(title);
        if (!DbHelper.isProEditon()) {
            sql = "select * from rulingcase where (subtitle like ? or title like ?) and version=?";
            paramList.add("0");
        }
        Cursor cursor = database.rawQuery(sql, paramList.toArray());
        while (cursor.moveToNext()) {
            RulingCase rulingCase= new RulingCase();
            rulingCase.setCaseid(cursor.getString(cursor.getColumnIndex("caseid")));
            rulingCase.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            rulingCase.setSubTitle(cursor.getString(cursor.getColumnIndex("subtitle")));
            rulingCase.setType(cursor.getString(cursor.getColumnIndex("type")));
            rulingCase.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            caseList.add(rulingCase);
        }
        return caseList;
    }

    /**
     * 根据id获取案例的内容
     *
     * @param caseid
     * @return String 案例内容
     */
    public static String FindContentByCaseid(String caseid) {
        String content = "";
        Cursor cursor = database.rawQuery("select content from rulingcase where caseid=?", new String[]{caseid});
        if (cursor.moveToFirst()) {
            byte[] contentblob = cursor.getBlob(cursor.getColumnIndex("content"));
            // Decoded the same way as law content; a missing case yields "".
            content = new String(contentblob);
        }
        return content;
    }

    /**
     * 判断是否为专业版，非专业版在进行数据查询时进行过滤，只对version=0的文件进行查询
     * @return
     */
    public static boolean isProEditon() {
        // Returns true as written, so no query adds the version filter and MainActivity runs the
        // Drm check.
        return true;
    }
}

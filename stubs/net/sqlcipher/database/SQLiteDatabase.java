// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (its native library
// cannot load under Robolectric), backed by willena sqlite-jdbc (SQLite with SQLCipher encryption on the JVM).
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

public class SQLiteDatabase {
    public static final int OPEN_READONLY = 1;

    /** 游标工厂，调用方传 null */
    public interface CursorFactory {
    }

    private final Connection connection;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * Does nothing here, unlike SQLCipher for Android, where this call loads its native libraries.
     */
    public static void loadLibs(Context context) {
        // sqlite-jdbc 在首次连接时自行加载本地库
    }

    /**
     * 打开 SQLCipher 4 加密数据库，flags 含 OPEN_READONLY 时只读；密码错误时抛出异常
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        // The factory argument is ignored here, whereas SQLCipher uses a non-null factory to build
        // the cursors of later queries.
        Properties props = new Properties();
        props.setProperty("cipher", "sqlcipher");
        props.setProperty("legacy", "4");
        props.setProperty("key", password);
        if ((flags & OPEN_READONLY) != 0) {
            props.setProperty("open_mode", "1");
        }
        try {
            Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path, props);
            // 与 SQLCipher 一致：密码错误在打开时即失败
            try (Statement check = connection.createStatement()) {
                check.executeQuery("select count(*) from sqlite_master").next();
            } catch (java.sql.SQLException e) {
                connection.close();
                throw e;
            }
            return new SQLiteDatabase(connection);
        } catch (java.sql.SQLException e) {
            throw new SQLException("cannot open database " + path + ": " + e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rawQuery(sql, (Object[]) selectionArgs);
    }

    public Cursor rawQuery(String sql, Object[] args) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; args != null && i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = meta.getColumnLabel(i + 1);
                }
                // Every row is copied into an in-memory MatrixCursor before returning, unlike
                // SQLCipher, whose cursor fills rows from the database in windows.
                MatrixCursor cursor = new MatrixCursor(columns);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        Object value = rs.getObject(i + 1);
                        row[i] = value instanceof Integer ? Long.valueOf((Integer) value) : value;
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}

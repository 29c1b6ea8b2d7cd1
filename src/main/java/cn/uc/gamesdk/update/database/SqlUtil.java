package cn.uc.gamesdk.update.database;

public class SqlUtil {
    /** Doubles the single quotes of a value that goes between quotes in SQL. */
    public static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}

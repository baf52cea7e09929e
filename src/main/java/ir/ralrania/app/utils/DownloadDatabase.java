/*
 * Stores finished downloads and a category list in a local SQLite file through SQLiteOpenHelper.
 * Most methods use the database field, so openDatabase must be called first and close afterwards.
 * getCategoryType opens and closes the handle itself, which leaves the field closed for later
 * calls until openDatabase runs again. Download rows are keyed by dl_id, which must be unique
 * across all rows; category rows have no constraint and can repeat.
 */
package ir.ralrania.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.ralrania.app.model.Category;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.Record;

import java.util.ArrayList;

public class DownloadDatabase extends SQLiteOpenHelper {

    Context context;
    SQLiteDatabase database;

    public DownloadDatabase(Context context) {
        // onUpgrade does nothing, so a change to the schema in onCreate takes effect only when the
        // file is created anew.
        super(context, "save.db", null, 1);
        this.context = context;
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id auto-increments with each insert, so ordering by id DESC lists the most recently
        // stored downloads first.
        db.execSQL("CREATE TABLE download(dl_id INTEGER NOT NULL UNIQUE, id INTEGER PRIMARY KEY AUTOINCREMENT, f_name TEXT, category_i TEXT, r_name TEXT, type_f TEXT, address_f TEXT );");
        db.execSQL("CREATE TABLE category(id INTEGER , title_name TEXT, cat_type TEXT );");
    }

    public Boolean clearTable(String tableName) {
        // Returns true only when at least one row was deleted, so clearing an already empty table
        // gives false.
        return (database.delete(tableName, "", null) > 0);
    }

    public Boolean insertCategories(ArrayList<Category> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("id", arrayList.get(i).getId());
            cv.put("title_name", arrayList.get(i).getTitleName());
            cv.put("cat_type", arrayList.get(i).getCatType());
            try {
                database.insert("category", null, cv);
            } catch (Exception e) {
                // rows that fail to insert are skipped
            }
        }

        // The check compares the whole table's row count with the list size. Rows left from
        // earlier calls therefore make it false even when every insert here worked; calling
        // clearTable("category") first keeps the counts comparable.
        return (getAllCategories().size() == arrayList.size());

    }

    public ArrayList<Category> getAllCategories() {
        ArrayList<Category> arrayList = new ArrayList<>();

        {
            Cursor cursor = database.rawQuery("SELECT * FROM category", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                Category category = new Category();
                cursor.moveToPosition(i);
                category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                category.setTitleName(cursor.getString(cursor.getColumnIndex("title_name")));
                category.setCatType(cursor.getString(cursor.getColumnIndex("cat_type")));

                arrayList.add(category);
            }
            cursor.close();
        }
        return arrayList;
    }

    public ArrayList<NewsItem> getDownloadsByType(AppUtils.ContentType contentType) {
        ArrayList<NewsItem> arrayList = new ArrayList<>();
        
        Cursor cursor;
        // Only PDF is matched exactly; every other ContentType falls into the else branch. Rows
        // whose type_f is NULL match neither query, because comparing NULL with != yields NULL in
        // SQL, not true.
        if(contentType == AppUtils.ContentType.PDF)
            cursor = database.rawQuery("SELECT * FROM download WHERE type_f = 'pdf' " +
                    " ORDER BY id DESC ", null);
        else
            cursor = database.rawQuery("SELECT * FROM download WHERE type_f != 'pdf' " +
                    " ORDER BY id DESC ", null);

        for (int i = 0; i < cursor.getCount(); i++) {

            NewsItem newsItem = new NewsItem();
            cursor.moveToPosition(i);

            // The id is dl_id as text. address_f is not copied, so a caller that needs the file
            // path uses getDownloadAddress.
            newsItem.setId("" + cursor.getInt(cursor.getColumnIndex("dl_id")));
            newsItem.setFileName((cursor.getString(cursor.getColumnIndex("f_name"))));
            newsItem.setCategoryId((cursor.getString(cursor.getColumnIndex("category_i"))));
            newsItem.setResourceName(cursor.getString(cursor.getColumnIndex("r_name")));
            newsItem.setFileType(cursor.getString(cursor.getColumnIndex("type_f")));
            arrayList.add(newsItem);

        }

        cursor.close();

        return arrayList;
    }

    public Boolean insertDownload(Record rec) {
        ContentValues cv = new ContentValues();
        cv.put("dl_id", rec.getCount());
        cv.put("f_name", rec.getFirst());
        cv.put("category_i", rec.getCategoryId());
        cv.put("address_f", rec.getMiddle());
        cv.put("r_name", rec.getResourceName());
        cv.put("type_f", rec.getFileType());

        // insert returns -1 instead of throwing when a constraint fails, such as a repeated dl_id.
        // The row with this dl_id and category is then deleted and the insert is retried once the
        // conflict is gone. If the clashing row has another category, nothing is deleted and false
        // is returned.
        if (database.insert("download", null, cv) >= 0)
            return true;
        else {
            // replace an existing row with the same download and category
            if (deleteDownload("" + rec.getCount(), rec.getCategoryId()))
                return insertDownload(rec);
            else
                return false;
        }
    }

    public AppUtils.PageType getCategoryType(String categoryId) {
        String query = "SELECT cat_type FROM category WHERE id=?";
        openDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});
        // When no category has this id, an empty string is passed to setString.
        String value = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex("cat_type"));
        }
        cursor.close();

        close();

        return AppUtils.PageType.HomePage.setString(value);
    }

    public Boolean deleteDownload(String id, String category) {
        // Both dl_id and category_i must match. The values are bound as arguments, so the strings
        // are not parsed as SQL.
        return database.delete("download", "dl_id=? and category_i=?",
                new String[]{String.valueOf(id), String.valueOf(category)}) > 0;
    }

    /**
     * Reads each column back into the field that insertDownload stored it from.
     */
    public ArrayList<Record> getAllDownloads() {
        ArrayList<Record> list = new ArrayList<Record>();

        {
            Cursor cursor = database.rawQuery("SELECT * FROM download ORDER BY id DESC ", null);
            for (int i = 0; i < cursor.getCount(); i++) {

                Record rec = new Record();
                cursor.moveToPosition(i);

                rec.setCount(cursor.getInt(cursor.getColumnIndex("dl_id")));
                rec.setFirst((cursor.getString(cursor.getColumnIndex("f_name"))));
                rec.setCategoryId((cursor.getString(cursor.getColumnIndex("category_i"))));
                rec.setMiddle(cursor.getString(cursor.getColumnIndex("address_f")));
                rec.setResourceName(cursor.getString(cursor.getColumnIndex("r_name")));
                rec.setFileType(cursor.getString(cursor.getColumnIndex("type_f")));
                list.add(rec);

            }
            cursor.close();
        }

        return list;
    }

    public String getDownloadAddress(String id, String category) {
        String query = "SELECT address_f FROM download WHERE dl_id=?"
                + " and category_i = ?";

        Cursor cursor = database.rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(category)});
        // Returns an empty string when no row matches.
        String value = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex("address_f"));
        }

        cursor.close();
        return value;
    }

    @Override
    public void close() {
        // Overrides the helper's close to close the database field, which getCategoryType relies
        // on to release its handle.
        database.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

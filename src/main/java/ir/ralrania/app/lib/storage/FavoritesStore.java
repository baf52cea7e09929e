package ir.ralrania.app.lib.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import ir.ralrania.app.model.QuestionModel;

import java.util.ArrayList;

/**
 * The questions kept on this device: the ones marked as favourite and the ones whose file has been
 * downloaded. One row per question id holds the question (as JSON) and both marks; a row with
 * neither mark is deleted.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    private static final String TABLE = "favorites";
    private final Gson gson = new Gson();

    public FavoritesStore(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (question_id INTEGER PRIMARY KEY, question TEXT, fave INTEGER NOT NULL DEFAULT 0, downloaded INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The questions marked as favourite.
     */
    public ArrayList<QuestionModel> getFavorites() {
        return query("fave = 1", null);
    }

    /**
     * Every question whose file has been downloaded.
     */
    public ArrayList<QuestionModel> getDownloads() {
        return query("downloaded = 1", null);
    }

    /**
     * The downloaded question with this id: a list of one, or empty when it is not downloaded.
     */
    public ArrayList<QuestionModel> findDownload(int questionId) {
        return query("downloaded = 1 AND question_id = ?", new String[]{String.valueOf(questionId)});
    }

    public boolean isFavorite(int questionId) {
        return !query("fave = 1 AND question_id = ?", new String[]{String.valueOf(questionId)}).isEmpty();
    }

    public void setFavorite(QuestionModel question, boolean fave) {
        mark(question, "fave", fave);
    }

    public void addDownload(QuestionModel question) {
        mark(question, "downloaded", true);
    }

    public void removeDownload(QuestionModel question) {
        mark(question, "downloaded", false);
    }

    private void mark(QuestionModel question, String column, boolean on) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = new String[]{String.valueOf(question.getId())};
        ContentValues values = new ContentValues();
        values.put("question", gson.toJson(question));
        values.put(column, on ? 1 : 0);
        if (db.update(TABLE, values, "question_id = ?", id) == 0 && on) {
            values.put("question_id", question.getId());
            db.insert(TABLE, null, values);
        }
        db.delete(TABLE, "fave = 0 AND downloaded = 0", null);
        db.close();
    }

    private ArrayList<QuestionModel> query(String selection, String[] args) {
        ArrayList<QuestionModel> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"question"}, selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            questions.add(gson.fromJson(cursor.getString(0), QuestionModel.class));
        }
        cursor.close();
        db.close();
        return questions;
    }
}

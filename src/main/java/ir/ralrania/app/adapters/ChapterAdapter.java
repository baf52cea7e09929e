package ir.ralrania.app.adapters;

import android.app.Activity;
import android.content.Context;

import ir.ralrania.app.activities.DarsActivity;
import ir.ralrania.app.model.Chapter;

import java.util.ArrayList;

/**
 * Two-column grid of the chapters of a category. A tap opens the chapter's lessons (DarsActivity, extra DARSURL).
 */
public class ChapterAdapter extends CategoryAdapter {

    public ChapterAdapter(ArrayList<Chapter> items, Context context, String url, Activity activity) {
        super(context, items, url, activity, DarsActivity.class, "DARSURL");
    }
}

package ir.ralrania.app.adapters;

import android.app.Activity;
import android.content.Context;

import ir.ralrania.app.activities.QuestionActivity;
import ir.ralrania.app.model.Lesson;

import java.util.ArrayList;

/**
 * Two-column grid of the lessons of a chapter. A tap opens the lesson's questions (QuestionActivity, extra QUESTIONURL).
 */
public class LessonAdapter extends CategoryAdapter {

    public LessonAdapter(ArrayList<Lesson> items, Context context, String url, Activity activity) {
        super(context, items, url, activity, QuestionActivity.class, "QUESTIONURL");
    }
}

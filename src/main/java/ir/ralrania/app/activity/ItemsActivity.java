/*
 * Builds a horizontal, right-to-left list of up to four entries from intent extras and hands it to
 * LevelAdapter. Title, sub title, text and sub text each arrive with a paired type-name extra. A
 * pair becomes a map with keys "name" and "t_name" only when its text is non-empty. The list keeps
 * the fixed order title, sub title, text, sub text.
 */
package ir.ralrania.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.LevelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Every field starts empty, so a missing bundle or key leaves it empty and its entry is
     * dropped.
     */
    String titleTypeName = "";
    String subTitleTypeName = "";
    String textTypeName = "";
    String subTextTypeName = "";
    String title = "";
    String subTitle = "";
    String text = "";
    String subText = "";

    @Override
    public void onBackPressed() {
        // Only delegates to super, so Back behaves as it would by default.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_item_home);
        //get bundle args
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The two-argument getString returns "" when the key is absent or holds null, so the
            // equals checks below never see null.
            title = extras.getString("title", "");
            titleTypeName = extras.getString("t_t_name", "");
            subTitle = extras.getString("sub_title", "");
            subTitleTypeName = extras.getString("st_t_name", "");
            text = extras.getString("text", "");
            textTypeName = extras.getString("te_t_name", "");
            subText = extras.getString("sub_text", "");
            subTextTypeName = extras.getString("ste_t_name", "");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_levels);
        ArrayList<HashMap<String, String>> listData = new ArrayList<>();
        // Example: extras holding only title and text give a two-item list with title at index 0
        // and text at index 1; the type names are copied even when empty.
        if (!title.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", title);
            map.put("t_name", titleTypeName);
            listData.add(map);
        }
        if (!subTitle.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", subTitle);
            map.put("t_name", subTitleTypeName);
            listData.add(map);
        }
        if (!text.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", text);
            map.put("t_name", textTypeName);
            listData.add(map);
        }
        if (!subText.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", subText);
            map.put("t_name", subTextTypeName);
            listData.add(map);
        }
        LinearLayoutManager llmHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Declares that the RecyclerView's size does not depend on adapter content, which skips
        // re-measuring on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new LevelAdapter(this, listData));
        // With reverse layout on a horizontal manager, item 0 (usually the title) sits at the
        // right edge and later items extend to the left.
        llmHorizontal.setReverseLayout(true);
        recyclerView.setLayoutManager(llmHorizontal);
    }

}

package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.u;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.adapter.HomeItemAdapter;
import ir.ralrania.app.adapter.LevelAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.ContentItem;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.v;
import okhttp3.w;
import okhttp3.z;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends i {

    ArrayList<HashMap<String, String>> levels;
    RecyclerView categoryList;
    HomeItemAdapter itemAdapter;
    ArrayList<ContentItem> items;
    RecyclerView itemList;
    String categoryId = "";


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_all_category_home, container, false);

        categoryList = (RecyclerView) v.findViewById(R.id.scroll_level_fragment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(l(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setHasFixedSize(true);

        for (int i = 0; i < levels.size(); i++) {
            if (i != 0)
                levels.remove(i);
        }

        categoryList.setAdapter(new LevelAdapter(l(), levels));
        layoutManager.setReverseLayout(true);
        categoryList.setLayoutManager(layoutManager);


        itemList = (RecyclerView) v.findViewById(R.id.recycler_view_all_item);
        if (items == null)
            items = new ArrayList<>();
        itemAdapter = new HomeItemAdapter(l(), items, new HomeItemAdapter.OnHomeItemClickListener() {
            @Override
            public void onItemClick(TextView txtLevelTitle, ContentItem item) {
                openCategory(txtLevelTitle, item.getId());
            }
        }, false);

        itemList.setHasFixedSize(false);
        itemList.setAdapter(itemAdapter);


        loadItems();

        return v;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (j() != null) {
            Bundle bundle = j();
            levels = (ArrayList<HashMap<String, String>>) bundle.getSerializable("levels");
            categoryId = bundle.getString(AppConstants.CATEGORY_ID_KEY, "");
        }
        items = new ArrayList<>();
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

    }

    public void openCategory(TextView txtLevelTitle, String subcategoryID) {
        i fragment = new LevelItemsFragment();
        Bundle bundle = new Bundle();
        HashMap<String, String> levelInfo = new HashMap<String, String>();
        levelInfo.put("name", txtLevelTitle.getText().toString());
        levelInfo.put("t_name", android.support.v4.view.s.p(txtLevelTitle));
        levelInfo.put("id", subcategoryID);
        levels.add(levelInfo);
        bundle.putSerializable("levels", levels);
        bundle.putString(AppConstants.COURSE_ID_KEY, subcategoryID);
        bundle.putString(AppConstants.CATEGORY_ID_KEY, categoryId);
        fragment.g(bundle);
        u transaction = p().a();
        transaction.b(R.id.fragment_container, fragment);
        transaction.a((String) null);
        transaction.d();
        p().b();
    }

    private void loadItems() {
        if (items != null && items.size() > 0) {
            itemAdapter.notifyDataSetChanged();
        } else {
            new LoadCategoryItemsTask(categoryId).execute(new Integer[0]);
        }
    }

    public void parseItems(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = jsonObject.getJSONArray("items");
        if (items == null)
            items = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonC = jsonArray.getJSONObject(i);
            ContentItem contentItem = new ContentItem();

            if (jsonC.has("id") && !jsonC.isNull("id"))
                contentItem.setId((jsonC.get("id")).toString());
            if (jsonC.has("title") && !jsonC.isNull("title"))
                contentItem.setTitle((jsonC.get("title")).toString());
            if (jsonC.has("poster") && !jsonC.isNull("poster"))
                contentItem.setPoster((jsonC.get("poster")).toString());
            if (jsonC.has("date") && !jsonC.isNull("date"))
                contentItem.setDate((jsonC.get("date")).toString());

            items.add(contentItem);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCategoryItemsTask extends AsyncTask {

        String categoryId;
        String radioPrefix = "";

        public LoadCategoryItemsTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void onPreExecute() {

            if(n() != null)
                ((MainActivity)n()).showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchItems((Integer[]) params);
        }

        protected String fetchItems(Integer... category) {


            String userId = AppUtils.getSetting(l(), AppConstants.ProfileKeys.USER_ID_KEY, "0");

            v formBody = new v.a_2()
                    .a(v.e)
                    .a("user_id", userId)
                    .a("cat_id", categoryId)
                    .a();

            w client = new w.a_2()
                    .a(10, TimeUnit.SECONDS)
                    .c(10, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a();

            String postfix = "";
            String prefix = "";
            try {
                AesCipher cipherHelper = new AesCipher();
                prefix = cipherHelper.decryptKey();
                postfix = cipherHelper.decrypt("");
                radioPrefix = cipherHelper.decrypt("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(AppUtils.getCachedPage(categoryId, l()) == AppUtils.PageType.Radio) {
                postfix = radioPrefix + postfix;
            }

            z request = new z.a_2()
                    .a(prefix + postfix)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(formBody)
                    .a(okhttp3.d.a)
                    .a();

            try {
                ab response = client.a(request).a();
                if (!response.d())
                    throw new IOException("Unexpected code " + response);
                String isSuccessfull = response.e();
                if (isSuccessfull.equalsIgnoreCase("OK")) {
                    String message = response.h().e();
                    JSONObject json = new JSONObject(message);
                    parseItems(json);
                    return "##OK_GET_INFO";
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }


        @Override
        protected void onPostExecute(Object result) {
            if(n() != null)
                ((MainActivity)n()).hideLoading();

            switch ((String) result) {
                case "##OK_GET_INFO":
                    loadItems();
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                default:
                    AppUtils.showRetryDialog(l(), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadItems();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
            }
        }

    }

    @Override
    public void w() {
        super.w();
        ((MainActivity) n()).setBottomBarVisibility(View.GONE);
    }
}

/*
 * Shows a horizontal row of category levels above a list of content items for one category, and
 * fetches those items from a server the first time they are needed. onCreate reads the serialized
 * levels list and the category id from the arguments. onCreateView trims the levels to their first
 * entry, binds both RecyclerViews and calls loadItems. loadItems either refreshes the adapter or
 * starts LoadCategoryItemsTask, whose background POST fills items through parseItems and whose
 * completion calls loadItems again. Tapping an item appends a level entry and replaces this
 * fragment with LevelItemsFragment on the back stack.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment {

    /**
     * Level entries, each a map with the keys "name", "t_name" and "id", as built in openCategory.
     * It comes only from the "levels" argument, and onCreateView dereferences it, so the fragment
     * needs that argument.
     */
    ArrayList<HashMap<String, String>> levels;
    RecyclerView categoryList;
    HomeItemAdapter itemAdapter;
    /**
     * Backing list handed to itemAdapter. parseItems appends to this same instance, so
     * notifyDataSetChanged is enough to show new rows.
     */
    ArrayList<ContentItem> items;
    RecyclerView itemList;
    /**
     * Sent as "cat_id" in the item request and forwarded to child fragments. It stays empty when
     * no argument supplies it.
     */
    String categoryId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_all_category_home, container, false);

        categoryList = (RecyclerView) v.findViewById(R.id.scroll_level_fragment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setHasFixedSize(true);

        // The loop walks backwards so that a removal never shifts an index still to be visited. It
        // drops every entry except index 0, so [root, a, b] becomes [root]; an empty list skips
        // the loop.
        for (int i = levels.size() - 1; i >= 0; i--) {
            if (i != 0)
                levels.remove(i);
        }

        categoryList.setAdapter(new LevelAdapter(getContext(), levels));
        // With a horizontal reversed layout, item 0 is drawn at the end edge and later levels
        // extend toward the start edge.
        layoutManager.setReverseLayout(true);
        categoryList.setLayoutManager(layoutManager);


        itemList = (RecyclerView) v.findViewById(R.id.recycler_view_all_item);
        if (items == null)
            items = new ArrayList<>();
        itemAdapter = new HomeItemAdapter(getContext(), items, new HomeItemAdapter.OnHomeItemClickListener() {
            @Override
            public void onItemClick(TextView txtLevelTitle, ContentItem item) {
                // The tapped title view is passed along so openCategory can copy its text and
                // transition name.
                openCategory(txtLevelTitle, item.getId());
            }
        }, false);

        itemList.setHasFixedSize(false);
        itemList.setAdapter(itemAdapter);


        // When the fragment returns from the back stack, onCreateView runs again but items still
        // holds the earlier results. In that case loadItems only redraws instead of refetching.
        loadItems();

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // This is an unchecked cast. levels stays null when the bundle has no "levels" entry.
            levels = (ArrayList<HashMap<String, String>>) bundle.getSerializable("levels");
            categoryId = bundle.getString(AppConstants.CATEGORY_ID_KEY, "");
        }
        // items starts empty on each new instance, so the first loadItems call always starts a
        // fetch.
        items = new ArrayList<>();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Appends an entry for the tapped item to this fragment's levels list and puts that list under
     * "levels". The subcategory id goes as the course id and the current categoryId is also passed
     * on. replace plus addToBackStack makes Back return here, and executePendingTransactions runs
     * the replace immediately instead of on a later loop pass.
     */
    public void openCategory(TextView txtLevelTitle, String subcategoryID) {
        Fragment fragment = new LevelItemsFragment();
        Bundle bundle = new Bundle();
        HashMap<String, String> levelInfo = new HashMap<String, String>();
        levelInfo.put("name", txtLevelTitle.getText().toString());
        levelInfo.put("t_name", android.support.v4.view.ViewCompat.getTransitionName(txtLevelTitle));
        levelInfo.put("id", subcategoryID);
        levels.add(levelInfo);
        bundle.putSerializable("levels", levels);
        bundle.putString(AppConstants.COURSE_ID_KEY, subcategoryID);
        bundle.putString(AppConstants.CATEGORY_ID_KEY, categoryId);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        // Unlike commit, this does not throw when the activity state has already been saved. The
        // transaction can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * A non-empty items list means a fetch already completed, so the adapter is only told to
     * redraw. Otherwise a network fetch starts, and on success onPostExecute calls back here and
     * takes the first branch.
     */
    private void loadItems() {
        if (items != null && items.size() > 0) {
            itemAdapter.notifyDataSetChanged();
        } else {
            new LoadCategoryItemsTask(categoryId).execute(new Integer[0]);
        }
    }

    /**
     * Expects a top-level "items" array; if it is absent, getJSONArray throws JSONException, which
     * fetchItems reports as a server error. Each element becomes one ContentItem, and fields that
     * are missing or JSON null stay unset. Non-string values are stored through toString, so
     * {"id": 42} gives id "42". Rows are appended after any existing ones.
     */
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
        /**
         * Filled with a decrypted path segment in fetchItems. It is prepended to the endpoint path
         * only for categories cached as Radio pages.
         */
        String radioPrefix = "";

        public LoadCategoryItemsTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void onPreExecute() {

            // The fragment may no longer be attached when the task starts. The cast assumes the
            // host is MainActivity.
            if(getActivity() != null)
                ((MainActivity)getActivity()).showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchItems((Integer[]) params);
        }

        protected String fetchItems(Integer... category) {


            // Falls back to "0" when no user id is stored.
            String userId = AppUtils.getSetting(getContext(), AppConstants.ProfileKeys.USER_ID_KEY, "0");

            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("cat_id", categoryId)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String postfix = "";
            String prefix = "";
            // The URL is assembled from decrypted parts. If decryption throws, the trace is
            // printed and prefix and postfix keep their empty defaults.
            try {
                AesCipher cipherHelper = new AesCipher();
                prefix = cipherHelper.decryptKey();
                postfix = cipherHelper.decrypt("BEBCOC6vvA==");
                radioPrefix = cipherHelper.decrypt("FU5TIzLl");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For Radio pages the URL becomes prefix + radioPrefix + postfix; all other pages use
            // prefix + postfix.
            if(AppUtils.getCachedPage(categoryId, getContext()) == AppUtils.PageType.Radio) {
                postfix = radioPrefix + postfix;
            }

            // The later post(formBody) call sets the method and body actually sent. FORCE_NETWORK
            // skips any HTTP cache, so the list is always fetched fresh.
            Request request = new Request.Builder()
                    .url(prefix + postfix)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Any non-2xx status throws and ends in the catch that returns the error marker.
                // Among 2xx codes only 200 is parsed; for example, 204 returns the error marker
                // without reading the body.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);
                boolean isSuccessfull = response.code() == 200;
                if (isSuccessfull) {
                    String message = response.body().string();
                    JSONObject json = new JSONObject(message);
                    // parseItems appends to items here on the background thread. The adapter is
                    // only notified later, from onPostExecute on the main thread.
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


        /**
         * Hides the loader, then acts on the marker string. "##OK_GET_INFO" refreshes the list
         * through loadItems. Any other result shows a retry dialog: its first listener calls
         * loadItems again, and its second does nothing beyond closing the dialog.
         */
        @Override
        protected void onPostExecute(Object result) {
            if(getActivity() != null)
                ((MainActivity)getActivity()).hideLoading();

            switch ((String) result) {
                case "##OK_GET_INFO":
                    loadItems();
                    break;
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                default:
                    AppUtils.showRetryDialog(getContext(), "", new DialogInterface.OnClickListener() {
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

    /**
     * Hides the bottom bar while this screen is shown. The cast assumes an attached MainActivity
     * host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);
    }
}

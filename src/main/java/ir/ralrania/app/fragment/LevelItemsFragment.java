/*
 * Shows a horizontal strip of levels and a list of expandable groups loaded from a server for the
 * categoryId and courseId given in the arguments. onCreate reads the arguments and resets the
 * static sharedLevels and checkedStates. onCreateView trims the levels to two and starts
 * LevelItemsLoadTask, which fills sharedLevels from the JSON reply and binds it through
 * ExpandableAdapter. Because sharedLevels is static, a non-empty list left from an earlier run
 * makes the task skip the request and reuse it. Any failure shows a toast and pops the fragment
 * off the back stack.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.adapter.ExpandableAdapter;
import ir.ralrania.app.adapter.LevelAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Group;
import ir.ralrania.app.model.LevelItem;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.AppUtils.PageType;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppConstants.ProfileKeys;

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
import org.json.JSONObject;

public class LevelItemsFragment extends android.support.v4.app.Fragment {

    RecyclerView levelsRecycler, itemsRecycler;
    String courseId = "", categoryId = "";
    /**
     * Reset in onCreate and filled by LevelItemsLoadTask. doInBackground treats a non-empty list
     * as already loaded and skips the request.
     */
    public static ArrayList<Group> sharedLevels;
    /**
     * Set to null in onCreate here and also by HomeFragment; this class does nothing else with it.
     */
    public static SparseBooleanArray checkedStates;
    /**
     * Comes from the "levels" argument. It is trimmed in place to its first two entries in
     * onCreateView, then given to both adapters.
     */
    ArrayList<HashMap<String, String>> levelMaps;

    /**
     * Clearing sharedLevels before setting it to null also empties the list for any other holder
     * of that reference. The result is that each new instance forces a fresh request in
     * LevelItemsLoadTask.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, courseId and categoryId keep their empty defaults and levelMaps stays
        // null.
        if (getArguments() != null) {
            levelMaps = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("levels");
            courseId = getArguments().getString(AppConstants.COURSE_ID_KEY);
            categoryId = getArguments().getString(AppConstants.CATEGORY_ID_KEY);
        }
        checkedStates = null;
        if (sharedLevels != null)
            sharedLevels.clear();
        sharedLevels = null;
    }

    /**
     * The removal loop walks backwards so that indexes stay valid while entries are removed. With
     * four maps, indexes 3 and 2 are removed and 0 and 1 remain; lists of two or fewer are left
     * unchanged.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_all_item_home, container, false);

        // keep only the first two levels
        for (int i = levelMaps.size() - 1; i >= 0; i--)
            if (i != 0 && i != 1)
                levelMaps.remove(i);

        levelsRecycler = mainView.findViewById(R.id.scroll_level_fragment);
        final LinearLayoutManager LLManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        levelsRecycler.setHasFixedSize(true);
        levelsRecycler.setAdapter(new LevelAdapter(getContext(), levelMaps));
        // Reverse layout places the first level map at the end side of the horizontal strip
        // instead of the start.
        LLManager.setReverseLayout(true);
        levelsRecycler.setLayoutManager(LLManager);

        // Only the reference is stored here; the layout manager, divider and adapter are set in
        // showResult after loading.
        itemsRecycler = mainView.findViewById(R.id.recycler_view_all_item);
        loadItems();

        return mainView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            ((MainActivity) getActivity()).setBottomBarVisibility(View.GONE);
    }

    private void loadItems() {
        new LevelItemsLoadTask().execute();
    }

    /**
     * Returns "##RELOAD" when sharedLevels already holds groups, "##OK_GET_INFO" after a completed
     * request, and "##ERROR_FROM_SERVER_SEND_MESSAGE" on any failure. showResult handles the first
     * two alike. MainActivity's loading indicator is shown before the work and hidden after it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LevelItemsLoadTask extends AsyncTask<String, String, String> {

        /**
         * Stays empty in this class, so the error toast falls back to the error_in_internet
         * string.
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        @Override
        protected String doInBackground(final String... params) {

            // A fresh list is created before any request, so after a failed load sharedLevels is
            // non-null and empty or partly filled.
            if (sharedLevels == null || sharedLevels.size() == 0) {
                sharedLevels = new ArrayList<>();
            } else {
                return "##RELOAD";
            }

            // All three URL parts come from AesCipher. If a step throws, that part and the parts
            // after it stay empty, and the URL is built from whatever was obtained.
            String address = "", path = "", radioPrefix = "";
            try {
                final AesCipher aesCipher = new AesCipher();
                address = aesCipher.decryptKey();
                path = aesCipher.decrypt("E05VOXI=");
                radioPrefix = aesCipher.decrypt("FU5TIzLl");
            } catch (final Exception e) {
                e.printStackTrace();
            }

            final String userId = AppUtils.getSetting(getContext(), ProfileKeys.USER_ID_KEY, "0");

            final MultipartBody headers = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The category's cached page type picks the path. For PageType.Radio the URL becomes
            // address + radioPrefix + path + categoryId + "/" + courseId; for any other type the
            // radioPrefix part is left out.
            final PageType pageType = AppUtils.getCachedPage(LevelItemsFragment.this.categoryId, getContext());
            String addressBody = path;
            if (pageType == PageType.Radio)
                addressBody = radioPrefix + addressBody;

            // .post(headers) overrides the empty body given to .method, so the user_id form is
            // what gets sent.
            final Request request = new Request.Builder()
                    .url(address + addressBody + LevelItemsFragment.this.categoryId + "/" + LevelItemsFragment.this.courseId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(headers)
                    .build();

            try {
                final Response result = client.newCall(request).execute();

                if (!result.isSuccessful()) {
                    throw new IOException("Unexpected code " + result);
                }
                if (result.code() == 200) {
                    final String response = result.body().string();
                    final JSONObject jsonObject = new JSONObject(response);

                    // A reply without data still counts as success. It leaves sharedLevels empty,
                    // and showResult then binds an empty adapter.
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        final JSONArray jArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {

                            // A group is added even when its id, title or items are missing; those
                            // fields are just left unset.
                            final Group group = new Group();
                            final JSONObject json_data = jArray.getJSONObject(i);

                            if (json_data.has("id") && !json_data.isNull("id"))
                                group.setGroupId(json_data.get("id").toString());

                            if (json_data.has("title") && !json_data.isNull("title"))
                                group.setGroupName(json_data.get("title").toString());

                            if (json_data.has("items") && !json_data.isNull("items")) {
                                final JSONArray itemsArray = json_data.getJSONArray("items");
                                final ArrayList<LevelItem> members = new ArrayList<>();
                                for (int j = 0; j < itemsArray.length(); j++) {
                                    final JSONObject j_data = itemsArray.getJSONObject(j);
                                    final LevelItem levelItem = new LevelItem();

                                    if (j_data.has("id") && !j_data.isNull("id"))
                                        levelItem.setId(j_data.get("id").toString());

                                    if (j_data.has("title") && !j_data.isNull("title"))
                                        levelItem.setTitle(j_data.get("title").toString());

                                    members.add(levelItem);
                                }

                                group.setMembers(members);
                            }

                            // Groups are appended to the static list on the background thread, and
                            // onPostExecute reads it later on the main thread.
                            sharedLevels.add(group);
                        }
                    }

                    return "##OK_GET_INFO";

                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (final Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(final String message) {
            showResult(message);
        }

        /**
         * Returns early when the fragment is detached, because the MainActivity cast, getString
         * and getFragmentManager all need a host. The KitKat branch checks that itemsRecycler is
         * attached; otherwise the same switch runs inside a catch that ignores failures.
         */
        private void showResult(final String message) {

            if (getActivity() == null)
                return;

            ((MainActivity) getActivity()).hideLoading();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && itemsRecycler != null && itemsRecycler.isAttachedToWindow()) {
                switch (message) {
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        String tempError = errorMessage;
                        if (errorMessage.equals(""))
                            tempError = getString(R.string.error_in_internet);
                        Toast.makeText(getContext(), tempError, Toast.LENGTH_LONG).show();
                        // Popping the back stack leaves this screen after a failed load.
                        getFragmentManager().popBackStack();
                        break;
                    case "##RELOAD":
                    case "##OK_GET_INFO":
                        // sharedLevels can be null here if another instance's onCreate reset it
                        // after the request; in that case the fragment pops itself.
                        if (sharedLevels != null) {
                            final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                            itemsRecycler.addItemDecoration(decoration);
                            itemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            itemsRecycler.setHasFixedSize(true);
                            // Besides the groups, the adapter receives the category and course
                            // ids, the trimmed levelMaps and the fragment manager.
                            itemsRecycler.setAdapter(new ExpandableAdapter(sharedLevels, LevelItemsFragment.this.categoryId, LevelItemsFragment.this.courseId, levelMaps, getFragmentManager()));
                        } else {
                            getFragmentManager().popBackStack();
                        }
                        break;
                }

            } else {
                try {

                    switch (message) {
                        case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                            String tempError = errorMessage;
                            if (errorMessage.equals(""))
                                tempError = getString(R.string.error_in_internet);
                            Toast.makeText(getContext(), tempError, Toast.LENGTH_LONG).show();
                            getFragmentManager().popBackStack();
                            break;
                        case "##RELOAD":
                        case "##OK_GET_INFO":
                            // Same binding as the attached branch; any exception it throws is
                            // ignored by the catch below.
                            if (sharedLevels != null) {
                                final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                                itemsRecycler.addItemDecoration(decoration);
                                itemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                itemsRecycler.setHasFixedSize(true);
                                itemsRecycler.setAdapter(new ExpandableAdapter(sharedLevels, LevelItemsFragment.this.categoryId, LevelItemsFragment.this.courseId, levelMaps, getFragmentManager()));
                            } else
                                getFragmentManager().popBackStack();
                            break;
                    }

                } catch (final Exception ignored) {

                }
            }
        }

    }

}

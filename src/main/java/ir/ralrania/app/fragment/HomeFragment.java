/*
 * Shows the home screen as a list of sections that is backed by the static list
 * MainActivity.pendingItems. refreshContent chooses between redrawing that list and starting
 * HomeLoadTask. HomeLoadTask posts the stored user id to a server, parses the JSON reply with
 * parseSections into pendingItems, and then calls refreshContent again, so the second pass finds
 * data and redraws. parseSections also copies update, force-update, unread-message and radio flags
 * into MainActivity statics, which refreshContent then reads to open update screens and set the
 * message badge. A failed load shows errorLayout, and its retry button restarts the same cycle.
 */
package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.roughike.bottombar.BottomBar;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.ForceToUpdateActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.UpdateActivity;
import ir.ralrania.app.adapter.HomePageAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.ContentItem;
import ir.ralrania.app.model.Entry;
import ir.ralrania.app.model.HomeItem;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.AppUtils.DestinationType;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppConstants.ProfileKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * Hidden at the start of every refreshContent and shown by showResult for any result other
     * than OK. Whether it is attached to the window also decides which branch showResult takes.
     */
    LinearLayout errorLayout;
    Button retryButton;
    /**
     * Its adapter is built over MainActivity.pendingItems, so new data appears by filling that
     * list and calling notifyDataSetChanged.
     */
    ShimmerRecyclerView shimmerRecycler;

    /**
     * Clears LevelItemsFragment.checkedStates whenever home is created. It also makes sure the
     * shared list exists before onCreateView hands it to the adapter.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        LevelItemsFragment.checkedStates = null;
        if (MainActivity.pendingItems == null)
            MainActivity.pendingItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        errorLayout = rootView.findViewById(R.id.lv_show_error_in_internet);
        retryButton = rootView.findViewById(R.id.btn_try_again_home_page);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                refreshContent();
            }
        });

        // Repeated here because the view can be recreated from the back stack without a new
        // onCreate call.
        LevelItemsFragment.checkedStates = null;
        if (MainActivity.pendingItems == null)
            MainActivity.pendingItems = new ArrayList<>();

        shimmerRecycler = rootView.findViewById(R.id.shimmer_recycler_view_home_page);
        shimmerRecycler.setHasFixedSize(true);
        shimmerRecycler.setDemoLayoutReference(R.layout.layout_shimer_home_page);
        // The adapter is given the static list itself. HomeLoadTask refills that same list with
        // clear and addAll instead of assigning a new one, so this reference stays on the current
        // data.
        shimmerRecycler.setAdapter(new HomePageAdapter(getContext(), MainActivity.pendingItems, getFragmentManager()));
        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        shimmerRecycler.setLayoutManager(llm);

        // With an empty list this starts a network load. A list still filled from an earlier visit
        // is redrawn without any request.
        refreshContent();

        return rootView;
    }

    /**
     * Turns the reply's data array into HomeItem sections and, as a side effect, writes four
     * top-level flags into MainActivity statics. It throws JSONException when data is missing or
     * not an array, or when an element is not an object; HomeLoadTask treats that as a failed
     * load. Example: {"data":[{"sectionid":5,"items":[]},{"sectiontitle":"x"}]} yields one
     * HomeItem with id "5" and empty item and entry lists, because the second element has no
     * sectionid.
     */
    public static ArrayList<HomeItem> parseSections(final JSONObject result) throws JSONException {

        final ArrayList<HomeItem> pendingItems = new ArrayList<>();
        final JSONArray jArray = result.getJSONArray("data");

        // Extract data from json and store into ArrayList as class objects
        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject json_data = jArray.getJSONObject(i);
            // A section without a usable sectionid is dropped, so the returned list can be shorter
            // than data.
            if (!json_data.has("sectionid") || json_data.isNull("sectionid"))
                continue;
            final String sectionId = json_data.get("sectionid").toString();
            final HomeItem homeItem = new HomeItem();
            homeItem.setSectionId(sectionId);

            if (json_data.has("newCount") && !json_data.isNull("newCount"))
                homeItem.setNewCount(json_data.get("newCount").toString());

            if (json_data.has("sectiontitle") && !json_data.isNull("sectiontitle"))
                homeItem.setSectionTitle(json_data.get("sectiontitle").toString());

            // items and adv are read only inside this block. A section with adv but no items
            // therefore gets neither list set.
            if (json_data.has("items") && !json_data.isNull("items")) {
                final JSONArray itemsArray = json_data.getJSONArray("items");
                final ArrayList<ContentItem> items = new ArrayList<>();
                for (int j = 0; j < itemsArray.length(); j++) {
                    final JSONObject j_data = itemsArray.getJSONObject(j);
                    final ContentItem contentItem = new ContentItem();

                    if (j_data.has("id") && !j_data.isNull("id"))
                        contentItem.setId(j_data.get("id").toString());

                    if (j_data.has("title") && !j_data.isNull("title"))
                        contentItem.setTitle(j_data.get("title").toString());

                    if (j_data.has("poster") && !j_data.isNull("poster"))
                        contentItem.setPoster(j_data.get("poster").toString());

                    if (j_data.has("date") && !j_data.isNull("date"))
                        contentItem.setDate(j_data.get("date").toString());

                    items.add(contentItem);
                }
                final ArrayList<Entry> entryList = new ArrayList<>();
                // The instanceof check lets adv hold a non-array value without throwing; in that
                // case the entry list simply stays empty.
                if (json_data.has("adv") && !json_data.isNull("adv") && json_data.get("adv") instanceof JSONArray) {
                    final JSONArray advArray = json_data.getJSONArray("adv");
                    for (int j = 0; j < advArray.length(); j++) {
                        final JSONObject j_data = advArray.getJSONObject(j);
                        final Entry entry = new Entry();

                        // Each adv element is mapped onto Entry's generic fields: id to updatedBy
                        // ("0" when absent), title to key, link to value and img to label. Missing
                        // text fields become empty strings.
                        final String id = (j_data.has("id") && !j_data.isNull("id")) ? j_data.get("id").toString() : "0";
                        entry.setUpdatedBy(id);

                        final String title = (j_data.has("title") && !j_data.isNull("title")) ? j_data.get("title").toString() : "";
                        entry.setKey(title);

                        final String link = (j_data.has("link") && !j_data.isNull("link")) ? j_data.get("link").toString() : "";
                        entry.setValue(link);

                        final String img = (j_data.has("img") && !j_data.isNull("img")) ? j_data.get("img").toString() : "";
                        entry.setLabel(img);

                        // When goto_page is present, its text is passed to
                        // DestinationType.Home.setString to choose the kind; otherwise the kind is
                        // Home.
                        final DestinationType dest = (j_data.has("goto_page") && !j_data.isNull("goto_page")) ? DestinationType.Home.setString(j_data.get("goto_page").toString()) : DestinationType.Home;
                        entry.setKind(dest);

                        // The whole adv object is also kept as raw JSON text in createdBy, next to
                        // the extracted fields.
                        entry.setCreatedBy(j_data.toString());
                        entryList.add(entry);
                    }
                }
                homeItem.setEntries(entryList);
                homeItem.setItems(items);
            }

            pendingItems.add(homeItem);
        }
        // Each flag is written only when its key is present, so a reply without that key keeps the
        // previous value. app_version must parse as an integer, and isUpdating is true only above
        // 102: for example, 103 gives true and 102 gives false.
        if (result.has("app_version") && !result.isNull("app_version"))
            MainActivity.isUpdating = Integer.parseInt(result.get("app_version").toString()) > 102;
        // force_update is stored in MainActivity.isSearching. refreshContent reads it to open
        // ForceToUpdateActivity and finish the host activity.
        if (result.has("force_update") && !result.isNull("force_update"))
            MainActivity.isSearching = result.getBoolean("force_update");
        // newMsgs feeds the message-tab badge set in refreshContent; a count of 0 leaves the badge
        // untouched.
        if (result.has("newMsgs") && !result.isNull("newMsgs"))
            MainActivity.unreadMessageCount = Integer.parseInt(result.get("newMsgs").toString());
        if (result.has("radio") && !result.isNull("radio"))
            MainActivity.radioTabEnabled = result.getBoolean("radio");
        return pendingItems;

    }

    /**
     * Serves both as the first entry point and as the completion step of HomeLoadTask: a non-empty
     * pendingItems means data is ready, while an empty one means it must be fetched. Force update
     * takes precedence over the optional update screen.
     */
    private void refreshContent() {
        errorLayout.setVisibility(View.GONE);

        if (MainActivity.pendingItems != null && MainActivity.pendingItems.size() > 0) {
            shimmerRecycler.getActualAdapter().notifyDataSetChanged();
            if (MainActivity.isSearching) {
                startActivity(new Intent(getContext(), ForceToUpdateActivity.class));
                if (getActivity() != null)
                    getActivity().finish();
            } else if (MainActivity.isUpdating)
                startActivity(new Intent(getContext(), UpdateActivity.class));
            // getActivity is cast to MainActivity here without a null check, so this path expects
            // the fragment to be attached to a MainActivity.
            final BottomBar bottomBar = ((MainActivity) getActivity()).getBottomBar();
            if (bottomBar != null && MainActivity.unreadMessageCount != 0)
                bottomBar.getTabWithId(R.id.tab_message).setBadgeCount(MainActivity.unreadMessageCount);
        } else {
            // After a successful load the list is no longer empty, so showResult's call back into
            // this method takes the first branch. A reply that yields no sections leaves the list
            // empty and starts another load.
            new HomeLoadTask().execute();
        }

    }

    /**
     * Returns "##OK_GET_INFO" once pendingItems has been refilled, and
     * "##ERROR_FROM_SERVER_SEND_MESSAGE" for any failure. The shared list is written on the
     * background thread, and the adapter is notified only later, on the main thread, in
     * refreshContent.
     */
    @SuppressLint("StaticFieldLeak")
    private class HomeLoadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(final Integer... integers) {

            // The stored user id, or "0" when none is saved, is the only form field sent.
            final String userId = AppUtils.getSetting(getContext(), ProfileKeys.USER_ID_KEY, "0");
            final MultipartBody headers = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The value from decryptKey is used as the whole request URL. If it throws, the
            // address stays empty.
            String address = "";
            try {
                address = new AesCipher().decryptKey();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // .post(headers) replaces the empty body given to .method, so the multipart form is
            // what gets sent. FORCE_NETWORK bypasses any cached response.
            final Request request = new Request.Builder()
                    .url(address + "")
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(headers)
                    .cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                    .build();
            try {
                final Response result = client.newCall(request).execute();

                // Non-2xx responses are turned into an exception so they take the catch path below
                // and return the error status.
                if (!result.isSuccessful()) {
                    throw new IOException("Unexpected code " + result);
                }
                if (result.code() == 200) {
                    final String response = result.body().string();
                    final JSONObject jsonObject = new JSONObject(response);
                    if (MainActivity.pendingItems == null)
                        MainActivity.pendingItems = new ArrayList<>();
                    // The list is cleared before parsing, so a reload replaces the sections
                    // instead of appending. If parsing throws, the list is left empty.
                    if (MainActivity.pendingItems.size() > 0)
                        MainActivity.pendingItems.clear();
                    MainActivity.pendingItems.addAll(parseSections(jsonObject));
                    return "##OK_GET_INFO";
                } else {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPreExecute() {
            // Placeholder rows stay visible until showResult hides them.
            shimmerRecycler.showShimmerAdapter();
        }

        @Override
        protected void onPostExecute(final String message) {
            showResult(message);
        }

        /**
         * Both branches do the same work. The first needs KitKat for isAttachedToWindow and runs
         * only while errorLayout is attached. The second wraps the same steps in a catch that
         * swallows any exception. Any message other than OK, including unexpected ones, shows the
         * error layout.
         */
        private void showResult(final String message) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && errorLayout != null && errorLayout.isAttachedToWindow()) {

                shimmerRecycler.hideShimmerAdapter();

                switch (message) {
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    default:
                        errorLayout.setVisibility(View.VISIBLE);
                        break;
                    case "##OK_GET_INFO":
                        refreshContent();
                        break;
                }

            } else {
                try {

                    shimmerRecycler.hideShimmerAdapter();

                    switch (message) {
                        case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        default:
                            errorLayout.setVisibility(View.VISIBLE);
                            break;
                        case "##OK_GET_INFO":
                            refreshContent();
                            break;
                    }

                } catch (final Exception ignored) {

                }
            }
        }

    }

    /**
     * Restores the home screen's chrome on MainActivity: menu button, home title and visible
     * bottom bar. onPause switches the host to the back button.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showMenuButton();
        if (getFragmentManager().findFragmentByTag("HomeFragment") != null)
            getFragmentManager().findFragmentByTag("HomeFragment").getView();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_bar_text_home));
        ((MainActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showBackButton();
        if (getFragmentManager().findFragmentByTag("HomeFragment") != null)
            getFragmentManager().findFragmentByTag("HomeFragment").setHasOptionsMenu(true);
    }

}

/*
 * Shows a paged chat conversation and lets the user post a new message to it. onCreate wires a
 * pull-to-refresh and load-more list whose callbacks start LoadMessagesTask, while the send button
 * starts SendMessageTask. Both tasks post a multipart form carrying the stored user id over OkHttp
 * on a background thread, turn the JSON reply into Profile rows with parseMessages, and return a
 * status string that the UI thread acts on. The fields loading, hasMore, needsRefresh and
 * nextPage, together with messageStore's title, carry the paging state between the list callbacks
 * and the tasks. The pagination value from one reply becomes the request address of the next
 * load-more.
 */
package ir.ralrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.srx.widget.PullCallback;
import com.srx.widget.PullToLoadView;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.ChatAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Profile;
import ir.ralrania.app.model.Section;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessageActivity extends AppCompatActivity {

    ImageButton sendButton ;
    MaterialEditText messageInput ;
    /**
     * loading is what isLoading reports to the list, so it blocks a second load-more while a task
     * runs; both tasks set it in onPreExecute and it is cleared when their results are handled.
     * needsRefresh is set only by onRefresh, so that the next handled result hides the shimmer
     * placeholder exactly once.
     */
    private boolean loading = false, needsRefresh = false;
    /**
     * hasLoadedAllItems reports the negation of this flag; a reply without a usable pagination
     * value clears it, a "##COMPLETED" result clears it, and a refresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * Holds the pagination value from the last reply and is passed as the request URL of the next
     * load-more; the load task stores null here when there is no further page.
     */
    public String nextPage = null;

    /**
     * Its rows list is handed to ChatAdapter and its size decides whether the empty-state text
     * shows; its title keeps the last pagination value, or "" when a reply had none.
     */
    private Section messageStore;

    PullToLoadView pullLoader ;
    LinearLayout errorLayout;
    Button retryButton ;

    private TextView emptyText;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font must be configured before setContentView inflates the layout, or the
        // first views would miss it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum)_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());


        setContentView(R.layout.message_pull_loader);
        // A new activity instance always reaches this with a null store, so it starts with an
        // empty rows list and nextPage copied from the fresh Section's title.
        if (messageStore == null) {
            messageStore = new Section();
            messageStore.setRows(new ArrayList<Profile>());
            nextPage = messageStore.getTitle();
        }

        errorLayout = (LinearLayout) findViewById(R.id.lv_show_error_in_internet);
        retryButton = (Button) findViewById(R.id.btn_try_again_home_page);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the list's initial load, the same call onCreate makes when a network is
                // available.
                pullLoader.initLoad();

            }
        });
        ImageView leftIcon = (ImageView) findViewById(R.id.image_left_action_bar);
        leftIcon.setVisibility(View.INVISIBLE);

        ((ImageView) findViewById(R.id.toolbar_right)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivity.this.finish();
                    }
                }
        );

        // set this activity title in actionbar
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.action_bar_message_ralrania));
        pullLoader =(PullToLoadView)findViewById(R.id.pullToLoadView);

        emptyText =(TextView)findViewById(R.id.tv_description_this_pull);
        sendButton = (ImageButton)findViewById(R.id.ibt_send_answer_to_cat_bot);
        messageInput = (MaterialEditText) findViewById(R.id.met_chat_question);

        // hasMore is still true here, so load-more starts enabled.
        pullLoader.isLoadMoreEnabled(hasMore);
        final ShimmerRecyclerView recyclerView = pullLoader.getRecyclerView();
        // The adapter is built over the store's rows list; later results reach the screen through
        // this adapter's addMessages and clearMessages.
        ChatAdapter adapter = new ChatAdapter((ArrayList<Profile>) messageStore.getRows());
        pullLoader.setEndlessScrollListener(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setDemoLayoutReference(R.layout.layout_shimer_message_view);
        // reverseLayout is true, so the list is laid out from the bottom; this manager is only
        // attached at the end of onCreate, after the first load has been started.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true);
        recyclerView.setHasFixedSize(true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text made only of spaces has length above zero
                // and is still sent.
                if (messageInput.getText().toString().length() < 1 ) {
                    Toast.makeText(MessageActivity.this, getString(R.string.plz_enter_your_your_message_successful),Toast.LENGTH_SHORT).show();
                    return;
                }

                // start send message task
                new SendMessageTask(messageInput.getText().toString()).execute(new String[0]);
            }
        });

        pullLoader.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Passes nextPage as the address to request, so the reply's pagination value
                // drives which page comes next.
                new LoadMessagesTask(MessageActivity.this, nextPage).execute(new String[0]);
            }

            @Override
            public void onRefresh() {
                // With a network, the list is reset: the error view hides, hasMore is restored,
                // the shimmer placeholder shows, needsRefresh makes showResult hide it again, and
                // the adapter is emptied. The "reload" marker makes the task request the base
                // endpoint instead of a pagination address.
                if (AppUtils.isNetworkAvailable( MessageActivity.this)) {
                    errorLayout.setVisibility(View.GONE);
                    MessageActivity.this.hasMore = true;
                    MessageActivity.this.pullLoader.getRecyclerView().showShimmerAdapter();
                    MessageActivity.this.needsRefresh = true;
                    ((ChatAdapter) MessageActivity.this.pullLoader.getRecyclerView().getActualAdapter()).clearMessages();
                    MessageActivity.this.pullLoader.getRecyclerView().getActualAdapter().notifyDataSetChanged();
                    new LoadMessagesTask(MessageActivity.this, "reload").execute(new String[0]);
                } else {
                    // Without a network, the list is emptied and the error view shown; the pull
                    // indicator is stopped 300 ms later through a Handler.
                    errorLayout.setVisibility(View.VISIBLE);

                    ((ChatAdapter) MessageActivity.this.pullLoader.getRecyclerView().getActualAdapter()).clearMessages();
                    MessageActivity.this.pullLoader.getRecyclerView().getActualAdapter().notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageActivity.this.pullLoader.setComplete();
                        }
                    }, 300);
                }
            }

            @Override
            public boolean isLoading() {
                return MessageActivity.this.loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return MessageActivity.this.hasMore ? false : true;
            }
        });

        // First load happens only when a network is present; otherwise only the error view with
        // its retry button is shown.
        if (AppUtils.isNetworkAvailable(this)) {
            pullLoader.initLoad();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadMessagesTask extends AsyncTask {

        String errorMessage = "";
        String url = "";
        private ArrayList<Profile> messages;
        Context context;

        LoadMessagesTask(Context c, String url) {
            this.url = url;
            context = c;
        }

        /**
         * Returns "##COMPLETED" without any network call when the store's title is "", rows
         * already exist and nextPage is null. For example, after a reply with pagination "" and
         * five messages, the next load-more takes this path.
         */
        protected String loadMessages(String... urls) {
            // A fresh list for each run; parseMessages fills it and showResult hands it to the
            // adapter.
            messages = new ArrayList<>();
            if (messageStore != null && messageStore.getTitle() != null && messageStore.getTitle().equals("")) {
                if (messageStore.getRows().size() > 0 && nextPage == null) {
                    return "##COMPLETED";
                }
            }
            String endPoint = "";
            String key = "";
            try {
                // The request URL is the decrypted key followed by the decrypted endpoint; if
                // decryption throws, both stay "" and only a stack trace is printed.
                AesCipher aesCipher = new AesCipher();
                key = aesCipher.decryptKey();
                endPoint = aesCipher.decrypt( "CkpEOTytqgI=");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back to "0" when no user id has been saved.
            String user_id = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Only the "reload" marker is replaced; the field is overwritten, so a retry from
            // showResult reuses the resolved base address rather than the marker.
            if(url.equals("reload")) {
                url = key + endPoint;
            }
            // post is applied last, so the multipart form is the body that is sent.
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(
                            AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            Response response;
            try {
                response = client.newCall(request).execute();
                // Non-success codes throw and land in the catch below, which turns them into the
                // server-error status; a successful code other than 200 also maps to that status.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.code() != 200) {
                    response.close();
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
                // Any IO or JSON failure from here on is caught and reported as
                // "##ERROR_FROM_SERVER_SEND_MESSAGE".
                String jsonData = response.body().string();
                JSONObject chatRows = new JSONObject(jsonData);

                if (messageStore != null && messages != null) {
                    parseMessages(chatRows, messages);
                    messageStore.setTitle(chatRows.has("pagination") && !chatRows.isNull("pagination") ?
                            chatRows.getString("pagination") : "");
                    // nextPage becomes null when pagination is missing, JSON null or ""; for
                    // {"pagination":""} the title becomes "", nextPage null and hasMore false, so
                    // load-more stops.
                    nextPage = chatRows.has("pagination") && !chatRows.isNull("pagination") ?
                            chatRows.getString("pagination").equals("") ? null : chatRows.getString("pagination") : null;
                    if (nextPage == null) {
                        hasMore = false;
                    }
                    return "##OK_GET_INFO";
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
            // Reached only if the store or the list is null; showResult matches no case for "" and
            // just stops the indicators.
            return "";

        }
        /**
         * Both branches call showResult with the task's own url and messages; when the list view
         * is detached or the platform is older than KitKat, any exception it throws is dropped.
         */
        protected void handleResult(String result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && pullLoader != null && pullLoader.isAttachedToWindow()) {
                showResult(result, context, url, messages);
            } else {
                try {
                    showResult(result, context, url, messages);
                } catch (Exception ex) {}
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String result = loadMessages((String[]) objects);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts, so isLoading reports true at once.
            loading  = true;
        }
    }

    /**
     * Stops the pull indicators, hides the shimmer if a refresh asked for it, clears loading, then
     * acts on the status string.
     */
    private void showResult(String result, final Context context, final String url, final ArrayList<Profile> messages) {
        pullLoader.setComplete();
        if (needsRefresh) {
            pullLoader.getRecyclerView().hideShimmerAdapter();
            needsRefresh = false;
        }
        loading = false;
        switch (result) {
            // show alert
            case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                // show again
                if (messageStore.getTitle() != null || nextPage != null) {
                    // When there is a pagination state, a retry dialog re-runs the same request
                    // with the same url and shows load-more progress; otherwise the full-screen
                    // error view is shown.
                    AppUtils.showRetryDialog(context, "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (messageStore.getTitle() != null || nextPage != null) {
                                        new LoadMessagesTask(context, url).execute(new String[0]);
                                        pullLoader.showLoadMoreProgress();
                                    } else {
                                        return;
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing, just close dialog
                                }
                            });
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;

            case "##OK_GET_INFO":
                // A good page resets MainActivity's static unreadMessageCount to 0 and appends the
                // parsed messages to the adapter.
                MainActivity.unreadMessageCount = 0;
                ((ChatAdapter) pullLoader.getRecyclerView().getActualAdapter()).addMessages(messages);
                // The empty-state text is decided by the store's row count, not by the size of the
                // page just received.
                if (messageStore.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_Message));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
            case "##COMPLETED":
                // Switches load-more off, since the early exit in loadMessages found no further
                // page.
                hasMore = false;
                if (messageStore.getRows().size() == 0) {
                    emptyText.setText(getString(R.string.have_not_any_Message));
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
                break;
        }

        // 300 ms later, loading is cleared and setComplete is called again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                pullLoader.setComplete();
            }
        }, 300);

    }

    @SuppressLint("StaticFieldLeak")
    private class SendMessageTask extends AsyncTask {

        SpotsDialog progressDialog ;
        String errorMessage = "", text ;
        private ArrayList<Profile> messages;

        SendMessageTask( String text) {
            this.text = text;
            messages = new ArrayList<>();
        }
        /**
         * send message to server
         */
        protected String sendMessage(String... urls) {

            String endPoint = "";
            String key = "";
            try {
                AesCipher aesCipher = new AesCipher();
                key = aesCipher.decryptKey();
                // Uses a different encrypted endpoint from the load task; the URL is again the
                // decrypted key followed by this endpoint.
                endPoint = aesCipher.decrypt( "CkpEOTytqgIHMzFuPg==");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String user_id = AppUtils.getSetting(MessageActivity.this, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .addFormDataPart("text", text)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url( key + endPoint)
                    .method("POST", RequestBody.create(
                    AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();

            Response response;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // As in the load task, a failed or non-200 response, or any parse error, becomes
                // "##ERROR_FROM_SERVER_SEND_MESSAGE".
                if (response.code() != 200) {
                    response.close();
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
                String jsonData = response.body().string();
                if (messageStore != null && messages != null) {
                    JSONObject chatRows = new JSONObject(jsonData);
                    parseMessages(chatRows, messages);
                    messageStore.setTitle(chatRows.has("pagination") && !chatRows.isNull("pagination") ?
                            chatRows.getString("pagination") : "");
                    // Unlike the load task, nextPage here becomes "" rather than null when the
                    // reply has no pagination, and hasMore is cleared in that case.
                    nextPage = MessageActivity.this.messageStore.getTitle();
                    if (nextPage.equals("")) {
                        hasMore = false;
                    }
                    return "##OK_GET_INFO";
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
            return "";
        }

        /**
         * Both branches do the same work: stop the indicators, dismiss the progress dialog, then
         * act on the status; the second branch, used when the view is detached or the platform is
         * older than KitKat, drops any exception.
         */
        protected void handleResult( String result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && pullLoader != null && pullLoader.isAttachedToWindow()) {
                pullLoader.setComplete();
                if (needsRefresh) {
                    pullLoader.getRecyclerView().hideShimmerAdapter();
                    needsRefresh = false;
                }
                loading = false;
                progressDialog.dismiss();
                switch (result) {
                    // show alert
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        // Shows a toast built from errorMessage; the typed text stays in the field
                        // so it can be sent again.
                        AppUtils.showErrorToast(MessageActivity.this, errorMessage);
                        break;

                    case "##OK_GET_INFO":
                        // The field is cleared and the adapter is emptied and refilled, so the
                        // reply's messages replace the list shown.
                        messageInput.setText("");
                        ((ChatAdapter) pullLoader.getRecyclerView().getActualAdapter()).clearMessages();
                        ((ChatAdapter) pullLoader.getRecyclerView().getActualAdapter()).addMessages(messages);
                        if (messageStore.getRows().size() == 0) {
                            emptyText.setText(getString(R.string.have_not_any_Message));
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setText("");
                            emptyText.setVisibility(View.GONE);
                        }
                        break;
                }
            }else {
                try {
                    // end progress dialog
                    pullLoader.setComplete();
                    if (needsRefresh) {
                        pullLoader.getRecyclerView().hideShimmerAdapter();
                        needsRefresh = false;
                    }
                    loading = false;
                    progressDialog.dismiss();

                    // handle task result
                    switch (result) {
                        // show alert
                        case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                            AppUtils.showErrorToast(MessageActivity.this, errorMessage);
                            break;

                        case "##OK_GET_INFO":
                            // Same handling as the attached branch, inside a try so a detached
                            // view cannot crash the callback.
                            messageInput.setText("");
                            ((ChatAdapter) pullLoader.getRecyclerView().getActualAdapter()).clearMessages();
                            ((ChatAdapter) pullLoader.getRecyclerView().getActualAdapter()).addMessages(messages);
                            if (messageStore.getRows().size() == 0) {
                                emptyText.setText(getString(R.string.have_not_any_Message));
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setText("");
                                emptyText.setVisibility(View.GONE);
                            }
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String result = sendMessage((String[]) objects);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown on the UI thread before the request; handleResult
            // dismisses it for every result.
            progressDialog = new SpotsDialog(MessageActivity.this, R.style.DialogLoading);
            progressDialog.show();
            loading = true;
        }
    }

    /**
     * Adds one Profile to messages for each element of the "msgs" array and does nothing when
     * "msgs" is missing or null. Fields map as id to title ("0" if absent), text to subtitle,
     * image to imageUrl, time to description, date to website and msgImage to notes, each "" if
     * absent. Any JSON error propagates to the calling task.
     */
    private void parseMessages(JSONObject chat, ArrayList<Profile> messages) throws JSONException {
        if (chat.has("msgs") && !chat.isNull("msgs")) {
            JSONArray users = chat.getJSONArray("msgs");
            for (int i = 0; i < users.length(); i++) {
                JSONObject userJSON = users.getJSONObject(i);
                Profile user = new Profile();
                user.setTitle(userJSON.has("id") && !userJSON.isNull("id") ? userJSON.get("id").toString() : "0");
                user.setSubtitle(userJSON.has("text") && !userJSON.isNull("text") ? userJSON.get("text").toString() : "");
                user.setImageUrl(userJSON.has("image") && !userJSON.isNull("image") ? userJSON.get("image").toString() : "");

                user.setDescription(userJSON.has("time") && !userJSON.isNull("time") ? userJSON.get("time").toString() : "");
                user.setWebsite(userJSON.has("date") && !userJSON.isNull("date") ? userJSON.get("date").toString() : "");
                // The message counts as the user's only when "from" is present and true; a
                // missing, null or false value makes it a system message, and a value getBoolean
                // cannot read throws.
                user.setUserSource(userJSON.has("from") && !userJSON.isNull("from") && userJSON.getBoolean("from") ? AppUtils.UserSource.FROM_USER : AppUtils.UserSource.FROM_SYSTEM);
                if (userJSON.has("action") && !userJSON.isNull("action")) {
                    JSONObject action = userJSON.getJSONObject("action");
                    // When an action object exists, its type starts as SendComment and is replaced
                    // through setString only if goto_page is given; the action's other fields are
                    // copied into the extras map.
                    AppUtils.DestinationType type = AppUtils.DestinationType.SendComment;
                    if (action.has("goto_page") && !action.isNull("goto_page")) {
                        type = type.setString(action.get("goto_page").toString());
                    }
                    user.setType(type);
                    HashMap<String, String> extras = new HashMap<>();
                    AppUtils.putJsonArgs(action, extras);
                    user.setExtras(extras);
                }
                user.setNotes(userJSON.has("msgImage") && !userJSON.isNull("msgImage") ? userJSON.get("msgImage").toString() : "");
                messages.add(user);
            }
        }
    }
}

/*
 * Shows a list of NewsItem rows in a RecyclerView and sends each tap to a detail task, a PDF
 * viewer or a video player, depending on the OpenAction given at construction. The optional delete
 * icon either removes a downloaded file together with its database record, or asks a server to
 * drop a favorite. Static helpers turn a JSON packet into a Basket that holds an article, an
 * advert entry, a resume and a comment list. Both constructors go through init, which sets the
 * context, backing list and modes that every binding and click callback reads. The list is kept by
 * reference and handed to RemoveFavoriteTask, so removals there also change the caller's list.
 */
package ir.ralrania.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.PdfImi24Activity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.exoplayer.VideoPlayerActivity;
import ir.ralrania.app.model.ArticleItem;
import ir.ralrania.app.model.Basket;
import ir.ralrania.app.model.Comment;
import ir.ralrania.app.model.Entry;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.model.ResumeItem;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.AppUtils.DeleteButtonMode;
import ir.ralrania.app.utils.AppUtils.DestinationType;
import ir.ralrania.app.utils.AppUtils.OpenAction;
import ir.ralrania.app.utils.AppUtils.PageType;
import ir.ralrania.app.utils.DownloadDatabase;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter whose click and delete behaviour comes from two modes fixed at construction, with
 * the logo icon chosen per row from the row's category id.
 */
public class ItemAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, held by reference; clear, removeItem, addItems and RemoveFavoriteTask all
     * mutate it in place.
     */
    ArrayList<NewsItem> items;
    /**
     * Decides whether rows show the delete icon or the clock icon, and what a tap on the delete
     * icon does.
     */
    DeleteButtonMode buttonMode;
    /**
     * Read at tap time inside the click listener, so it decides between the detail task, the PDF
     * viewer and the video player.
     */
    OpenAction clickAction;
    /**
     * Set by the constructor but overwritten in bindHolder for every row, so after binding it
     * holds the page type of the row bound last.
     */
    PageType itemType;
    private Context context;
    /**
     * Created in init and used there once to decrypt the stored string into key.
     */
    private AesCipher crypto;
    private String key;

    /**
     * Resolves the page type from a type string through AppUtils.getCachedPage before the shared
     * init runs.
     */
    public ItemAdapter(Context context, ArrayList<NewsItem> items, String type, DeleteButtonMode buttonMode, OpenAction clickAction) {
        itemType = AppUtils.getCachedPage(type, context);
        init(context, items, buttonMode, clickAction);
    }

    /**
     * Takes the page type as given, skipping the cached lookup done by the other constructor.
     */
    public ItemAdapter(Context context, ArrayList<NewsItem> items, PageType pageType, DeleteButtonMode buttonMode, OpenAction clickAction) {
        itemType = pageType;
        init(context, items, buttonMode, clickAction);
    }

    /**
     * Copies the object stored under fieldName into a new ArticleItem and attaches it to the
     * Basket it was given, which is also returned. A missing or JSON-null key gets a default: id
     * and id_category become "0", rank becomes 0f, fav and the flag become false, and every other
     * string becomes "". For example, {"article":{"id":12,"rank":"4.5"}} gives id "12", rank 4.5f
     * and title "". It throws JSONException if fieldName does not hold an object.
     */
    public static Basket fillArticle(JSONObject packet, Basket shippingItem, String fieldName) throws JSONException {
        ArticleItem productItem = new ArticleItem();
        JSONObject object = null;
        object = packet.getJSONObject(fieldName);

        productItem.setId(object.has("id") && !object.isNull("id") ? object
                .get("id").toString() : "0");
        productItem.setTitle(object.has("title") && !object.isNull("title") ? object
                .get("title").toString() : "");
        productItem.setYear(object.has("year") && !object.isNull("year") ? object
                .get("year").toString() : "");
        productItem.setLink(object.has("link") && !object.isNull("link") ? object
                .get("link").toString() : "");

        productItem.setShareLink(object.has("sharelink")
                && !object.isNull("sharelink") ? object
                .get("sharelink").toString() : "");

        productItem.setDate(object.has("date") && !object.isNull("date") ? object
                .get("date").toString() : "");
        productItem.setAuthorName(object.has("authorname") && !object.isNull("authorname") ? object
                .get("authorname").toString()
                : "");
        productItem.setAuthorPic(object.has("authorpic") && !object.isNull("authorpic") ? object
                .get("authorpic").toString()
                : "");
        productItem.setFileName(object.has("filename") && !object.isNull("filename") ? object
                .get("filename").toString() : "");

        // The rank is parsed from its string form, so a value such as "4.5" or 4.5 both give 4.5f,
        // while a non-numeric string throws NumberFormatException rather than JSONException.
        productItem.setRank(object.has("rank") && !object.isNull("rank") ? Float
                .parseFloat(object.get("rank").toString()) : 0f);

        productItem.setFileExtension(object.has("file_extension")
                && !object.isNull("file_extension") ? object.get("file_extension")
                .toString() : "");

        // getBoolean accepts a JSON boolean or the strings "true" or "false" and throws
        // JSONException for anything else.
        if (object.has("fav") && !object.isNull("fav")) {
            productItem.setFav(object.getBoolean("fav"));
        } else {
            productItem.setFav(false);
        }

        productItem.setAdvImage(object.has("adv_image") && !object.isNull("adv_image") ? object
                .get("adv_image").toString()
                : "");
        productItem.setAdvTime(object.has("adv_time") && !object.isNull("adv_time") ? object
                .get("adv_time").toString()
                : "");

        productItem.setTapsellFlag(object.has("tapsell_flag") && !object.isNull("tapsell_flag") ? Boolean
                .valueOf(object.getBoolean("tapsell_flag")) : Boolean.valueOf(false));

        productItem.setDownloadLink(object.has("downloadlink") && !object.isNull("downloadlink") ? object
                .get("downloadlink").toString()
                : "");

        productItem.setCategoryId(object.has("id_category") && !object.isNull("id_category") ? object
                .get("id_category").toString()
                : "0");

        productItem.setFileSize(object.has("fileSize") && !object.isNull("fileSize") ? object
                .get("fileSize").toString()
                : "");

        productItem.setThumb(object.has("thumb") && !object.isNull("thumb") ? object
                .get("thumb").toString()
                : "");

        productItem.setTime(object.has("time") && !object.isNull("time") ? object
                .get("time").toString()
                : "");

        shippingItem.setShipping(productItem);

        return shippingItem;
    }

    /**
     * Fills a new Basket from one packet in four independent steps: the article chosen by page
     * type, then the optional advert, resume and comments. Each step runs only when its key is
     * present and not null, so an empty packet yields an empty Basket rather than an error.
     */
    public static Basket parseItem(JSONObject packet, PageType pageType) throws JSONException {
        Basket shippingItem = new Basket();

        // Blog reads the "blog" key, while HomePage, Radio and VideoBlog read "article"; any other
        // page type leaves the shipping item unset.
        switch (pageType){
            case HomePage:

                if (packet.has("article") && !packet.isNull("article"))
                    fillArticle(packet,shippingItem,"article");

                break;

            case Blog:

                if (packet.has("blog") && !packet.isNull("blog"))
                    fillArticle(packet,shippingItem,"blog");

                break;

            case Radio:

                if (packet.has("article") && !packet.isNull("article"))
                    fillArticle(packet,shippingItem,"article");

                break;

            case VideoBlog:

                if (packet.has("article") && !packet.isNull("article"))
                    fillArticle(packet,shippingItem,"article");

                break;
        }

        if (packet.has("adv") && !packet.isNull("adv")) {
            Entry couponItem = new Entry();
            // Only an object under "adv" is used; an array or string value there is skipped
            // without error.
            if (packet.get("adv") instanceof JSONObject) {

                JSONObject object = packet.getJSONObject("adv");

                couponItem
                        .setUpdatedBy(object.has("id") && !object.isNull("id") ? object
                                .get("id").toString() : "0");
                couponItem
                        .setKey(object.has("title") && !object.isNull("title") ? object
                                .get("title").toString() : "");
                couponItem
                        .setValue(object.has("link") && !object.isNull("link") ? object
                                .get("link").toString() : "");
                // The image falls back from "img" to "poster_link" and then to "".
                couponItem
                        .setLabel(object.has("img") && !object.isNull("img") ? object
                                .get("img").toString() :
                                (object.has("poster_link") && !object.isNull("poster_link")) ? object
                                        .get("poster_link").toString() : "");

                // Only goto_page values "-1", "-2" or "-3" are passed to CustomTabChrome.setString
                // and its result is used as the kind; for example "-2" goes through setString,
                // while "5" or a missing key uses CustomTabChrome as it is.
                couponItem.setKind(
                        object.has("goto_page")
                                && !object.isNull("goto_page")
                                && (object.get("goto_page").toString()
                                .equals("-1")
                                || object.get("goto_page").toString()
                                .equals("-2")
                                || object.get("goto_page").toString()
                                .equals("-3")) ?
                                DestinationType.CustomTabChrome.setString(object
                                        .get("goto_page").toString()) :
                                DestinationType.CustomTabChrome);

                shippingItem.setCoupon(couponItem);
            }
        }

        // getJSONObject throws JSONException if "resume" holds anything other than an object,
        // which aborts the whole parse.
        if (packet.has("resume") && !packet.isNull("resume")) {
            ResumeItem resumeItem = new ResumeItem();
            JSONObject object = packet.getJSONObject("resume");

            resumeItem.setAbout(object.has("about") && !object.isNull("about") ? object
                    .get("about").toString() : "");

            resumeItem.setResumeLink(object.has("resume_link")
                    && !object.isNull("resume_link") ? object
                    .get("resume_link").toString() : "");

            resumeItem.setLogo(object.has("logo") && !object.isNull("logo") ? object
                    .get("logo").toString() : "");

            resumeItem
                    .setUserImage(object.has("user_image") && !object.isNull("user_image") ? object
                            .get("user_image").toString() : "");

            shippingItem.setPayment(resumeItem);
        }

        // Every element must be an object, or getJSONObject throws and no Basket is returned; id,
        // user id, like and unlike default to "0", and parent id defaults to "".
        if (packet.has("comments") && !packet.isNull("comments")) {
            JSONArray array = packet.getJSONArray("comments");
            ArrayList<Comment> comments = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                Comment comment = new Comment();
                comment.setId(row.has("id") && !row.isNull("id") ? row.get("id")
                        .toString() : "0");
                comment.setUserId(row.has("user_id") && !row.isNull("user_id") ? row
                        .get("user_id").toString() : "0");
                comment.setParentId(row.has("parent_id") && !row.isNull("parent_id") ? row
                        .get("parent_id").toString() : "");
                comment.setName(row.has("name") && !row.isNull("name") ? row.get("name")
                        .toString() : "");
                comment.setRank(row.has("rank") && !row.isNull("rank") ? Float
                        .parseFloat(row.get("rank").toString()) : 0f);
                comment.setText(row.has("text") && !row.isNull("text") ? row.get("text")
                        .toString() : "");
                comment.setDate(row.has("date") && !row.isNull("date") ? row.get("date")
                        .toString() : "");
                comment.setLike(row.has("like") && !row.isNull("like") ? row.get("like")
                        .toString() : "0");
                comment.setUnlike(row.has("unlike") && !row.isNull("unlike") ? row
                        .get("unlike").toString() : "0");

                // The author picture is left unset when it is empty or equals the default avatar
                // path, so the Comment keeps whatever default it has.
                if (row.has("authorpic")
                        && !row.isNull("authorpic")
                        && !row.get("authorpic").toString()
                        .equals("/local/image/avatar.svg")
                        && !row.get("authorpic").toString().equals(""))
                    comment.setAuthorPic(row.get("authorpic").toString());

                comments.add(comment);
            }
            shippingItem.setItems(comments);
        }

        return shippingItem;
    }

    /**
     * Inflates one row and gives its holder a listener that reads clickAction, buttonMode and
     * items when tapped, not when created. The position passed in comes from getAdapterPosition at
     * tap time.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.activity_type_item_line_recycler, parent, false);
        return new ItemViewHolder(itemView, new ItemActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the detail screen by running MainActivity.DetailTask with the row's
                // category id and item id.
                if (clickAction == OpenAction.OpenUrl) {
                    {
                        new MainActivity.DetailTask(context, items.get(position).getCategoryId(), items.get(position).getId(), null).execute();
                    }
                } else if (clickAction == OpenAction.OpenPdf) {

                    // The local path is looked up by the pair (item id, category id), and the
                    // database is closed before the viewer starts.
                    DownloadDatabase database = new DownloadDatabase(context);
                    database.openDatabase();
                    String localAddress = database.getDownloadAddress(items.get(position).getId(), items.get(position).getCategoryId());
                    database.close();

                    Intent i2 = null;
                    // The viewer receives the title, the local path, the item id and the category
                    // id as extras.
                    i2 = new Intent(context, PdfImi24Activity.class);
                    i2.putExtra("name", items.get(position).getTitle());
                    i2.putExtra("address", localAddress);
                    i2.putExtra("id", items.get(position).getId());
                    i2.putExtra(AppConstants.CATEGORY_ID_KEY, items.get(position).getCategoryId());

                    context.startActivity(i2);
                } else if (clickAction == OpenAction.OpenVideo) {

                    DownloadDatabase database = new DownloadDatabase(context);
                    database.openDatabase();
                    String localAddress = database.getDownloadAddress(items.get(position).getId(), items.get(position).getCategoryId());
                    database.close();

                    Uri source = Uri.fromFile(new File(localAddress));

                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra(AppConstants.SOURCE_URL_KEY, source.toString());
                    // Flags the source as a downloaded file, not a remote stream.
                    intent.putExtra(AppConstants.DOWNLOADED_FILE_KEY, true);

                    context.startActivity(intent);
                }
            }

            @Override
            public void onIconClick(final ImageView v, final int position) {
                // Download mode asks for confirmation first; on confirm the file is deleted, then
                // the record, and the row is removed only when both succeed, otherwise the list
                // stays as it was.
                if (buttonMode == DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD) {
                    new AlertDialog.Builder(context)
                            .setTitle(context
                                    .getString(R.string.delete))
                            .setMessage(context
                                    .getString(R.string.are_you_sure_to_delete_file))
                            .setPositiveButton(
                                    R.string.delete_dialog_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            DownloadDatabase database = new DownloadDatabase(
                                                    context);
// opening database
                                            database.openDatabase();

// getting address from database :  params (1)id (2)category
                                            String localAddress = database
                                                    .getDownloadAddress(
                                                            items.get(position).getId(),
                                                            items.get(position).getCategoryId());

// delete file from directory
                                            File file = new File(localAddress);
                                            // File.delete returns false if the file is missing or
                                            // cannot be removed, and in that case the database
                                            // record is kept.
                                            if (file.delete()) {
                                                if (database
                                                        .deleteDownload(
                                                                items.get(position).getId(),
                                                                items.get(position).getCategoryId())) {
                                                    // Uses the position captured when the delete icon
                                                    // was tapped.
                                                    removeItem(position);
                                                }
                                            }

                                            // Runs after both outcomes, so the database is closed
                                            // whether or not the deletion succeeded.
                                            database.close();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                            .setIcon(android.R.drawable.ic_delete)
                            .show();
                } else if (buttonMode == DeleteButtonMode.HAVE_BTN_DELETE_FAVORITE) {
                    new AlertDialog.Builder(context)
                            .setTitle(context
                                    .getString(R.string.delete))
                            .setMessage(context
                                    .getString(R.string.are_you_sure_to_delete_this_favorite))
                            .setPositiveButton(
                                    R.string.delete_dialog_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // The task shows its progress dialog from its
                                            // constructor, so the spinner appears at once; the row
                                            // is removed only after the server confirms.
                                            new RemoveFavoriteTask(context, items, position)
                                                    .execute();

                                        }
                                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_delete).show();
                }
            }
        });
    }

    /**
     * Empties the shared list and redraws everything.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes from the list first, so the removal animation matches the data; a position outside
     * the list throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Stores the shared state read by binding and by the click callbacks, then builds the cipher
     * and decrypts the stored string into key. The checked exceptions listed are printed and
     * swallowed, so they do not stop the adapter from being built.
     */
    public void init(Context context, ArrayList<NewsItem> items, DeleteButtonMode buttonMode, OpenAction clickAction) {
        this.context = context;
        this.items = items;
        this.buttonMode = buttonMode;
        this.clickAction = clickAction;

        try {
            crypto = new AesCipher();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            key = crypto.decrypt("BUBYITCrvRo=");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the text views, picks between the delete icon and the clock icon by mode, and chooses
     * the logo from the row's own category id.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getDate());
        holder.dateView.setText(items.get(position).getDate());
        holder.counterView.setText(items.get(position).getViewCount());

        // Both views get an explicit visibility on every bind because recycled holders keep
        // whatever the previous row set.
        if (buttonMode == DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD
                || buttonMode == DeleteButtonMode.HAVE_BTN_DELETE_FAVORITE) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.clockIcon.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.clockIcon.setVisibility(View.VISIBLE);
        }

        // Resolves the page type per row, so rows from different categories in one list can get
        // different icons.
        itemType = AppUtils.getCachedPage(items.get(position).getCategoryId(), context);

        // recycled holders may have hidden the icon before
        holder.logoIcon.setVisibility(View.VISIBLE);
        // Blog, HomePage and Radio each get their own icon; VideoBlog and any other type hide it.
        if (itemType == PageType.Blog) {
            holder.logoIcon.setImageResource(R.drawable.ic_ralrania);
        }else if (itemType == PageType.HomePage){
            holder.logoIcon.setImageResource(R.drawable.ic_pdf);
        }else if (itemType == PageType.Radio){
            holder.logoIcon.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }else {
            holder.logoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the shared list and redraws the whole list rather than only the inserted range.
     */
    public void addItems(ArrayList<NewsItem> nextItems) {
        items.addAll(nextItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ItemViewHolder instances.
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row views once per holder and forwards taps to the adapter's listener together
     * with the holder's current adapter position.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView counterView;
        TextView dateView;
        ImageView deleteButton;
        AppCompatImageView logoIcon;
        AppCompatImageView clockIcon;
        ItemActionListener listener;
        RelativeLayout clickArea;

        ItemViewHolder(View itemView, ItemActionListener itemActionListener) {
            super(itemView);
            listener = itemActionListener;
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete_file);
            titleView = (TextView) itemView.findViewById(R.id.tv_text_news);
            dateView = (TextView) itemView.findViewById(R.id.tv_text_date);
            clockIcon = (AppCompatImageView) itemView.findViewById(R.id.img_clock);
            logoIcon = (AppCompatImageView) itemView.findViewById(R.id.img_ralrania);
            counterView = (TextView) itemView.findViewById(R.id.tv_text_counter_see_news);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.btn_click_item);

            // The position is read at tap time, and NO_POSITION, reported while the holder is
            // removed or not yet laid out, is ignored.
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        listener.onItemClick(v, pos);
                }
            });

            // Hands the delete icon itself to the listener, using the same position check as a row
            // tap.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        listener.onIconClick(deleteButton, pos);
                }
            });
        }
    }

    /**
     * Callbacks from a row: a tap on the row body and a tap on its delete icon, both with the
     * adapter position.
     */
    public interface ItemActionListener {
        void onItemClick(View v, int position);

        void onIconClick(ImageView v, int position);
    }

    /**
     * POSTs a favorite removal in the background and returns a result code string, which
     * onPostExecute on the UI thread uses to pick between removing the row with a toast and
     * showing an error toast. reason and active are written in doInBackground and read afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveFavoriteTask extends AsyncTask<String, Void, String> {

        SpotsDialog progressDialog;
        Context context;
        ArrayList<NewsItem> items;
        int position;
        String reason = "";
        Boolean active = false;
        String itemId;
        String categoryId;

        RemoveFavoriteTask(Context context, ArrayList<NewsItem> items,
                       int position) {
            // The dialog is shown from the constructor, on the thread that creates the task,
            // before execute is called.
            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();

            this.context = context;
            this.items = items;
            this.position = position;
            // Item id and category id are captured now, so the request targets this item even if
            // the list changes before the background work runs.
            this.itemId = items.get(position).getId();
            this.categoryId = items.get(position).getCategoryId();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            // The endpoint is joined from two decrypted parts; if decryption throws, both stay "".
            String encryptLink = "";
            String link = "";

            try {
                AesCipher aesCrypto = new AesCipher();
                encryptLink = aesCrypto.decryptKey();
                link = aesCrypto.decrypt("BUBYITCrvRo=");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Falls back to "0" when no user id is stored.
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");

            // Radio items send an extra form field fType=2; every other type sends only user_id.
            MultipartBody postData = AppUtils.getCachedPage(this.categoryId, context) == PageType.Radio ?
                    new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("fType", "2")
                            .addFormDataPart("user_id", userId)
                            .build()
                    : new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .build();

            // Allows 10 seconds to connect and to write, and 30 seconds to read.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(
                    10L, TimeUnit.SECONDS)
                    .writeTimeout(10L,
                            TimeUnit.SECONDS)
                    .readTimeout(30L,
                            TimeUnit.SECONDS).build();

            // The URL is the decrypted base and path followed by /userId/itemId/categoryId; for
            // example user "7", item "12" and category "3" add "/7/12/3".
            Request request = new Request.Builder()
                    .url(encryptLink + link + "/" + userId + "/" + itemId
                            + "/" + this.categoryId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE,
                            new byte[0])).post(postData).build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx response is closed and turned into an IOException, which the catch
                // below maps to the error code.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    int status = response.code();
                    String json;
                    // A success code other than 200, such as 204, is also reported as an error.
                    if (status == 200) {
                        json = response.body().string();

                        JSONObject packet = new JSONObject(json);

                        // reason is stored before status is checked, so the error toast can show
                        // the server's message too.
                        reason = packet.has("reason")
                                && !packet.isNull("reason") ? packet.get(
                                "reason").toString() : "";

                        // Success needs a true "status"; "act" is stored in active, defaulting to
                        // false.
                        if (packet.has("status") && !packet.isNull("status")
                                && packet.getBoolean("status")) {
                            active = packet.has("act") && !packet.isNull("act") ? packet
                                    .getBoolean("act") : false;

                            return "##OK_GET_INFO";
                        }
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    } else
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                }
            } catch (Exception e) {
                // Any failure, including a JSON parse error, gives the error code; reason keeps
                // whatever was parsed before the failure, or "".
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        @Override
        protected void onPostExecute(final String result) {

            // The spinner is dismissed before either outcome is handled.
            progressDialog.dismiss();

            switch (result) {
                case "##OK_GET_INFO":

                    // Both API branches behave the same: a toast shows the server reason, or a
                    // fixed string when the reason is empty, and then the row at the captured
                    // position is removed and the list redrawn.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (items != null) {
                            Toast.makeText(
                                    context,
                                    reason.equals("") ? context
                                            .getString(R.string.delete_from_your_favorite)
                                            : reason,
                                    Toast.LENGTH_SHORT).show();

                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    } else {
                        try {
                            if (!items.equals(null)) {
                                Toast.makeText(
                                        context,
                                        reason.equals("") ? context
                                                .getString(R.string.delete_from_your_favorite)
                                                : reason,
                                        Toast.LENGTH_SHORT).show();

                                items.remove(position);
                                notifyDataSetChanged();
                            }

                        } catch (Exception ex) {
                        }
                    }

                    break;

                // Shows the server's reason, which may be empty, through AppUtils.showErrorToast;
                // the list is left unchanged.
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);

                    break;
            }
        }
    }

}

package ir.ralrania.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Comment;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.AppUtils.PageType;
import ir.ralrania.app.utils.AppUtils.Vote;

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

import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private AesCipher encryptor;
    private String token;
    private Context context;
    Tracker tracker;
    Typeface typeface;
    PageType contentType;
    String contentId;
    ArrayList<Comment> items;


    public CommentAdapter(Context context, ArrayList<Comment> comments, PageType contentType, String contentId, Tracker tracker) {
        this.context = context;
        this.contentType = contentType;
        this.tracker = tracker;
        this.contentId = contentId;
        this.items = comments;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");


        try {
            encryptor=new AesCipher( );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            token=encryptor.decrypt("BEBaJziku14=");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindCommentViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_send_comment, parent, false);
            return new CommentViewHolder(view, null);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_type_comment, parent, false);
            return new CommentViewHolder(view, new CommentVoteListener() {
                @Override
                public void onLike(TextView likeCount, TextView dislikeCount, int position) {
                    if (AppUtils.getUserState(context) == AppUtils.LoginState.LOGIN) {
                        position--;
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("Like")
                                    .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                            + "typeOfPage=" + contentType.toString() + "ItemId" + items.get(position).getId()).build());
                        }
                        new VoteTask(AppUtils.Vote.LIKE, items.get(position).getId(), contentType, position, likeCount, dislikeCount).execute();
                    } else {
                        AppUtils.showLoginDialog(context, context.getString(R.string.for_send_like_you_need_to_login));
                    }
                }

                @Override
                public void onDislike(TextView likeCount, TextView dislikeCount, int position) {
                    if (AppUtils.getUserState(context) == AppUtils.LoginState.LOGIN) {
                        position--;
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("Dislike")
                                    .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                            + "typeOfPage=" + contentType.toString() + "ItemId" + items.get(position).getId()).build());
                        }
                        new VoteTask(AppUtils.Vote.DISLIKE, items.get(position).getId(), contentType, position, likeCount, dislikeCount).execute();
                    } else {
                        AppUtils.showLoginDialog(context, context.getString(R.string.for_send_dislike_you_need_to_login));
                    }
                }
            });
        }
    }

    public void bindCommentViewHolder(CommentViewHolder holder, int position) {
        if (position > 0) {
            final int itemPosition = position - 1;
            if (holder.rootLayout.getTag() == null) {
                holder.commentText.setText(items.get(itemPosition).getText());
                holder.nameText.setText(items.get(itemPosition).getName());
                holder.dislikeCount.setText(items.get(itemPosition).getDislikes());
                holder.viewRating.setRating(items.get(itemPosition).getRating());
                holder.likeCount.setText(items.get(itemPosition).getLikes());

                int color = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL.getColor(items.get(itemPosition).getName());
                if (items.get(itemPosition).getImageUrl() != null) {
                    Picasso.get().load(items.get(itemPosition).getImageUrl())
                            .error(R.drawable.ic_launcher)
                            .fit()
                            .centerCrop()
                            .into(holder.avatar);
                } else {
                    // Without a picture, show the first letter of the name on a colored circle
                    com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig()
                            .textColor(Color.WHITE)
                            .useFont(typeface)
                            .bold()
                            .toUpperCase()
                            .endConfig()
                            .buildRound(items.get(itemPosition).getName().equals("") ? "" : items.get(itemPosition).getName().substring(0, 1), color);
                    holder.avatar.setImageDrawable(drawable);
                }
            }
        } else {
            if (items.size() > 0) {
                holder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.getUserState(context) == AppUtils.LoginState.LOGIN) {
                        Boolean isLongEnough = true;
                        if (holder.commentInput.getText().toString().trim().length() <= 2) {
                            isLongEnough = false;
                            Toast.makeText(context, context.getString(R.string.plz_enter_your_your_message_successful), Toast.LENGTH_SHORT).show();
                        }
                        if (isLongEnough) {
                            new SendCommentTask(context, contentType, holder.commentInput, holder.commentRatingBar).execute();
                        }
                    } else {
                        AppUtils.showLoginDialog(context, context.getString(R.string.for_send_comment_you_need_to_login));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size() + 1;
        } else {
            return 1;
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        LinearLayout writeLayout;
        MaterialEditText commentInput;
        ScaleRatingBar commentRatingBar;
        Button sendButton;
        TextView commentText;
        TextView nameText;
        CircularImageView avatar;
        LinearLayout dislikeLayout;
        TextView dislikeCount;
        RatingBar viewRating;
        TextView likeCount;
        LinearLayout commentLayout;
        LinearLayout likeLayout;
        CommentVoteListener listener;

        CommentViewHolder(View itemView, CommentVoteListener listener) {
            super(itemView);
            this.listener = listener;

            rootLayout = itemView.findViewById(R.id.rel_root_comment);
            writeLayout = itemView.findViewById(R.id.lv_write_comment);
            commentInput = itemView.findViewById(R.id.met_comment);
            if (writeLayout != null) {
                writeLayout.requestFocus();
            }

            commentRatingBar = itemView.findViewById(R.id.ratingBar_comment_value);
            sendButton = itemView.findViewById(R.id.btn_ok_send_comment);

            commentText = itemView.findViewById(R.id.tv_comment);
            nameText = itemView.findViewById(R.id.name_family_comment);
            avatar = itemView.findViewById(R.id.image_user_comment);
            dislikeLayout = itemView.findViewById(R.id.lv_dis_like);
            dislikeCount = itemView.findViewById(R.id.textView_dis_like);
            viewRating = itemView.findViewById(R.id.ratingBar_view_comment_value);
            likeCount = itemView.findViewById(R.id.textView_like);
            commentLayout = itemView.findViewById(R.id.lv_have_comment);
            likeLayout = itemView.findViewById(R.id.lv_like);

            if (likeLayout != null) {
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                            CommentViewHolder.this.listener.onLike(likeCount, dislikeCount, position);
                    }
                });
                dislikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                            CommentViewHolder.this.listener.onDislike(likeCount, dislikeCount, position);
                    }
                });
            }
        }
    }

    public interface CommentVoteListener {
        void onLike(TextView likeCount, TextView dislikeCount, int position);

        void onDislike(TextView likeCount, TextView dislikeCount, int position);
    }

    @SuppressLint("StaticFieldLeak")
    private class SendCommentTask extends AsyncTask<String, Integer, String> {

        String text = "";
        PageType contentType;
        Context context;
        SpotsDialog progressDialog;
        MaterialEditText input;
        ScaleRatingBar ratingBar;

        SendCommentTask(Context context, PageType contentType, MaterialEditText input, ScaleRatingBar ratingBar) {
            this.context = context;
            this.contentType = contentType;
            this.input = input;
            this.ratingBar = ratingBar;


            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String key = "";
            String path = "";
            String basePath = "";
            String radioPath = "";
            String blogPath = "";
            String videoBlogPath = "";
            String route;
            String userId;

            try {
                AesCipher encry = new AesCipher( );
                key = encry.decryptKey( );
                basePath = encry.decrypt("FEpZLg==");
                radioPath = encry.decrypt("FU5TIzLlrB5FLTFuLlY=") + basePath;
                blogPath = encry.decrypt("BUNYLXK5qh9M");
                videoBlogPath = encry.decrypt("EUZTLzLl") + basePath;
                path = encry.decrypt("BEBaJziku14=");

            }catch (Exception e){
                e.printStackTrace();
            }

            userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");

            // The request URL is the key, a path part and a route part that depends on the page type
            MultipartBody formBody = null;
            switch (contentType) {
                case Blog:
                    route = blogPath;
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("post_id", contentId)
                            .addFormDataPart("text", input.getText().toString().trim())
                            .addFormDataPart("rank", ratingBar.getRating() + "")
                            .build();
                    break;
                case Radio:
                    path = "";
                    route = radioPath;
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("video_id", contentId)
                            .addFormDataPart("text", input.getText().toString().trim())
                            .addFormDataPart("rank", ratingBar.getRating() + "")
                            .build();
                    break;
                case HomePage:
                    route = basePath;
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("article_id", contentId)
                            .addFormDataPart("text", input.getText().toString().trim())
                            .addFormDataPart("rank", ratingBar.getRating() + "")
                            .build();
                    break;
                case VideoBlog:
                    route = videoBlogPath;
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("video_id", contentId)
                            .addFormDataPart("text", input.getText().toString().trim())
                            .addFormDataPart("rank", ratingBar.getRating() + "")
                            .build();
                    break;
                default:
                    route = "";
                    break;
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(key + path + route)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            String jsonData = response.body().string();
                            JSONObject reader = new JSONObject(jsonData);
                            if (reader.has("status") && !reader.isNull("status")) {
                                if (reader.getBoolean("status")) {

                                    return "##OK_GET_INFO";

                                } else {
                                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                                }
                            } else {
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && input != null && input.isAttachedToWindow()) {
                switch (s) {
                    case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                        AppUtils.showRetryDialog(context, context.getString(R.string.your_comment_do_not_send), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new SendCommentTask(context, contentType, input, ratingBar).execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Do nothing
                            }
                        });
                        break;

                    case "##OK_GET_INFO":
                        input.setText("");
                        ratingBar.setRating(0);
                        Toast.makeText(context, context.getString(R.string.registered_your_comment), Toast.LENGTH_SHORT).show();
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("SendComment")
                                    .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                            + "typeOfPage=" + contentType.toString() + "ItemId" + contentId).build());
                        }
                        break;
                }
            } else {
                try {
                    switch (s) {
                        case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                            AppUtils.showRetryDialog(context, context.getString(R.string.your_comment_do_not_send), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new SendCommentTask(context, contentType, input, ratingBar).execute();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // do nothing
                                }
                            });
                            break;

                        case "##OK_GET_INFO":
                            input.setText("");
                            ratingBar.setRating(0);
                            Toast.makeText(context, context.getString(R.string.registered_your_comment), Toast.LENGTH_SHORT).show();
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder().setCategory("Comment").setAction("SendComment")
                                        .setLabel("UserId=" + AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "")
                                                + "typeOfPage=" + contentType.toString() + "ItemId" + contentId).build());
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class VoteTask extends AsyncTask<String, Integer, String> {
        Vote voteType;
        PageType contentType;
        String itemId;
        SpotsDialog progressDialog;
        String reason;
        int position;
        TextView likeCount;
        TextView dislikeCount;

        VoteTask(Vote voteType, String itemId, PageType contentType, int position, TextView likeCount, TextView dislikeCount) {
            this.voteType = voteType;
            this.contentType = contentType;
            this.itemId = itemId;
            this.likeCount = likeCount;
            this.dislikeCount = dislikeCount;

            progressDialog = new SpotsDialog(context, R.style.DialogLoading);
            progressDialog.show();
            this.position = position;
            reason = "";

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String key = "";
            String path = "";
            String voteValue;
            String userId;


            try {
                AesCipher encry = new AesCipher( );
                key = encry.decryptKey( );
                path = encry.decrypt("EUBDLw==");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (voteType == Vote.LIKE) {
                voteValue = "1";
            } else {
                voteValue = "2";
            }
            userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("post_id", itemId)
                    .addFormDataPart("post_type", contentType.getString())
                    .addFormDataPart("vote", voteValue)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(key + path)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {

                    if (response.code() == 200) {
                        if (response.body() != null) {
                            String jsonData = response.body().string();
                            JSONObject reader = new JSONObject(jsonData);

                            if (items == null) {
                                return "";
                            }

                            if (reader.has("reason") && !reader.isNull("reason")) {
                                Object response_reason;
                                response_reason = reader.get("reason");
                                reason = response_reason.toString();
                            }
                            if (reader.has("status") && !reader.isNull("status")) {
                                if (reader.getBoolean("status")) {
                                    if (reader.has("statistics") && !reader.isNull("statistics")) {
                                        JSONObject statistics = reader.getJSONObject("statistics");
                                        if (statistics.has("dislike") && !statistics.isNull("dislike")) {
                                            Object response_dislike = statistics.get("dislike");
                                            items.get(position).setDislikes(response_dislike.toString());
                                        }
                                        if (statistics.has("likes") && !statistics.isNull("likes")) {
                                            Object response_like = statistics.get("likes");
                                            items.get(position).setLikes(response_like.toString());
                                        }
                                    }
                                    return "##OK_GET_INFO";
                                } else {
                                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                                }
                            } else {
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }
                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                } else {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            switch (s) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showRetryDialog(context, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new VoteTask(voteType, itemId, contentType, position, likeCount, dislikeCount).execute();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    });
                    break;
                case "##OK_GET_INFO":
                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && likeCount != null && likeCount.isAttachedToWindow()) {
                        likeCount.setText(items.get(position).getLikes());
                        dislikeCount.setText(items.get(position).getDislikes());
                    } else {
                        try {
                            likeCount.setText(items.get(position).getLikes());
                            dislikeCount.setText(items.get(position).getDislikes());
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }
}

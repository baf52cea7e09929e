/*
 * Serves as the one response type for the server API and as the holder of the signed-in user's
 * profile. Gson fills whichever fields a reply carries, so a search reply sets questions while a
 * section reply sets data, and the rest stay null or 0. Profile fields move to and from the
 * default SharedPreferences through saveApiKey and getApiKey. The stored code is what isLogined
 * checks and what the like, comment and profile calls send as the user. The nested fromServer
 * class builds each request on one shared OkHttpClient, blocks until the reply arrives and turns
 * any failure into null.
 */
package ir.ralrania.app.model;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class RalraniaModel implements Parcelable {
    /**
     * Static so every request reuses one client and its connection pool.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();
    private QuestionModel[] questions;
    private String code;
    /**
     * SerializedName maps JSON keys that differ from the field names; unannotated fields are
     * matched by their own names.
     */
    @SerializedName("id_base")
    private int baseId;
    @SerializedName("id_major")
    private int majorId;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("neighborhood_id")
    private int neighborhoodId;
    private String city;
    private String neighborhood;
    private String base;
    private String major;
    private String pic;
    private String name;
    private String email;
    /**
     * Holds the server's result code, whose values the Status enum names.
     */
    private int statusCode;
    private CityModel[] cities;
    private BasesModel[] bases;
    private NewsModel[] news;
    /**
     * The sections list arrives under the JSON key "data" and is read back through getSections.
     */
    private SectionModel[] data;
    private int newCount;

    public int getNewCount() {
        return newCount;
    }

    public int getBaseId() {
        return baseId;
    }


    public int getMajorId() {
        return majorId;
    }


    public int getNeighborhoodId() {
        return neighborhoodId;
    }


    public int getCityId() {
        return cityId;
    }


    /**
     * Loads the stored profile into this instance, overwriting its fields, and returns the stored
     * code. Missing entries read as "" for strings and -1 for ids, so with nothing saved the
     * result is "" and not null. The keys, spelling included, must match those written in
     * saveApiKey.
     */
    public String getApiKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        base = prefs.getString("base", "");
        email = prefs.getString("email", "");
        baseId = prefs.getInt("base_id", -1);
        majorId = prefs.getInt("major_id", -1);
        base = prefs.getString("base", "");
        major = prefs.getString("major", "");
        pic = prefs.getString("pic", "");
        name = prefs.getString("name", "");
        code = prefs.getString("code", "");
        city = prefs.getString("city", "");
        neighborhood = prefs.getString("nebrhod", "");
        cityId = prefs.getInt("city_id", -1);
        neighborhoodId = prefs.getInt("neghbrhood_id", -1);
        return code;
    }

    /**
     * A fresh instance is used so no caller's fields are overwritten; an empty store yields "" and
     * so false.
     */
    public static boolean isLogined(Context context) {
        RalraniaModel m = new RalraniaModel();
        if (m.getApiKey(context) == null || m.getApiKey(context).isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public QuestionModel[] getQuestions() {
        return questions;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public CityModel[] getCities() {
        return cities;
    }

    public BasesModel[] getBases() {
        return bases;
    }

    public NewsModel[] getNews() {
        return news;
    }

    public SectionModel[] getSections() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected RalraniaModel(Parcel in) {
    }

    public RalraniaModel() {
    }

    public static final Creator<RalraniaModel> CREATOR = new Creator<RalraniaModel>() {
        @Override
        public RalraniaModel createFromParcel(Parcel source) {
            return new RalraniaModel(source);
        }

        @Override
        public RalraniaModel[] newArray(int size) {
            return new RalraniaModel[size];
        }
    };

    /**
     * Returns the same array as getQuestions.
     */
    public QuestionModel[] getQuestion() {
        return questions;
    }

    /**
     * Writes the fields under the keys getApiKey reads; a null string is stored as a removal, so
     * it later reads back as "". apply() updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public void saveApiKey(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("code", code)
                .putString("email", email)
                .putInt("base_id", baseId)
                .putInt("major_id", majorId)
                .putInt("city_id", cityId)
                .putInt("neghbrhood_id", neighborhoodId)
                .putString("city", city)
                .putString("nebrhod", neighborhood)
                .putString("base", base)
                .putString("major", major)
                .putString("pic", pic)
                .putString("name", name)
                .apply();
    }

    /**
     * clear() empties the whole default preferences file, not only the profile keys written by
     * saveApiKey.
     */
    public void logout(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    /**
     * Declaration order does not follow the codes: OK has ordinal 0 but code 1, and INVALID_TOKEN,
     * code 7, comes last. Match statusCode against getCode, not against ordinal.
     */
    public enum Status {
        OK(1),
        NO_EXIST_BASE(2),
        NO_EXIST_MAJOR(3),
        INCCORECT_EMAIL(4),
        REPETITIOUS_EMAIL(5),
        REPETITIOUS_USERNAME(6),
        INCORRECT_USER_OR_PASS(8),
        BEFORE_LIKE_OR_DISLIKE(12),
        INVALID_TOKEN(7);

        int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * Each method runs its call synchronously with execute(), so it must be called off the main
     * thread, where Android rejects network access. The HTTP status is not checked: whatever body
     * comes back is parsed, and any exception, whether from the network or from Gson, is printed
     * and yields null.
     */
    public static class fromServer {
        public RalraniaModel getMain() {
            return get("http://school.example/api/v2");
        }

        /**
         * Uri.encode keeps the query inside one path segment: "a b/c" becomes "a%20b%2Fc".
         */
        public RalraniaModel search(String query) {
            return get("http://school.example/api/v2/search/" + Uri.encode(query));
        }

        public RalraniaModel post(String url, RequestBody body) {
            RalraniaModel m = null;
            try {
                Response response = httpClient.newCall(new Request.Builder().post(body).url(url).build()).execute();
                // string() reads the whole body into memory before it is parsed.
                String json = response.body().string();
                // The response can carry the user's api key, so only its size is logged
                Log.d("ServerApi", "post: " + json.length() + " chars");
                m = new GsonBuilder().create().fromJson(json, RalraniaModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return m;
        }

        /**
         * Generic form for replies that are not a RalraniaModel, such as the bare JSON array that
         * getComment expects.
         */
        public <T> T get(String url, Class<T> type) {
            T m = null;
            try {
                Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
                String json = response.body().string();
                Log.d("ServerApi", "get: " + json);
                m = new GsonBuilder().create().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return m;
        }

        /**
         * Same as the generic get with the type fixed to RalraniaModel, but it does not log the
         * body.
         */
        private RalraniaModel get(String s) {
            RalraniaModel m = null;
            try {
                Response response = httpClient.newCall(new Request.Builder().url(s).build()).execute();
                String json = response.body().string();
                m = new GsonBuilder().create().fromJson(json, RalraniaModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return m;
        }

        public RalraniaModel getSection(int sectionId) {
            return get("http://school.example/api/v2/courses/" + sectionId);
        }

        /**
         * The two ids become consecutive path segments, so ids 3 and 5 give tabs/3/5.
         */
        public RalraniaModel getSection(int id1, int id2) {
            return get("http://school.example/api/v2/tabs/" + id1 + "/" + id2);
        }

        /**
         * All four ints go into the path in argument order.
         */
        public RalraniaModel getQuestionList(int sectionId, int darsId, int total, int preview) {
            return get("http://school.example/api/v2/articles/" + sectionId + "/" + darsId + "/" + total + "/" + preview);
        }

        /**
         * Asks for the first 25 reviews of article qid, starting at offset 0; %s formats the ints
         * as decimal text.
         */
        public CommentModel[] getComment(int qid) {
            return get(
                    String.format("http://school.example/etc/api/dash/return/reviews?article=%s&first=%s&count=%s",
                            qid,
                            0,
                            25
                    ),
                    CommentModel[].class);
        }

        /**
         * getNews and getAdvice call the same endpoint and differ only in the type value, 2 here
         * and 1 there.
         */
        public RalraniaModel getNews() {
            return get("http://school.example/api/v2/news?type=2");
        }

        public RalraniaModel getAdvice() {
            return get("http://school.example/api/v2/news?type=1");
        }

        /**
         * Uses the same articles path shape as getQuestionList, with s1 to s4 as the four
         * segments.
         */
        public RalraniaModel getQuestionDownloadList(int s1, int s2, int s3, int s4) {
            return get("http://school.example/api/v2/articles/" + s1 + "/" + s2 + "/" + s3 + "/" + s4);

        }

        public RalraniaModel getBasesAndCities() {
            return get("http://school.example/api/v2/sections");
        }

        /**
         * Sends a multipart form so the optional avatar file can travel with the text fields; the
         * image part is added only when a file is given, named avatar.jpg with type image/jpeg.
         */
        public RalraniaModel register(String name, String email, String basesId, String majorId, String cityId, String neighborhoodId, String password, String gender, String notificationCode, File image) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("name", name)
                    .addFormDataPart("email", email)
                    .addFormDataPart("base", basesId)
                    .addFormDataPart("major", majorId)
                    .addFormDataPart("city", cityId)
                    .addFormDataPart("neighborhoods", neighborhoodId)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("password", password)
                    .addFormDataPart("notificationCode", notificationCode);
            if (image != null) {
                builder = builder.addFormDataPart("image", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpeg"), image));
            }
            return post("http://school.example/api/v2/register", builder.build());
        }

        /**
         * Form-encoded login; the parsed reply is returned as it is, and this method does not call
         * saveApiKey.
         */
        public RalraniaModel login(String email, String password) {
            return post("http://school.example/api/v2/login",
                    new FormBody.Builder()
                            .add("password", password)
                            .add("email", email)
                            .build());
        }

        public RalraniaModel forget(String email) {
            return post("http://school.example/api/v2/forget",
                    new FormBody.Builder()
                            .add("email", email)
                            .build());
        }

        /**
         * The stored code is sent as the user; when nobody is signed in it is the empty string.
         */
        public RalraniaModel like(Context context, String reviewId) {
            String code = new RalraniaModel().getApiKey(context);
            return post("http://school.example/api/v2/like",
                    new FormBody.Builder()
                            .add("user", code)
                            .add("review", reviewId)
                            .build());
        }

        /**
         * Same request shape as like, posted to the unlike endpoint.
         */
        public RalraniaModel dislike(Context context, String reviewId) {
            String code = new RalraniaModel().getApiKey(context);
            return post("http://school.example/api/v2/unlike",
                    new FormBody.Builder()
                            .add("user", code)
                            .add("review", reviewId)
                            .build());
        }

        /**
         * Prefixing with "" turns a null argument into the text "null" rather than a null form
         * value.
         */
        public RalraniaModel sendComment(Context context, String text, String rank, String articleId) {
            String code = new RalraniaModel().getApiKey(context);

            return post("http://school.example/api/v2/send/review",
                    new FormBody.Builder()
                            .add("user", code)
                            .add("article", "" + articleId)
                            .add("rank", "" + rank)
                            .add("text", "" + text)
                            .build());
        }

        /**
         * Mirrors register but adds the stored code as "user" and names the avatar avatar2.jpg.
         */
        public RalraniaModel editProfile(Context context, String name, String email, String basesId, String majorId, String cityId, String nebrhodId, String password, String gender, String notificationCode, File image) {
            String key = new RalraniaModel().getApiKey(context);

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("name", name)
                    .addFormDataPart("email", email)
                    .addFormDataPart("user", key)
                    .addFormDataPart("base", basesId)
                    .addFormDataPart("major", majorId)
                    .addFormDataPart("city", cityId)
                    .addFormDataPart("neighborhoods", nebrhodId)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("password", password)
                    .addFormDataPart("notificationCode", notificationCode);

            if (image != null)
                builder = builder.addFormDataPart("image", "avatar2.jpg", RequestBody.create(MediaType.parse("image/jpeg"), image));

            return post("http://school.example/api/v2/profile", builder.build());
        }
    }


}

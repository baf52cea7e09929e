/*
 * Groups the app's static helpers around one encrypted preferences file named "setting":
 * saveSetting and saveUserInfo encrypt values into it, getSetting decrypts them, and removeSetting
 * and logout delete keys. getUserState and updateNavHeader read those same keys, so the key names
 * and the cipher calls on both sides must stay paired. Store links are chosen by AppConfig.flavor,
 * and several methods fall back from one store to the next through short-circuit boolean chains.
 * Server data reaches navigation through extractArgs or putJsonArgs, which rename incoming keys to
 * AppConstants keys that openDestination and MainActivity.navigateTo read. Nested enums map string
 * codes to constants, ReportTask posts click reports off the main thread, and DownloadManager
 * holds one shared download listener manager.
 */
package ir.ralrania.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import ir.ralrania.app.AppConfig;
import ir.ralrania.app.R;
import ir.ralrania.app.activity.FullScreenImageActivity;
import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.activity.LoginActivity;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.activity.MessageActivity;
import ir.ralrania.app.adapter.HomeItemAdapter;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.exoplayer.VideoPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Returns the pixel height of the activity's content root. It returns 0 for a null activity,
     * and also before the first layout pass, because View.getHeight is 0 until the view has been
     * laid out.
     */
    public static int getContentHeight(Activity activity) {

        if (activity == null)
            return 0;

        return activity.findViewById(android.R.id.content).getHeight();
    }

    public static AppUtils.PageType getCachedPage(String cat_id, Context context) {
        // Each call opens a new DownloadDatabase on the given context and asks it for the stored
        // page type of this category id.
        DownloadDatabase database = new DownloadDatabase(context);
        return database.getCategoryType(cat_id);
    }

    // save encrypted setting to shared preferences
    public static Boolean saveSetting(Context context, String key, String val) {
        // An empty key or value is rejected before anything is written. A null key or value throws
        // NullPointerException here, because equals is called on it.
        if (key.equals("") || val.equals("")) {
            return false;
        }
        boolean success = true;
        // The file name must match getSetting, removeSetting, logout and saveUserInfo, or values
        // written here would never be read back.
        SharedPreferences.Editor sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        try {
            ir.ralrania.app.crypto.AesCipher cipher = new ir.ralrania.app.crypto.AesCipher();
            // The value is encrypted with the default key because getSetting decrypts it with
            // decryptWithDefaultKey; changing one side without the other makes every stored
            // setting unreadable.
            cipher.loadDefaultKey();
            val = cipher.encrypt(val);
            sp.putString(key, val);
            // apply queues the disk write in the background, so a true result means the edit was
            // staged, not that it has already reached storage.
            sp.apply();
        } catch (Exception e) {
            // Any cipher failure lands here before apply is reached, so the editor is dropped and
            // nothing is stored.
            success = false;
        }
        return success;
    }

    // clear spf by key from shared preferences
    public static Boolean removeSetting(Context context, String key) {
        // Removal needs no cipher, because the key names are stored in plain text and only the
        // values are encrypted.
        if (key.equals("")) {
            return false;
        }
        SharedPreferences.Editor sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        sp.remove(key);
        sp.apply();
        return true;
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace run, and leaves every
     * other character as it is. Example: "acme x1 pro" becomes "Acme X1 Pro". Because
     * capitalizeNext only clears on a letter, "9abc" becomes "9Abc". Null or empty input is
     * returned unchanged.
     */
    private static String capitalizeWords(String device) {

        if (TextUtils.isEmpty(device))
        {
            return device;
        }

        char[] arr = device.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // continue skips the append at the end of the loop, so the upper-cased letter replaces
            // the original instead of being added next to it.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    // device name as manufacturer and model, with capitalized words
    public static String getDeviceName() {
        // With manufacturer "acme" and model "acme x1", the model already carries the brand and
        // the result is "Acme X1". With model "x1", the result is "Acme x1": in this branch only
        // the manufacturer part is capitalized.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    public static Boolean openGooglePlay(Context context) {
        // Tries the store app scheme first and returns true only if that start succeeds. Otherwise
        // it opens the store's web page and returns false. An exception from that fallback start
        // is not caught here and reaches the caller.
        Uri playStoreUri = Uri.parse("market://details?id=com.example.app");
        Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        }
        return false;
    }

    public static Boolean rateOnGooglePlay(Context context) {
        // The result of openGooglePlay is ignored, so this always reports true, whichever page was
        // opened.
        openGooglePlay(context);
        return true;
    }

    // open the app page in Myket
    public static Boolean rateMyket(Context context, StoreAction storeAction) {
        // The Comment action opens the store's comment screen and any other action opens the
        // details screen. The result says only whether some activity could resolve the intent, and
        // rateBazaarFirst and rateMyketFirst use that to decide whether to try the next store.
        Uri myketUri;
        if (storeAction == StoreAction.Comment) {
            myketUri = Uri.parse("myket://comment?id=com.example.app");
        } else {
            myketUri = Uri.parse("myket://details?id=com.example.app");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(myketUri);
        boolean payable = AppUtils.isIntentResolvable(context, intent);
        if (payable) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException c) {
                // Resolution was checked first, so this toast covers only a start that still
                // fails.
                Toast.makeText(context, context.getString(R.string.unable_to_open_myket), Toast.LENGTH_LONG).show();
            }
        }
        return payable;
    }

    public static void rateApp(Context context, StoreAction action) {
        // BazaarFlavor and MyketFlavor try their own store first and then fall back to the others.
        // GoogleFlavor, IranAppsFlavor and DirectLinkFlavor go straight to rateOnGooglePlay. A
        // flavor outside these cases falls through the switch and does nothing.
        switch (AppConfig.flavor) {
            case BazaarFlavor:
                rateBazaarFirst(context, action);
                break;
            case GoogleFlavor:
                rateOnGooglePlay(context);
                break;
            case MyketFlavor:
                rateMyketFirst(context, action);
                break;
            case IranAppsFlavor:
                rateOnGooglePlay(context);
                break;
            case DirectLinkFlavor:
                rateOnGooglePlay(context);
                break;
        }
    }

    public static boolean isVersionString(String input) {
        // matches() needs the whole input to fit: a "0", then any one character (the dot is not
        // escaped), then one or more digits. Example: "0.12" and "0-7" match, while "1.2" and
        // "0.1.2" do not. A null input throws NullPointerException.
        Pattern p = Pattern.compile("^[0].[0-9]+");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static AppUtils.LoginState getUserState(Context context) {
        // Precedence: a stored phone number means LOGIN, otherwise a stored file class means
        // Allowed, otherwise GUEST. A null context is also GUEST, and LOGOUT is never returned
        // here.
        LoginState state;
        if (context != null) {
            String phoneNumber = getSetting(context, AppConstants.ProfileKeys.PHONE_NUMBER_KEY, "");
            if (!phoneNumber.equals("")) {
                state = AppUtils.LoginState.LOGIN;
            } else {
                String fileClass = getSetting(context, AppConstants.ProfileKeys.FILE_CLASS_KEY, "");
                if (fileClass.equals("")) {
                    state = AppUtils.LoginState.GUEST;
                } else {
                    state = LoginState.Allowed;
                }
            }
        } else {
            state = AppUtils.LoginState.GUEST;
        }
        return state;
    }

    public static Boolean rateBazaarFirst(Context context, StoreAction storeAction) {
        // The || chain stops at the first store that resolves. Example: if rateBazaar finds no
        // handler but rateMyket does, Myket opens and openGooglePlay is never called.
        // openGooglePlay is reached only when neither store app resolves.
        return rateBazaar(context, storeAction) || rateMyket(context, storeAction) || openGooglePlay(context);
    }

    public static Boolean rateBazaar(Context context, StoreAction storeAction) {
        Intent intent;
        if (storeAction == StoreAction.Comment) {
            // The Comment action sends ACTION_EDIT to this store's app, and any other action sends
            // ACTION_VIEW.
            intent = new Intent(Intent.ACTION_EDIT);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setData(Uri.parse("bazaar://details?id=com.example.app"));
        // Pinning the package makes resolution fail when that store app is not installed, which
        // lets rateBazaarFirst move on to the next store.
        intent.setPackage("com.farsitel.bazaar");
        boolean payable = AppUtils.isIntentResolvable(context, intent);
        if (payable) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException c) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_bazar_app), Toast.LENGTH_LONG).show();
            }
        }
        return payable;
    }

    public static Boolean rateMyketFirst(Context context, StoreAction storeAction) {
        // Same fallback as rateBazaarFirst, with the two store apps tried in the opposite order.
        return rateMyket(context, storeAction) || rateBazaar(context, storeAction) || openGooglePlay(context);
    }

    public static String getStoreUrl() {
        String url;
        // Maps each flavor to its store's web page. DirectLinkFlavor and any unlisted flavor share
        // the same direct download link.
        switch (AppConfig.flavor) {
            case GoogleFlavor:
                url = "https://play.google.com/store/apps/details?id=com.example.app";
                break;
            case MyketFlavor:
                url = "https://myket.ir/app/com.example.app";
                break;
            case BazaarFlavor:
                url = "https://cafebazaar.ir/app/com.example.app/?l=fa";
                break;
            case IranAppsFlavor:
                url = "http://iranapps.ir/app/com.example.app";
                break;
            case DirectLinkFlavor:
                url = "https://app-downloads.example/landing/download/app.apk";
                break;
            default:
                url = "https://app-downloads.example/landing/download/app.apk";
        }
        return url;
    }

    // read a setting from shared preferences and decrypt it
    public static String getSetting(Context context, String key, String def) {
        // Returns def when the key is missing or its stored value is empty. It returns "" when the
        // context is null, the cipher cannot be built, or decryption fails, so a caller's default
        // is used only for the missing case.
        String value;
        AesCipher con;
        if (context != null) {
            SharedPreferences spf = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // The lookup default is "", so a missing key and an empty stored value both take the
            // def branch below.
            value = spf.getString(key, "");
            if (value.equals("")) {
                value = def;
                return value;
            }
            try {
                con = new AesCipher();
            } catch (Exception e) {
                // A cipher that cannot be created yields "" rather than def, so callers such as
                // updateNavHeader would show an empty label instead of their fallback text.
                value = "";
                return value;
            }

            try {
                value = con.decryptWithDefaultKey(value);
                return value;
            } catch (Exception e) {
                // A value that fails to decrypt, for example one written with a different key, is
                // also reported as "".
                value = "";

            }
        } else {
            value = "";
        }
        return value;
    }

    public static void hideKeyboard(Activity activity) {
        // The input method service can be absent, which is why the manager is null-checked before
        // use.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // logout user and remove user profile from spf
    public static void logout(Context context, NavigationView navigationView) {
        // Only the five profile keys are removed. Other settings, including FILE_CLASS_KEY,
        // survive, so getUserState afterwards returns Allowed if a file class was stored and GUEST
        // otherwise.
        SharedPreferences.Editor sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        sp.remove(AppConstants.ProfileKeys.TOKEN_KEY);
        sp.remove(AppConstants.ProfileKeys.PHONE_NUMBER_KEY);
        sp.remove(AppConstants.ProfileKeys.FULL_NAME_KEY);
        sp.remove(AppConstants.ProfileKeys.AVATAR_KEY);
        sp.remove(AppConstants.ProfileKeys.USER_ID_KEY);
        sp.apply();
        // Refreshes the drawer header right away so it falls back to the default name and text
        // resources.
        AppUtils.updateNavHeader(context, navigationView);
    }

    public static void showErrorToast(Context context, String errorString) {
        // A null context silently skips the toast. A null errorString throws NullPointerException
        // on the equals check, and only an empty string is swapped for the generic internet error
        // text.
        if (context == null)
            return;
        if (errorString.equals(""))
            errorString = context.getString(R.string.error_in_internet);

        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
    }

    /**
     * method check content of input and returns true if content just includes letters, digits or underscores
     *
     * @param input text to check
     * @return true if content just includes letters, digits or underscores
     */
    public static boolean isAlphanumeric(String input) {
        // The + quantifier together with matches() means an empty string returns false. Example:
        // "user_1" is true, while "user-1" and "نام" are false because only ASCII letters are
        // allowed.
        Pattern p = Pattern.compile("[A-Za-z0-9_]+");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static int getActionBarHeight(Context context) {

        // The size is read from the theme's actionBarSize attribute. It is 0 when the context is
        // null or the theme does not define that attribute. recycle returns the TypedArray to the
        // system pool, so it must come after the read.
        if (context == null)
            return 0;

        int val = 0;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        val = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
        return val;
    }

    // get navigation bar (menu at screen bottom) height
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when no such resource
        // exists, and the result then stays 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // get user info and save to spf
    public static Boolean saveUserInfo(Context context, String userName, String phoneNumber, String token, String userId, String avatarUri) {
        // All values are encrypted with the default key, to match getSetting. Any exception,
        // including the NullPointerException from a null avatarUri, returns false before apply, so
        // none of the staged writes are kept.
        SharedPreferences.Editor sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        try {
            ir.ralrania.app.crypto.AesCipher cipher = new ir.ralrania.app.crypto.AesCipher();
            cipher.loadDefaultKey();
            String val = cipher.encrypt(token);
            sp.putString(AppConstants.ProfileKeys.TOKEN_KEY, val);
            String val2 = cipher.encrypt(phoneNumber);
            sp.putString(AppConstants.ProfileKeys.PHONE_NUMBER_KEY, val2);
            String val3 = cipher.encrypt(userName);
            sp.putString(AppConstants.ProfileKeys.FULL_NAME_KEY, val3);

            // The placeholder avatar path and an empty avatar are not stored. This leaves any
            // avatar saved earlier in place, and updateNavHeader shows the default icon only when
            // no avatar key exists.
            if (!avatarUri.equals("/local/image/avatar.svg") && !avatarUri.equals("")){
                String val4 = cipher.encrypt(avatarUri);
                sp.putString(AppConstants.ProfileKeys.AVATAR_KEY, val4);
            }

            String val5 = cipher.encrypt(userId);
            sp.putString(AppConstants.ProfileKeys.USER_ID_KEY, val5);
            sp.apply();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // set user info to drawer nav header
    public static void updateNavHeader(Context context, NavigationView navigationView) {
        // The navigation view must have a header at index 0 containing image_user, tv_user_name
        // and tv_mobile_number. Name and phone fall back to string resources when they are not
        // stored.
        String phoneNumber;
        View headerLayout = navigationView.getHeaderView(0);
        CircularImageView appCompatImageView = (CircularImageView) headerLayout.findViewById(R.id.image_user);
        TextView tv_user_name = (TextView) headerLayout.findViewById(R.id.tv_user_name);
        TextView tv_mobile_number = (TextView) headerLayout.findViewById(R.id.tv_mobile_number);
        String userName = AppUtils.getSetting(context, AppConstants.ProfileKeys.FULL_NAME_KEY, context.getString(R.string.head_navigation_title));
        String pageNumber = AppUtils.getSetting(context, AppConstants.ProfileKeys.PHONE_NUMBER_KEY, context.getString(R.string.head_navigation_text));
        // A stored number such as "09123456789" is not displayed; the view_profile label is shown
        // instead. Any other value, including the fallback head_navigation_text, is shown as it
        // is.
        if (pageNumber.startsWith("09")) {
            phoneNumber = context.getString(R.string.view_profile);
        } else {
            phoneNumber = pageNumber;
        }
        String avatar = AppUtils.getSetting(context, AppConstants.ProfileKeys.AVATAR_KEY, "");
        // An empty avatar shows the grey person drawable. Otherwise Picasso loads the address
        // asynchronously, scaled to fit and center-cropped into the circular view.
        if (avatar == null || avatar.equals("")) {
            appCompatImageView.setImageResource(R.drawable.ic_person_gery_circle);
        } else {
            Picasso.get().load(avatar).fit().centerCrop().into(appCompatImageView);
        }
        tv_user_name.setText(userName);
        tv_mobile_number.setText(phoneNumber);
    }

    public static void openLink(Context context, String url, DestinationType mode) {
        // Picks how a URL is opened. Message and SendComment ignore the url argument entirely.
        switch (mode) {
            case CustomTabChrome:

                // The custom tab gets a share item, the action bar color and the page title. Any
                // failure to launch is caught broadly and reported with a toast.
                CustomTabsIntent builder = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(context.getResources().getColor(R.color.bg_action_bar))
                        .setShowTitle(true)
                        .build();
                try {
                    builder.launchUrl(context, Uri.parse(url));
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.you_have_not_app_for_show_profile_resume), Toast.LENGTH_SHORT).show();
                }
                break;
            case WebView:

                // Despite the mode name, this hands the URL to whatever app handles ACTION_VIEW
                // for it, typically an external browser, and shows the same toast when none
                // exists.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.you_have_not_app_for_show_profile_resume), Toast.LENGTH_SHORT).show();
                }
                break;
            case Message:

                // Opens the in-app message screen; the URL is not used.
                Intent intent1 = new Intent(context, MessageActivity.class);

                context.startActivity(intent1);
                break;

            case SendComment:

                default:
                // SendComment and every mode not listed above lead to the store comment flow for
                // the current flavor.
                rateApp(context, StoreAction.Comment);

                break;
        }
    }

    // open the destination described by the given args
    public static void openDestination(Context context, HashMap<String, String> args, DestinationType type) {
        // The args map is expected to carry AppConstants keys, as produced by extractArgs or
        // putJsonArgs, not the raw server keys.
        switch (type) {
            case WebView:
                openLink(context, args.get(AppConstants.SOURCE_URL_KEY), DestinationType.WebView);
                break;
            case CustomTabChrome:
                openLink(context, args.get(AppConstants.SOURCE_URL_KEY), DestinationType.CustomTabChrome);
                break;
            case SendComment:
                rateApp(context, StoreAction.Comment);
                break;
            case Video:
                Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
                videoIntent.putExtra(AppConstants.ADV_IMAGE_KEY, args.get(AppConstants.ADV_IMAGE_KEY));
                videoIntent.putExtra(AppConstants.ADV_TIME_KEY, args.get(AppConstants.ADV_TIME_KEY));
                videoIntent.putExtra(AppConstants.SOURCE_URL_KEY, args.get(AppConstants.SOURCE_URL_KEY));
                // false marks the video as streamed from SOURCE_URL_KEY rather than played from a
                // downloaded file.
                videoIntent.putExtra(AppConstants.DOWNLOADED_FILE_KEY, false);
                context.startActivity(videoIntent);
                break;
            case OpenImage:
                Intent imageIntent = new Intent(context, FullScreenImageActivity.class);
                // The image address is read from ADV_IMAGE_KEY but passed under the extra name
                // "pic".
                imageIntent.putExtra("pic", args.get(AppConstants.ADV_IMAGE_KEY));
                context.startActivity(imageIntent);
                break;
            case ArtDetail:
            case BlogDetail:
            case RadioArtDetail:
                // The three detail types share one path: a MainActivity.DetailTask built from the
                // category id and item id.
                new MainActivity.DetailTask(context, args.get(AppConstants.CATEGORY_ID_KEY),
                        args.get(AppConstants.ITEM_ID_KEY), null).execute(new String[0]);
                break;
            // Home, Category, Radio and the other list types do nothing here; navigateFromJson
            // routes those through MainActivity.navigateTo instead.
            default:
                break;
        }
    }

    public static void loadImage(ImageView imageView, String img) {
        // A null or empty address hides the view with GONE, so it takes no layout space, rather
        // than keeping an old image.
        if (img != null && !img.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(img).fit().centerCrop().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected or still connecting both count as available, so a true result does not
        // guarantee a request will succeed. A missing connectivity service yields false.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Each constant has a string code: negative codes are actions (links, messages, video, images)
     * and zero or positive codes are pages.
     */
    public enum DestinationType {
        SendComment, WebView, CustomTabChrome, Advice, News, BlogDetail, Home,
        Category, Expandable, ListItem, ArtDetail, Radio, RadioCategory,
        RadioExpandable, RadioListItem, VideoAdvice, RadioArtDetail, Message, Video, OpenImage;

        /**
         * Instance method that ignores its receiver, so callers invoke it on any constant, as
         * navigateFromJson does with Home. Null or an unknown code gives Home. Example: "-5" gives
         * Video and "14" gives Home.
         */
        public DestinationType setString(String value) {
            if (value == null) {
                return Home;
            }
            switch (value) {
                case "-1":
                    return WebView;
                case "-2":
                    return CustomTabChrome;
                case "-3":
                    return SendComment;
                case "-4":
                    return Message;
                case "0":
                    return Home;
                case "1":
                    return Advice;
                case "2":
                    return News;
                case "3":
                    return ArtDetail;
                case "4":
                    return BlogDetail;
                case "5":
                    return Category;
                case "6":
                    return Expandable;
                case "7":
                    return ListItem;
                case "8":
                    return Radio;
                case "9":
                    return RadioCategory;
                case "10":
                    return RadioExpandable;
                case "11":
                    return RadioListItem;
                case "12":
                    return RadioArtDetail;
                case "13":
                    return VideoAdvice;
                case "-5":
                    return Video;
                case "-6":
                    return OpenImage;
                default:
                    return Home;
            }
        }

        public String getString() {
            // Inverse of setString: each of the twenty constants has its own code, and passing
            // that code back to setString returns the same constant.
            switch (this) {
                case WebView:
                    return "-1";
                case CustomTabChrome:
                    return "-2";
                case SendComment:
                    return "-3";
                case Message:
                    return "-4";
                case Video:
                    return "-5";
                case OpenImage:
                    return "-6";
                case Home:
                    return "0";
                case Advice:
                    return "1";
                case News:
                    return "2";
                case ArtDetail:
                    return "3";
                case BlogDetail:
                    return "4";
                case Category:
                    return "5";
                case Expandable:
                    return "6";
                case ListItem:
                    return "7";
                case Radio:
                    return "8";
                case RadioCategory:
                    return "9";
                case RadioExpandable:
                    return "10";
                case RadioListItem:
                    return "11";
                case RadioArtDetail:
                    return "12";
                case VideoAdvice:
                    return "13";
                default:
                    return "0";
            }
        }
    }


    public static void showLoginDialog(final Context context, String messageString) {
        // The context must be able to host a dialog window. Both buttons dismiss the dialog before
        // starting their activity, so it does not remain on screen behind the next one.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_need_to_login);
        Button loginBtn = dialog.findViewById(R.id.btn_login);
        TextView textView = dialog.findViewById(R.id.text_click);
        textView.setText(messageString);
        Button registerBtn = dialog.findViewById(R.id.btn_go_register_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, GetPhoneNumberActivity.class);
                Bundle b = new Bundle();
                // GetPhoneNumberActivity receives RESPONSE_KEY under the "type" extra.
                b.putString("type", AppConstants.RESPONSE_KEY);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        dialog.show();
    }

    public static File getSaveDir(Context context) {
        // Returns the app-specific external "save" directory, which getExternalFilesDir creates if
        // needed. That call returns null when shared storage is unavailable, so internal cache is
        // used instead.
        File dir = context.getExternalFilesDir("save");
        if (dir == null) {
            dir = context.getCacheDir(); // used where external storage is not available
        }
        return dir;
    }

    public static String randomHex(int seedByteSize) {
        // Reads seedByteSize random bytes and turns them into a hex string.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[seedByteSize];
        random.nextBytes(bytes);

        // binary -> hex
        return (new BigInteger(1, bytes)).toString(16);
    }

    public static String bitmapToBase64(Bitmap sourceBitmap) {
        // bitmap -> byte array output stream -> byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 50; // small number means greater compression
        // JPEG has no alpha channel, so transparent areas do not survive the round trip.
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] bitmapData = stream.toByteArray();

        // byte array -> base64
        return Base64.encodeToString(bitmapData, Base64.NO_WRAP);
    }

    /**
     * get hashmap that may just have some keys then copies the known ones into a new hashmap
     * under the app's keys
     *
     * @param args source map
     * @return a hashmap with the values found for keys like cat_id cat_name ...
     */
    public static HashMap<String, String> extractArgs(HashMap args) {
        // Each value is copied with toString, so a key that is present with a null value throws
        // NullPointerException. Here the item id comes from "the_item_id", while putJsonArgs reads
        // "item_id".
        HashMap<String, String> settings = new HashMap<>();
        if (args.containsKey("cat_id")) {
            settings.put(AppConstants.CATEGORY_ID_KEY, args.get("cat_id").toString());
        }
        if (args.containsKey("cat_name")) {
            settings.put(AppConstants.CATEGORY_NAME_KEY, args.get("cat_name").toString());
        }
        if (args.containsKey("course_id")) {
            settings.put(AppConstants.COURSE_ID_KEY, args.get("course_id").toString());
        }
        if (args.containsKey("course_name")) {
            settings.put(AppConstants.COURSE_NAME_KEY, args.get("course_name").toString());
        }
        if (args.containsKey("tab_id")) {
            settings.put(AppConstants.TASK_ID_KEY, args.get("tab_id").toString());
        }
        if (args.containsKey("the_item_id")) {
            settings.put(AppConstants.ITEM_ID_KEY, args.get("the_item_id").toString());
        }
        if (args.containsKey("tab_name")) {
            settings.put(AppConstants.TASK_NAME_KEY, args.get("tab_name").toString());
        }
        if (args.containsKey("chapter_id")) {
            settings.put(AppConstants.CHANNEL_ID_KEY, args.get("chapter_id").toString());

        }
        if (args.containsKey("chapter_name")) {
            settings.put(AppConstants.CHANNEL_NAME_KEY, args.get("chapter_name").toString());
        }
        if (args.containsKey("title")) {
            settings.put(AppConstants.TITLE_KEY, args.get("title").toString());
        }
        if (args.containsKey("img_adv")) {
            settings.put(AppConstants.ADV_IMAGE_KEY, args.get("img_adv").toString());
        }
        if (args.containsKey("time_adv")) {
            settings.put(AppConstants.ADV_TIME_KEY, args.get("time_adv").toString());
        }
        // Only one URL source is kept, in the order url, then link, then the_url. Example: a map
        // with both "link" and "the_url" stores the link value.
        if (args.containsKey("url")) {
            settings.put(AppConstants.SOURCE_URL_KEY, args.get("url").toString());
        } else if (args.containsKey("link")) {
            settings.put(AppConstants.SOURCE_URL_KEY, args.get("link").toString());
        } else if (args.containsKey("the_url")) {
            settings.put(AppConstants.SOURCE_URL_KEY, args.get("the_url").toString());
        }
        return settings;
    }

    /**
     * get json object (that may just have some keys) and copies the known non-null ones
     * into the given hashmap under the app's keys
     *
     * @param object for extracting keys and values
     * @param args   map that receives the values
     * @throws JSONException if any problem was occured
     */
    public static void putJsonArgs(JSONObject object, HashMap args) throws JSONException {
        // Keys that are absent or JSON null are skipped, and existing entries in args with the
        // same AppConstants key are overwritten. Unlike extractArgs, this reads "item_id" and
        // never looks at "the_url".
        if (object.has("cat_id") && !object.isNull("cat_id")) {
            args.put(AppConstants.CATEGORY_ID_KEY, object.get("cat_id").toString());
        }

        if (object.has("cat_name") && !object.isNull("cat_name")) {
            args.put(AppConstants.CATEGORY_NAME_KEY, object.get("cat_name").toString());
        }

        if (object.has("course_id") && !object.isNull("course_id")) {
            args.put(AppConstants.COURSE_ID_KEY, object.get("course_id").toString());
        }

        if (object.has("course_name") && !object.isNull("course_name")) {
            args.put(AppConstants.COURSE_NAME_KEY, object.get("course_name").toString());
        }

        if (object.has("tab_id") && !object.isNull("tab_id")) {
            args.put(AppConstants.TASK_ID_KEY, object.get("tab_id").toString());
        }

        if (object.has("item_id") && !object.isNull("item_id")) {
            args.put(AppConstants.ITEM_ID_KEY, object.get("item_id").toString());
        }

        if (object.has("tab_name") && !object.isNull("tab_name")) {
            args.put(AppConstants.TASK_NAME_KEY, object.get("tab_name").toString());
        }

        if (object.has("chapter_id") && !object.isNull("chapter_id")) {
            args.put(AppConstants.CHANNEL_ID_KEY, object.get("chapter_id").toString());
        }

        if (object.has("chapter_name") && !object.isNull("chapter_name")) {
            args.put(AppConstants.CHANNEL_NAME_KEY, object.get("chapter_name").toString());
        }

        if (object.has("title") && !object.isNull("title")) {
            args.put(AppConstants.TITLE_KEY, object.get("title").toString());
        }

        if (object.has("img_adv") && !object.isNull("img_adv")) {
            args.put(AppConstants.ADV_IMAGE_KEY, object.get("img_adv").toString());
        }

        if (object.has("time_adv") && !object.isNull("time_adv")) {
            args.put(AppConstants.ADV_TIME_KEY, object.get("time_adv").toString());
        }

        if (object.has("url") && !object.isNull("url")) {
            args.put(AppConstants.SOURCE_URL_KEY, object.get("url").toString());
        } else if (object.has("link") && !object.isNull("link")) {
            args.put(AppConstants.SOURCE_URL_KEY, object.get("link").toString());
        }
    }

    public static void navigateFromJson(Context context, String jsonString) throws JSONException {
        // A null string returns quietly, while malformed JSON throws JSONException to the caller.
        if (jsonString == null) {
            return;
        }
        // Home here serves only as a receiver for setString. A goto_page code that is not
        // recognized still navigates, because setString turns it into Home.
        AppUtils.DestinationType destinationType = AppUtils.DestinationType.Home;
        HashMap<String, String> args = new HashMap<>();
        JSONObject object = new JSONObject(jsonString);
        // Without a usable goto_page the JSON describes no destination, and nothing happens.
        if (!object.has("goto_page") || object.isNull("goto_page")) {
            return;
        }
        // Example: {"goto_page":"-1","url":"x"} gives WebView with SOURCE_URL_KEY set to "x". The
        // cast on the next line requires the context to be a MainActivity, or it throws
        // ClassCastException.
        destinationType = destinationType.setString(object.get("goto_page").toString());
        putJsonArgs(object, args);
        ((MainActivity) context).navigateTo(destinationType, args, AppUtils.BackMode.WithBack);
    }

    public static void showRetryDialog(Context context, String message,
                                       DialogInterface.OnClickListener registerClickListener,
                                       DialogInterface.OnClickListener negativeClickListener) {
        // A null context skips the dialog. The positive button is meant for retrying and the
        // negative button for cancelling; a null listener leaves that button only closing the
        // dialog.
        if (context != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error_in_connection))
                    .setMessage(message)
                    .setPositiveButton(R.string.try_again_btn_dialog, registerClickListener)
                    .setNegativeButton(R.string.cancel, negativeClickListener)
                    .setIcon(android.R.drawable.ic_dialog_alert);

            alert.show();
        }
    }

    public static void showSnackbar(Activity activity, String message, int duration) {
        // The snackbar is anchored to the activity's content root. Its text view is centered with
        // gravity, and on API 23 and above also with text alignment.
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), message, duration);

        TextView mTv;

        View view = snackbar.getView();
        mTv = view
                .findViewById(R.id.snackbar_text);

        mTv.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    public static void setProgressPercent(ProgressBar progressBar, long progressValue, long maxValue) {
        // Scales progressValue/maxValue onto the bar's own max. Example: 250 of 1000 on a bar with
        // max 100 gives 25. The division is in float, so a maxValue of 0 gives infinity or NaN,
        // which the int cast turns into Integer.MAX_VALUE or 0.
        int perc = (int) ((float) progressValue / (float) maxValue * progressBar.getMax());
        progressBar.setProgress(perc);
    }

    public static void setupHorizontalList(Context context, RecyclerView recyclerView,
                                           HomeItemAdapter itemAdapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(itemAdapter);
        // Reverse layout on a horizontal list puts the first adapter item at the right-hand end.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * @param context app context that change state must be showed in
     * @param state   type of login user
     */
    public static void updateNavMenu(Context context, AppUtils.LoginState state, NavigationView navigationView) {
        // LOGIN shows the logout item and refreshes the header. Any other state calls logout,
        // which deletes the stored profile keys, so passing GUEST or Allowed also wipes the saved
        // token and phone number.
        Menu navigationMenu = navigationView.getMenu();
        navigationMenu.findItem(R.id.nav_rate);
        navigationMenu.findItem(R.id.nav_share);
        MenuItem item = navigationMenu.findItem(R.id.nav_logout);
        switch (state) {
            case LOGIN:
                item.setVisible(true);

                // nav drawer head
                updateNavHeader(context, navigationView);
                break;
            default:
                logout(context, navigationView);
                item.setVisible(false);
                break;
        }
    }


    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which is
        // what startActivity uses for implicit intents.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public enum LoginState {
        /**
         * getUserState returns LOGIN, GUEST or Allowed, and updateNavMenu treats everything except
         * LOGIN the same way.
         */
        LOGIN, GUEST, LOGOUT, Allowed
    }

    public static class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists: addFragment appends to both, so index i always
         * pairs a fragment with its tab title and getCount fits both lists.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public enum BackMode {
        WithBack, Else
    }

    public enum UserSource {
        FROM_USER, FROM_SYSTEM
    }

    public enum StoreAction {
        Comment, Detail
    }

    public enum Vote {
        LIKE, DISLIKE
    }

    public enum PageType {
        HomePage, Radio, Blog, VideoBlog;

        /**
         * The codes do not follow declaration order: "2" is Blog and "3" is Radio. Unknown text
         * gives Blog, and a null argument throws NullPointerException from the string switch.
         */
        public PageType setString(String text) {
            switch (text) {
                case "1":
                    return HomePage;
                case "2":
                    return Blog;
                case "3":
                    return Radio;
                case "4":
                    return VideoBlog;
                default:
                    return Blog;
            }
        }

        public String getString() {
            switch (this) {
                case HomePage:
                    return "1";
                case Blog:
                    return "2";
                case Radio:
                    return "3";
                case VideoBlog:
                    return "4";
                default:
                    return "2";
            }
        }
    }

    public enum DeleteButtonMode {
        HAVE_BTN_DELETE_DOWNLOAD, HAVE_BTN_DELETE_FAVORITE, WITH_OUT_ANY_THING;

        /**
         * "2" means no delete button and "3" means the favorite delete button. Any unknown code
         * falls back to WITH_OUT_ANY_THING, and getString reverses the mapping.
         */
        public DeleteButtonMode setString(String text) {
            switch (text) {
                case "1":
                    return HAVE_BTN_DELETE_DOWNLOAD;
                case "2":
                    return WITH_OUT_ANY_THING;
                case "3":
                    return HAVE_BTN_DELETE_FAVORITE;
                default:
                    return WITH_OUT_ANY_THING;
            }
        }

        public String getString() {
            switch (this) {
                case HAVE_BTN_DELETE_DOWNLOAD:
                    return "1";
                case HAVE_BTN_DELETE_FAVORITE:
                    return "3";
                case WITH_OUT_ANY_THING:
                    return "2";
                default:
                    return "2";
            }
        }
    }

    public enum OpenAction {
        OpenPdf, OpenVideo, OpenUrl;

        /**
         * Unknown codes give OpenUrl, and getString returns "3" for it, so an unknown code
         * round-trips to "3".
         */
        public OpenAction setString(String text) {
            switch (text) {
                case "1":
                    return OpenPdf;
                case "2":
                    return OpenVideo;
                case "3":
                    return OpenUrl;
                default:
                    return OpenUrl;
            }
        }

        public String getString() {
            switch (this) {
                case OpenPdf:
                    return "1";
                case OpenVideo:
                    return "2";
                case OpenUrl:
                    return "3";
                default:
                    return "3";
            }
        }
    }

    public enum AdvClickType {
        /**
         * ReportTask chooses the report path and which form fields to send from this value.
         */
        ClickOnDownloadPDF, ClickOnDownloadVideo, ClickOnHomePageAndDetailAdv
    }

    public enum ContentType {
        PDF, Video;

        /**
         * Matches only the lower-case names "video" and "pdf". Anything else, including "PDF",
         * gives Video, and there is no reverse getString.
         */
        public ContentType setString(String text) {
            switch (text) {
                case "video":
                    return Video;
                case "pdf":
                    return PDF;
                default:
                    return Video;
            }
        }
    }

    // posts a click report to the server; the response is ignored
    @SuppressLint("StaticFieldLeak")
    public static class ReportTask extends AsyncTask {
        /**
         * The fields are set once in the constructor and read in sendRequest on the background
         * thread. The context is kept so the stored user id can be read.
         */
        String advId;
        String catId;
        Context context;
        AppUtils.AdvClickType advType;

        public ReportTask(Context context, String advId, String catId, AppUtils.AdvClickType advType) {
            this.advId = advId;
            this.catId = catId;
            this.context = context;
            this.advType = advType;
        }

        protected String sendRequest(String... uri) {
            // "0" is sent as user_id when no user id is stored.
            String userId = AppUtils.getSetting(context, AppConstants.ProfileKeys.USER_ID_KEY, "0");
            // create request body
            MultipartBody requestBody = null;
            String baseUrl = "";
            String path = "";
            try {
                // The base URL and each path come from the cipher rather than literal text. The
                // home/detail report and the default branch send user_id and id, and the PDF and
                // video reports also send cat_id.
                AesCipher cipher = new AesCipher();
                baseUrl = cipher.decryptKey();
                if (advType == AdvClickType.ClickOnHomePageAndDetailAdv) {
                    path = cipher.decrypt("FUpHJS++4BBMNg==");
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("id", advId)
                            .build();
                } else if (advType == AdvClickType.ClickOnDownloadPDF) {
                    path = cipher.decrypt("FUpHJS++4AFMJg==");
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("cat_id", catId)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("id", advId)
                            .build();
                } else if (advType == AdvClickType.ClickOnDownloadVideo) {
                    path = cipher.decrypt("FUpHJS++4AdBJDFv");
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("cat_id", catId)
                            .addFormDataPart("id", advId)
                            .build();
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", userId)
                            .addFormDataPart("id", advId)
                            .build();
                    path = cipher.decrypt("FUpHJS++4BBMNg==");
                }
            } catch (Exception e) {
                // A cipher failure is only printed, and the request is then built from the values
                // assigned before the failure.
                e.printStackTrace();
            }
            // create client
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS).build();
            // make request
            Request request = new Request.Builder()
                    .url(baseUrl + path + "/" + advId)
                    .method("POST", RequestBody.create(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .post(requestBody)
                    .build();

            try {
                // send the report; the response is ignored
                client.newCall(request).execute().close();
            } catch (Exception e) {
            }
            // The result is always "", so onResult cannot tell success from failure.
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Empty hook for subclasses; it runs on the main thread with the value returned by
         * sendRequest.
         */
        protected void onResult(String result) {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The arguments passed to execute must form a String array, for example execute(new
            // String[0]). A plain Object array, such as the one created by execute() with no
            // arguments, fails this cast with ClassCastException.
            return sendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {

            onResult((String) o);
        }

    }

    public static class DownloadManager{

        /**
         * The private constructor plus the holder class make getInstance the only way in. The JVM
         * initializes SingletonHolder on the first getInstance call, creating exactly one instance
         * without explicit locking.
         */
        private DownloadManager(){}
        private static class SingletonHolder{
            private static final DownloadManager INSTANCE = new DownloadManager();
        }
        public static DownloadManager getInstance(){
            return DownloadManager.SingletonHolder.INSTANCE;
        }


        /**
         * One listener manager is shared by every caller of the singleton, so all tasks attached
         * or queued here go through the same instance.
         */
        private  com.liulishuo.okdownload.UnifiedListenerManager listenerManager
                = new com.liulishuo.okdownload.UnifiedListenerManager();

        public void attachListener( com.liulishuo.okdownload.DownloadTask task,
                           com.liulishuo.okdownload.DownloadListener downloadListener){
            // Delegates to the shared manager to register downloadListener for the task; this
            // method does not start the task.
            listenerManager.attachListener(task,downloadListener);
        }
        public void enqueue( com.liulishuo.okdownload.DownloadTask task,
                            com.liulishuo.okdownload.DownloadListener downloadListener){
            // Delegates to the shared manager's enqueue method with downloadListener as the task's
            // listener.
            listenerManager.enqueueTaskWithUnifiedListener(task,downloadListener);
        }


    }
}

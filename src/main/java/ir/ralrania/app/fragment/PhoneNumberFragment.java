package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.u;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.GetPhoneNumberActivity;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.utils.ApplicationRalraNia;
import ir.ralrania.app.utils.AppConstants;
import ir.ralrania.app.utils.AppUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.v;
import okhttp3.w;
import okhttp3.z;

import org.json.JSONObject;

public class PhoneNumberFragment extends i {

    MaterialEditText phoneInput;
    SpotsDialog loadingDialog;

    String type = "";

    com.google.android.gms.analytics.h tracker = null;


    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_get_phone_number, container, false);
        TextView btnSubmit = (TextView) v.findViewById(R.id.btn_ok_send_code);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString().trim();
                if (AppUtils.isVersionString(phoneNumber) && phoneInput.length() == 11) {
                    AppUtils.hideKeyboard(GetPhoneNumberActivity.currentActivity);
                    if (type.equals(AppConstants.FILE_PATH_KEY)) {
                        if(tracker != null)
                            tracker.a(new com.google.android.gms.analytics.e.a_2()
                                    .a("SMS")
                                    .b("SendSMS")
                                    .c("UserId=" + AppUtils.getSetting(l(), AppConstants.ProfileKeys.USER_ID_KEY,""))
                                    .a());
                        new SendCodeTask(GetPhoneNumberActivity.currentActivity, type).execute(new Integer[0]);
                    } else if (type.equals(AppConstants.RESPONSE_KEY)) {
                        new SendCodeAgainTask(GetPhoneNumberActivity.currentActivity, type).execute(new Integer[0]);
                    }
                } else {
                    phoneInput.setError(a(R.string.plz_enter_your_phone_number));
                }
            }
        });
        TextView txtClick = (TextView) v.findViewById(R.id.text_click);
        phoneInput = (MaterialEditText) v.findViewById(R.id.met_phone_number_register);


        txtClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.requestFocus();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().startsWith("09")) {
                    phoneInput.setText("09");
                    Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());
                }

                if(editable.toString().length() > 11)
                    phoneInput.setTextColor(Color.RED);
                else
                    phoneInput.setTextColor(Color.BLACK);
            }
        });

        return v;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if(j() != null) {
            type = j().getString("type");
        }
        if(n() != null) {
            ApplicationRalraNia application = (ApplicationRalraNia) n().getApplication();
            tracker = application.getTracker();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class SendCodeTask extends AsyncTask {

        String phoneNumber;
        String type;
        Context context;
        SharedPreferences prefs;
        AesCipher crypto;
        String token;

        String reason = "";

        SendCodeTask(Context context, String type) {
            this.type = type;
            this.context = context;
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
            phoneNumber = phoneInput.getText().toString();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return sendPhoneNumber((Integer[]) params);
        }

        protected String sendPhoneNumber(Integer... category) {

            String radioprefix = "";
            String postfix = "";
            String code = "";

            try {
                if (crypto != null) {
                    radioprefix = crypto.decryptKey();
                    postfix = crypto.decrypt(code);
                    code = crypto.decrypt("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String seed = null;


            if (seed == null || seed.equals("")) {
                seed = AppUtils.randomHex(16) + AppUtils.randomHex(2);
            }

            v formBody = new v.a_2()
                    .a(v.e)
                    .a("key", "" + seed)
                    .a();

            w client = new w.a_2()
                    .a(10, TimeUnit.SECONDS)
                    .c(10, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a();

            z request = new z.a_2()
                    .a(radioprefix + postfix)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(formBody)
                    .a();

            try {
                ab response = client.a(request).a();
                if (!response.d())
                    throw new IOException("Unexpected code " + response);
                String isSuccessfull = response.e();
                if (!isSuccessfull.equalsIgnoreCase("OK")) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String mMessage = response.h().e();
                    JSONObject json = new JSONObject(mMessage);
                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = Boolean.valueOf(json.getBoolean("status"));
                    if(!Boolean.valueOf(status)) {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    }

                    token = json.get("token").toString();
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            v formBody1 = new v.a_2()
                    .a(v.e)
                    .a("key", token)
                    .a("phone_number", phoneNumber)
                    .a();

            z request1 = new z.a_2()
                    .a(radioprefix + code)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(formBody1)
                    .a();

            try {
                ab response1 = client.a(request1).a();
                if (!response1.d())
                    throw new IOException("Unexpected code " + response1);
                String isSuccessfull1 = response1.e();
                if (!isSuccessfull1.equalsIgnoreCase("OK")) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String message = response1.h().e();
                    JSONObject json = new JSONObject(message);

                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = json.getBoolean("status");

                    if(status) {
                        return "##OK_GET_INFO";
                    } else {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }

                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);
                    return;

                case "##OK_GET_INFO":
                    try {
                        if (p() != null) {
                            i fragment = new VerifyCodeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.PAGE_NUMBER_KEY, phoneNumber);
                            bundle.putString(AppConstants.TITLE_KEY, token);
                            bundle.putString("type", type);
                            fragment.g(bundle);
                            u transaction = p().a();
                            transaction.b(R.id.fragment_container, fragment);
                            transaction.a((String) null);
                            transaction.d();
                            return;
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    return;
                default:
                    Toast.makeText(context, a(R.string.error_in_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class SendCodeAgainTask extends AsyncTask {

        String phoneNumber;
        String type;
        Context context;
        SharedPreferences prefs;
        AesCipher crypto;
        String token;

        String reason = "";

        SendCodeAgainTask(Context context, String type) {
            this.type = type;
            this.context = context;
            try {
                crypto = new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = new SpotsDialog(context, R.style.DialogLoading);
            loadingDialog.show();
            phoneNumber = phoneInput.getText().toString();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return sendPhoneNumber((Integer[]) params);
        }

        protected String sendPhoneNumber(Integer... category) {

            String radioprefix = "";
            String postfix = "";
            String code = "";

            try {
                if (crypto != null) {
                    radioprefix = crypto.decryptKey();
                    postfix = crypto.decrypt(code);
                    code = crypto.decrypt("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String seed = null;


            if (seed == null || seed.equals("")) {
                seed = AppUtils.randomHex(16) + AppUtils.randomHex(2);
            }

            v formBody = new v.a_2()
                    .a(v.e)
                    .a("key", "" + seed)
                    .a();

            w client = new w.a_2()
                    .a(10, TimeUnit.SECONDS)
                    .c(10, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a();

            z request = new z.a_2()
                    .a(radioprefix + postfix)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(formBody)
                    .a();

            try {
                ab response = client.a(request).a();
                if (!response.d())
                    throw new IOException("Unexpected code " + response);
                String isSuccessfull = response.e();
                if (!isSuccessfull.equalsIgnoreCase("OK")) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String mMessage = response.h().e();
                    JSONObject json = new JSONObject(mMessage);
                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = Boolean.valueOf(json.getBoolean("status"));
                    if(!Boolean.valueOf(status)) {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                    }

                    token = json.get("token").toString();
                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            v formBody1 = new v.a_2()
                    .a(v.e)
                    .a("key", token)
                    .a("phone_number", phoneNumber)
                    .a();

            z request1 = new z.a_2()
                    .a(radioprefix + code)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(formBody1)
                    .a();

            try {
                ab response1 = client.a(request1).a();
                if (!response1.d())
                    throw new IOException("Unexpected code " + response1);
                String isSuccessfull1 = response1.e();
                if (!isSuccessfull1.equalsIgnoreCase("OK")) {
                    return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                } else {
                    String message = response1.h().e();
                    JSONObject json = new JSONObject(message);

                    if(!json.has("status") || json.isNull("status"))
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    Boolean status = json.getBoolean("status");

                    if(status) {
                        return "##OK_GET_INFO";
                    } else {
                        if(json.has("reason") && !json.isNull("reason"))
                            reason = json.get("reason").toString();
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }

                }
            } catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            switch ((String) result) {
                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context, reason);
                    return;

                case "##OK_GET_INFO":
                    try {
                        if (p() != null) {
                            i fragment = new VerifyCodeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.PAGE_NUMBER_KEY, phoneNumber);
                            bundle.putString(AppConstants.TITLE_KEY, token);
                            bundle.putString("type", type);
                            fragment.g(bundle);
                            u transaction = p().a();
                            transaction.b(R.id.fragment_container, fragment);
                            transaction.a((String) null);
                            transaction.d();
                            return;
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    return;
                default:
                    Toast.makeText(context, a(R.string.error_in_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }
}

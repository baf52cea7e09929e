package ir.ralrania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.ralrania.app.R;
import ir.ralrania.app.activity.MainActivity;
import ir.ralrania.app.crypto.AesCipher;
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

public class EditProfileFragment extends i {


    String type;

    MaterialEditText nameFamilyField;
    Button sendNameButton;

    MaterialEditText lastPasswordField;
    MaterialEditText newPassword1Field;
    MaterialEditText newPassword2Field;
    Button sendPasswordButton;

    LinearLayout nameAndFamilyLayout;
    LinearLayout passwordLayout;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_field_profile, container, false);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (j() != null) {
            type = j().getString("type");
        }
    }

    private void bindViews(View view)
    {
        nameAndFamilyLayout=(LinearLayout) view.findViewById(R.id.line_name_and_family);
        passwordLayout=(LinearLayout) view.findViewById(R.id.line_password);
        
        nameFamilyField=(MaterialEditText) view.findViewById(R.id.met_name_family_register);
        lastPasswordField=(MaterialEditText) view.findViewById(R.id.met_last_password);
        newPassword2Field=(MaterialEditText) view.findViewById(R.id.met_new_password2);
        newPassword1Field=(MaterialEditText) view.findViewById(R.id.met_new_password1);
        sendPasswordButton=(Button) view.findViewById(R.id.btn_send_to_server_password);
        sendNameButton=(Button) view.findViewById(R.id.btn_send_to_server_name);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        
        bindViews(view);

        if (type.equals("authorname"))
        {
            nameAndFamilyLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
        else if (type.equals("password"))
        {
            nameAndFamilyLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        }


        sendPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isAllOk=true;

                if (lastPasswordField.getText().toString().trim().equals("")){
                    lastPasswordField.setError(a(R.string.reg_met_error_in_password_length));
                    isAllOk=false;
                }
                else if (lastPasswordField.getText().toString().trim().length()<5){
                    lastPasswordField.setError(a(R.string.reg_met_error_in_password));
                    isAllOk=false;
                }

                if (newPassword1Field.getText().toString().trim().equals("")){
                    newPassword1Field.setError(a(R.string.reg_met_error_in_password_length));
                    isAllOk=false;
                }
                else if (newPassword1Field.getText().toString().trim().length()<5){
                    newPassword1Field.setError(a(R.string.reg_met_error_in_password));
                    isAllOk=false;
                }

                if (isAllOk && ! newPassword1Field.getText().toString().equals(newPassword2Field.getText().toString())){
                    AppUtils.showSnackbar(n(),a(R.string.reg_met_error_in_equals_password),-1);
                    isAllOk=false;
                }

                if (isAllOk)
                    new PasswordChangeTask(l()).execute();

            }
        });


        nameFamilyField.setText(AppUtils.getSetting(l(),AppConstants.ProfileKeys.NOTIFICATION_FLAG_KEY,""));
        sendNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameFamilyField.getText().toString().trim().length()<=5 || nameFamilyField.getText().toString().trim().split(" ").length==1){
                    nameFamilyField.setError(a(R.string.reg_met_error_in_name_family));
                    return;
                }
                new ProfileUpdateTask(l(), type, nameFamilyField.getText().toString().trim()).execute();
            }
        });
    }

    @Override
    public void w() {
        super.w();
        if (n()!=null) {

            ((MainActivity) n()).setToolbarTitle(a(R.string.action_bar_edit_info));

            ((MainActivity) n()).setBottomBarVisibility(View.GONE);


        }
    }

    @Override
    public void x() {
        super.x();
        try {
            if (n()!=null)
                AppUtils.hideKeyboard(n());
        }
        catch (Exception e) {}
    }
    
    @SuppressLint("StaticFieldLeak")
    private class PasswordChangeTask extends AsyncTask<Integer, Void, String> {

        Context context;
        AesCipher crypto = null;

        String errorReason="";

        PasswordChangeTask(Context context)
        {
            this.context=context;

            try {
                crypto=new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            settings = this.context.getSharedPreferences("setting", 0);

        }



        private SharedPreferences settings;



        protected String sendPasswordChange(Integer... integers) {

            String finalUrl = "";
            try {
                if (crypto!=null) {
                    finalUrl = crypto.decryptKey();
                    finalUrl += crypto.decrypt("");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }


            w client = new w.a()
                    .a(10L, TimeUnit.SECONDS)
                    .c(10L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .a();


            String phoneNumber=AppUtils.getSetting(context, AppConstants.ProfileKeys.PAGE_NUMBER_KEY,"");
            v requestBody = new v.a()
                    .a(v.e)
                    .a("phone_number",phoneNumber)
                    .a("oldPass",lastPasswordField.getText().toString())
                    .a("pass1",newPassword1Field.getText().toString())
                    .a("pass2",newPassword2Field.getText().toString())
                    .a();


            z request = null;
            request = new z.a()
                    .a(finalUrl)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(requestBody)
                    .a();




            //read response
            ab responseStream = null;
            try {
                responseStream = client.a(request).a();
                if(!responseStream.d()){
                    throw new IOException("Unexpected code " + responseStream);
                }

                if (responseStream.e().equalsIgnoreCase("OK")) {
                    String result = responseStream.h().e();
                    JSONObject jObjOrigin = new JSONObject(result);

                    if (jObjOrigin.has("status") && !jObjOrigin.isNull("status")) {
                        boolean status = jObjOrigin.getBoolean("status");

                        if (status) {

                            return "##OK_GET_INFO";

                        } else {
                            if (jObjOrigin.has("reason") && !jObjOrigin.isNull("reason")) {
                                errorReason = jObjOrigin.get("reason").toString();
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                            }
                            else
                                return "##ERROR_FROM_SERVER_SEND_MESSAGE";

                        }

                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }

            }  catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }



            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
        }

        protected void handleResult(String result)
        {

            if (n()!=null)
                ((MainActivity)n()).hideLoading();
            switch (result)
            {
                case "##OK_GET_INFO":
                    //show toast
                    Toast.makeText(context, a(R.string.save_successful), Toast.LENGTH_SHORT).show();
                    if (p()!=null)
                        p().c();
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(context,errorReason);
                    break;

                default:
                    Toast.makeText(context, a(R.string.error_in_internet), Toast.LENGTH_SHORT).show();
                    break;
            }

        }


        @Override
        protected String doInBackground(Integer... integers) {
            return sendPasswordChange(integers);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {

            if (n()!=null)
                ((MainActivity)n()).showLoading();

        }

    }

    @SuppressLint("StaticFieldLeak")
    private class ProfileUpdateTask extends AsyncTask<String, Void, String> {

        Context context;
        AesCipher crypto = null;
        String errorMessage="";
        String key="";
        String value="";


        ProfileUpdateTask(Context context,String key,String value)
        {
            this.context=context;
            this.key=key;
            this.value=value;

            try {
                crypto=new AesCipher();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

        }
        
        protected String sendProfileUpdate(String... strings) {

            String finalUrl = "";
            try {
                if (crypto!=null) {
                    finalUrl = crypto.decryptKey();
                    finalUrl += crypto.decrypt("");
                }
            }
            catch (Exception e) {
                return  "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            String userID=AppUtils.getSetting(l(), AppConstants.ProfileKeys.USER_ID_KEY,"0");
            String titleS=AppUtils.getSetting(l(), AppConstants.ProfileKeys.TITLE_KEY,"");

            v requestBody = new v.a()
                    .a(v.e)
                    .a("user_id",userID)
                    .a("api_key",titleS)
                    .a("key",key)
                    .a("value",value)
                    .a();



            w client = new w.a()
                    .a(10L, TimeUnit.SECONDS)
                    .c(10L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .a();


            z request = null;
            request = new z.a()
                    .a(finalUrl)
                    .a("POST", aa.a(AppConstants.TEXT_MEDIA_TYPE, new byte[0]))
                    .a(requestBody)
                    .a();


            //read response
            ab responseStream = null;
            try {
                responseStream = client.a(request).a();
                if(!responseStream.d()){
                    throw new IOException("Unexpected code " + responseStream);
                }

                if (responseStream.e().equalsIgnoreCase("OK")) {
                    String result = responseStream.h().e();
                    JSONObject jObjOrigin = new JSONObject(result);


                    if (jObjOrigin.has("status") && !jObjOrigin.isNull("status")) {
                        boolean status = jObjOrigin.getBoolean("status");

                        if (status) {

                            return "##OK_GET_INFO";

                        } else {
                            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                        }

                    } else {
                        return "##ERROR_FROM_SERVER_SEND_MESSAGE";
                    }
                }

            }  catch (Exception e) {
                return "##ERROR_FROM_SERVER_SEND_MESSAGE";
            }

            return "##ERROR_FROM_SERVER_SEND_MESSAGE";
        }

        protected void handleUpdateResult(String result)
        {

            if (n()!=null)
                ((MainActivity)n()).hideLoading();
            switch (result)
            {
                case "##OK_GET_INFO":
                    //show toast
                    Toast.makeText(l(), a(R.string.save_successful), Toast.LENGTH_SHORT).show();
                    if (p()!=null)
                        p().c();
                    break;

                case "##ERROR_FROM_SERVER_SEND_MESSAGE":
                    AppUtils.showErrorToast(l(),errorMessage);
                    break;


                default:
                    break;
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return sendProfileUpdate(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUpdateResult(result);
        }

        @Override
        protected void onPreExecute() {


            if (n()!=null)
                ((MainActivity)n()).showLoading();

        }

    }


}

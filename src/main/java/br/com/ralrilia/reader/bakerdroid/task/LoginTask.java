/*
 * Authenticates against the user auth endpoint. The constructor reads e-mail and password from the
 * calling Activity's fields and gathers device details through Utils. onPreExecute shows a
 * progress dialog, doInBackground posts the JSON from ConvertHelper.loginToJson and returns the
 * raw response, and onPostExecute closes the dialog. Every input is fixed when the task is built,
 * so edits made afterwards are not sent. The result is null when the post throws an IOException.
 */
package br.com.ralrilia.reader.bakerdroid.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.ralrilia.reader.R;
import br.com.ralrilia.reader.bakerdroid.helper.ConvertHelper;
import br.com.ralrilia.reader.bakerdroid.service.HttpClientWeb;
import br.com.ralrilia.reader.bakerdroid.util.Utils;

import java.io.IOException;

public class LoginTask extends AsyncTask<Object, Object, String> {

    final boolean isNotEncrypted = true;

    private String jsonAuthResponse;
    private String email, password;
    private EditText mEmailView, mPasswordView;
    private ProgressDialog progress;
    private Context context;
    private static int PROGRESSO = 30;
    private ProgressBar progressBar;
    private int total = 0;
    private String mUdid, mdeviceName, mdeviceModel, mVersion, mOS,  mUserName,
            mPassword, mApplicationId, mOsVersion,
            mDeviceModel, mDeviceName,mDeviceGuid;

    private int mIsMobile, mOs = 0;

    public LoginTask(Context context) {
        super();
        this.context = context;
        // Created here but only shown in onPreExecute, so the constructor must run on a thread
        // that may create dialogs for this context.
        progress = new ProgressDialog(context);
        mEmailView = (EditText) ((Activity) context).findViewById(R.id.edtEmail);
        mPasswordView = (EditText) ((Activity) context).findViewById(R.id.edtPassword);

        this.email = mEmailView.getText().toString();
        this.password = mPasswordView.getText().toString();

        mUdid = Utils.getUdidDevice(context);
        // The short device name, then " de ", then whatever Utils extracts from the e-mail.
        mdeviceName = Utils.getDeviceShortName() + " de " + Utils.getExtractNameFromEmail(email);
        mdeviceModel = Utils.getDeviceFullName();
        mVersion = Utils.getDeviceVersionOS();
        mOS = "2";


    }

    @Override
    protected void onPreExecute() {
        // set message of the dialog
        progress.setMessage("Conectando a Acme...");
        // show dialog
        progress.show();

        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Object... params) {

        // Every argument is a String, so a swapped order would still compile; the order must match
        // loginToJson's parameters.
        String authJson = new ConvertHelper().loginToJson(email, password, mUdid, mdeviceName, mdeviceModel, mVersion, mOS);



        try {

            jsonAuthResponse = new HttpClientWeb().post("https://api.example/apps/reader/user/auth.json", authJson);


        } catch (IOException e) {
            e.printStackTrace();
        }

        // return JSON String
        return jsonAuthResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground; the response is passed in as result but
        // not read here.
        progress.dismiss();
    }


}

/*
 * Sends the e-mail typed on the calling screen to the user forgot endpoint as JSON, off the main
 * thread, while a cancelable progress dialog is shown. The constructor reads the field once, so
 * the text is fixed when the task is built, not when it runs, and the context must be an Activity
 * holding that field. doInBackground returns the raw response, or null if the post throws an
 * IOException, and onPostExecute only closes the dialog.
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

import java.io.IOException;

public class ForgotTask extends AsyncTask<Object, Object, String> {
    private String jsonForgotResponse;
    private String email;
    private EditText mEmailView;
    private ProgressDialog progress;
    private Context context;
    private static int PROGRESSO = 30;
    private ProgressBar progressBar;
    private int total = 0;

    public ForgotTask(Context context, boolean isIntro) {
        this.context = context;
        mEmailView = (EditText) ((Activity) context).findViewById(R.id.edtEmail);

        // The intro screen has its own e-mail field
        if (isIntro) {
            mEmailView = (EditText) ((Activity) context).findViewById(R.id.edtEmailIntro);
        }

        this.email = mEmailView.getText().toString();

    }

    @Override
    protected void onPreExecute() {
        // The last two arguments make the dialog indeterminate and cancelable. No cancel listener
        // is attached, so dismissing the dialog does not stop the request.
        progress = ProgressDialog.show(context, "Aguarde", "Conectando...", true, true);
    }

    @Override
    protected String doInBackground(Object... params) {

        // Built on the background thread from the e-mail captured in the constructor.
        String forgotJson = new ConvertHelper().forgotToJson(email);

        try {

            jsonForgotResponse = new HttpClientWeb().post("https://api.example/apps/reader/user/forgot.json", forgotJson);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonForgotResponse;
    }

    @Override
    protected void onPostExecute(String result) {

        progress.dismiss();

    }
}

/*
 * Posts this device's android_id to the server's logout endpoint on a background thread. When the
 * server answers with error code "0", it closes the confirmation dialog and shows a toast.
 * onPreExecute shows the optional progress bar, doInBackground builds the request and stores the
 * reply in objresponse, and onPostExecute reads that field on the UI thread. The String result is
 * always null and unused.
 */
package com.tortenor.pos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortenor.pos.pojo.PostDetailRes;
import com.tortenor.pos.pojo.ResponseRes;
import com.tortenor.pos.utill.CommonUtill;

public class AsyncLogout extends AsyncTask<String, String, String> {
    private ProgressBar progress1;
    private AlertDialog alertDialog1;
    private String android_id;
    private Activity activity;
    private ResponseRes objresponse;
    public AsyncLogout(ProgressBar progress1, AlertDialog alertDialog1, String android_id, Activity activity) {
        this.progress1 = progress1;
        this.alertDialog1 = alertDialog1;
        this.android_id = android_id;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progress1!= null){
            progress1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected synchronized String doInBackground(String... params) {
        PostDetailRes objpost = new PostDetailRes();
        objpost.setAndroid_id(android_id);

        // The base address is the saved web_url preference, or an empty prefix when none is
        // stored, followed by the logout path from CommonUtill.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String web_url = preferences.getString("web_url","");
        objresponse = MainModule.postDetail(objpost,web_url+ CommonUtill.getPrinter_v1_logout());
        return null;
    }

    @Override
    protected synchronized void onPostExecute(String result) {
        try {
            if (progress1!= null){
                progress1.setVisibility(View.GONE);
            }
            // A failed request leaves objresponse null and the dialog open. A null error code
            // throws here and is swallowed by the catch, after the progress bar has already been
            // hidden.
            if (objresponse!=null && objresponse.getError().equals("0")){
                if (alertDialog1!=null){
                    alertDialog1.cancel();
                }
                Toast.makeText(activity, "All Device removed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

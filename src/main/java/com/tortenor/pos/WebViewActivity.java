/*
 * Shows the point-of-sale web page in a WebView and lets its script call into the device through
 * the object named Android. One call shows a toast and plays a sound; the other posts the staff
 * session together with hardware details gathered once in onCreate. The post runs in an
 * AsyncTaskRunner that copies the objres and Url fields when it is created. A Runnable polls
 * connectivity every second from onCreate until onDestroy, showing a No Network dialog whose OK
 * button silences further alerts until the connection returns.
 */
package com.tortenor.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tortenor.pos.pojo.PostDetailRes;
import com.tortenor.pos.pojo.ResponseRes;

public class WebViewActivity extends Activity {

    /**
     * Latest session payload, replaced on every updateStaffSession call and read only through the
     * copy each AsyncTaskRunner takes.
     */
    private PostDetailRes objres;
    private Ringtone notificationRingtone;
    private AlertDialog alertDialog;
    private String Url;
    private boolean net_status;
    /**
     * Multi-line Build summary made once in onCreate and sent as the other field of every session
     * post; it stays null if onCreate throws before reaching it.
     */
    private String hardware_details;
    private Handler handler = new Handler();
    /**
     * Set to "hide" when the user taps OK on the No Network dialog, which stops the poll from
     * alerting again; reset to an empty string whenever the connection is back.
     */
    private String status = "";

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
        try {
            WebView webview = findViewById(R.id.webview);
            webview.loadUrl("https://www.pos-service.example/pos");
            // Installing any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app; the webclient callbacks themselves only delegate.
            webview.setWebViewClient(new webclient());
            webview.getSettings().setJavaScriptEnabled(true);
            // Only WebInterface methods annotated with JavascriptInterface can be reached from
            // page script through this name.
            webview.addJavascriptInterface(new WebInterface(this), "Android");
            net_status = DetectConnection.checkInternetConnection(WebViewActivity.this);
            // First connectivity check comes one second after creation; netconnetion reposts
            // itself, so this single call starts a poll that runs until onDestroy removes it.
            handler.postDelayed(netconnetion, 1000);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationRingtone = RingtoneManager.getRingtone(this, notification);
            hardware_details = "SERIAL: " + Build.SERIAL +
                    "\nMODEL: " + Build.MODEL +
                    "\nID: " + Build.ID +
                    "\nMANUFACTURER: " + Build.MANUFACTURER +
                    "\nType: " + Build.TYPE +
                    "\nUser: " + Build.USER +
                    "\nBASE: 1" +
                    "\nVERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL +
                    "\nBOOTLOADER: " + Build.BOOTLOADER +
                    "\nSDK:  " + Build.VERSION.SDK +
                    "\nBOARD: " + Build.BOARD +
                    "\nBRAND: " + Build.BRAND +
                    "\nHOST: " + Build.HOST +
                    "\nFINGERPRINT: " + Build.FINGERPRINT +
                    "\nCPU_ABI: " + Build.CPU_ABI +
                    "\nCPU_ABI2: " + Build.CPU_ABI2 +
                    "\nDISPLAY: " + Build.DISPLAY +
                    "\nHARDWARE: " + Build.HARDWARE +
                    "\nHOST: " + Build.HOST +
                    "\nID: " + Build.ID +
                    "\nPRODUCT: " + Build.PRODUCT +
                    "\nSERIAL: " + Build.SERIAL +
                    "\nTAGS: " + Build.TAGS +
                    "\nTIME: " + Build.TIME +
                    "\nTYPE: " + Build.TYPE +
                    "\nUNKNOWN: unknown" +
                    "\nUSER: " + Build.USER +
                    "\nVersion Code: " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting poll would keep running after the activity is gone and
        // would try to show dialogs on it.
        handler.removeCallbacks(netconnetion);
    }

    private class webclient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class WebInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page and play the notification sound
         */
        @JavascriptInterface
        public void notificationSound(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            try {
                // notificationRingtone is null if onCreate failed before setting it; the catch
                // keeps that failure from propagating back into the page's script call.
                notificationRingtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void updateStaffSession(String url, String staff_api_token, String restaurant_uuid, String type, String module) {
            posthardwaredetails(url, staff_api_token, restaurant_uuid, type, module);
        }
    }

    /**
     * Url and objres must be set before AsyncTaskRunner is created, because that task copies both
     * fields in its field initialisers. A second call made before the first post finishes
     * therefore cannot change what the first one sends.
     */
    public void posthardwaredetails(String url, String staff_api_token, String restaurant_uuid, String type, String module) {
        Url = url;

        String sdk = "";
        // Falls back to an empty string if reading the SDK field throws, so the payload is still
        // built.
        try {
            sdk = Build.VERSION.SDK;
        } catch (Exception e) {
            e.printStackTrace();
        }

        objres = new PostDetailRes();

        objres.setApi_token(staff_api_token);
        objres.setBrand(Build.BRAND);
        objres.setHardware(Build.HARDWARE);
        objres.setManufacturer(Build.MANUFACTURER);
        objres.setModel(Build.MODEL);
        objres.setProduct(Build.PRODUCT);
        objres.setSdk(sdk);
        objres.setType(type);
        objres.setVersion_code(Build.VERSION.RELEASE);
        objres.setId(Build.ID);
        objres.setModule(module);
        objres.setOther(hardware_details);
        objres.setRestaurant_uuid(restaurant_uuid);

        new AsyncTaskRunner().execute();
    }


    /**
     * Runs MainModule.postDetail off the UI thread with the snapshot taken at construction and
     * leaves the reply in objresponse for onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        ResponseRes objresponse;
        // Taken when the task is made, so a later session update cannot change what this one posts.
        private final PostDetailRes objres = WebViewActivity.this.objres;
        private final String Url = WebViewActivity.this.Url;

        @Override
        protected synchronized String doInBackground(String... params) {

            // With no url or payload, nothing is posted and objresponse stays null, so
            // onPostExecute does nothing.
            if (Url != null && objres != null) {
                objresponse = MainModule.postDetail(objres, Url);
            }
            return null;
        }

        @Override
        protected synchronized void onPostExecute(String result) {
            if (objresponse != null) {
                objresponse.getStatus().equals("200");
            }
        }
    }

    /**
     * Keeps the shown dialog in alertDialog so netconnetion can tell whether it is still on screen
     * and dismiss it once the network returns; tapping OK closes it and sets status to "hide".
     */
    public void createAlert() {


        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this,R.style.AppCompatAlertDialogStyle);

        builder.setTitle("No Network");
        builder.setMessage("Please Check your Net Connection");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                status = "hide";

            }
        });

        alertDialog = builder.show();

    }

    /**
     * On each tick, a connection dismisses any alert and clears status, while no connection, with
     * no alert showing and an empty status, plays a sound and shows the alert. Example: losing the
     * network at tick 1 alerts, tapping OK at tick 3 sets "hide" so ticks 4 onward stay silent,
     * and reconnecting clears status so the next loss alerts again.
     */
    public Runnable netconnetion = new Runnable() {

        @Override
        public void run() {
            net_status = DetectConnection.checkInternetConnection(WebViewActivity.this);
            if (net_status) {

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                status = "";
            } else {
                if (alertDialog == null || !alertDialog.isShowing()) {
                    if (status.equals("")) {
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // A fresh ringtone from the application context is used here; failures
                            // are only printed, so the poll still reaches its repost.
                            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        createAlert();
                    }

                }

            }

            // This repost is what keeps the poll alive, one check per second.
            handler.postDelayed(netconnetion, 1000);
        }
    };


}

/*
 * Hosts a point-of-sale WebView next to a second WebView that shows printer logs, and drives a
 * polled print queue fed from JavaScript. Page code calls the AndroidBox interface to put receipt
 * or cash-drawer jobs into both printList and QueueList. A one-second handler loop runs
 * dining_butler, which takes one job at a time while status1 is true and sends it by brand to a
 * Star, CodeSoft or Epson path. Each path's completion step removes the job from QueueList and
 * sets status1 back to true, and jobs left in QueueList when printList drains are fed back in for
 * up to five rounds. A separate one-second loop watches connectivity and raises a no-network
 * alert.
 */
package com.tortenor.pos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tortenor.pos.epson.EpsonHelper;
import com.tortenor.pos.module.ResponseModule;
import com.tortenor.pos.pojo.NodeJsRes;
import com.tortenor.pos.pojo.PostDetailRes;
import com.tortenor.pos.pojo.PrintReceiptRes;
import com.tortenor.pos.stario.Communication;
import com.tortenor.pos.stario.PrinterSetting;
import com.tortenor.pos.stario.StarIOHelper;
import com.tortenor.pos.utill.ByteArrayUtils;
import com.tortenor.pos.utill.Command;
import com.tortenor.pos.utill.CommonUtill;
import com.tortenor.pos.utill.MyApplication;
import com.tortenor.pos.utill.PrinterManager;
import com.tortenor.pos.utill.SpnModelsItem;
import com.epson.epos2.Log;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.Gson;
import com.jolimark.printerlib.RemotePrinter;
import com.jolimark.printerlib.VAR;
import com.starmicronics.starioextension.StarIoExt;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own drawer-item listener, side-menu click listener and Epson ReceiveListener, so
 * onPtrReceive is where Epson jobs report that they have finished.
 */
public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,ReceiveListener {
    /**
     * Default shared preferences; supplies web_url and is passed to every helper call that logs
     * printer status.
     */
    private SharedPreferences preferences;
    private android.os.Handler handler = new android.os.Handler();
    /**
     * An empty string means the no-network alert may be shown; "hide" is set when the user taps
     * ok, which suppresses the alert until the connection comes back.
     */
    private String status="";
    /**
     * web_url is the base address read from preferences (empty if unset); Url holds the endpoint
     * from the latest updateStaffSession call.
     */
    private String android_id,hardware_details,web_url,Url;
    private RelativeLayout android_lyt;
    private ProgressBar progress;
    /**
     * Latest connectivity result, refreshed by both network runnables.
     */
    private boolean net_status;
    private AlertDialog alertDialog;
    private WebView webview1;
    private String restaurant_id;
    private PostDetailRes objres;
    private DrawerLayout drawer;
    private RelativeLayout kitchen_lyt,printer_lyt;
    private Ringtone notificationRingtone;

    /**
     * Epson printer for the job in flight; created in initializeObject and set back to null by
     * disconnectPrinter or finalizeObject, so a non-null value means an Epson job is open.
     */
    private Printer mPrinter = null;
    private Spinner mSpnSeries = null;
    private Spinner mSpnLang = null;
    /**
     * Reassigned in onCreate and also by the JsInterface constructor, which writes this field
     * because JsInterface has no field of its own.
     */
    private Context mContext = NavigationActivity.this;
    /**
     * Jobs waiting to be dispatched in the current pass; dining_butler always takes index 0 and
     * removes it after dispatch.
     */
    private List<PrintReceiptRes> printList = Collections.synchronizedList(new ArrayList<PrintReceiptRes>());
    /**
     * Jobs not yet confirmed printed; it holds the same objects as printList, and completion paths
     * remove the entry whose image URL matches printingTask.
     */
    private List<PrintReceiptRes> QueueList = Collections.synchronizedList(new ArrayList<PrintReceiptRes>());
    /**
     * Set to the head job when dispatched; completion paths read its URL and uuid and then set it
     * to null.
     */
    private PrintReceiptRes printingTask = new PrintReceiptRes();
    /**
     * Staging object that JsInterface fills and enqueues; replaced with a fresh instance after
     * each enqueue so the lists never share one mutable entry.
     */
    private PrintReceiptRes objprint = new PrintReceiptRes();
    private android.os.Handler handler1= new android.os.Handler();
    /**
     * Dispatch gate: true means no job is in flight. dining_butler sets it false and every
     * completion or failure path sets it true again.
     */
    public boolean status1 = true;
    private PrinterManager printerManager = null;
    private Context context = NavigationActivity.this;
    /**
     * True while a CodeSoft send thread is running; cleared by runnable2.
     */
    private boolean isPrinting=false;
    /**
     * Retry round counter, cycling from 1 to 5 as dining_butler refills printList from QueueList.
     */
    private int queueRound=1;
    private EpsonHelper objhelper = new EpsonHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.navigation_main);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            web_url=preferences.getString("web_url","");
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer,  R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            kitchen_lyt = findViewById(R.id.kitchen_lyt);
            printer_lyt = findViewById(R.id.printer_lyt);
            android_lyt = findViewById(R.id.android_lyt);
            kitchen_lyt.setVisibility(View.VISIBLE);
            printer_lyt.setVisibility(View.GONE);
            android_lyt.setVisibility(View.GONE);
            WebView webview = findViewById(R.id.webview);
            // The main panel loads the "pos" page under the stored base URL.
            webview.loadUrl(web_url+"pos");
            webview.setWebViewClient(new webclient());
            webview.getSettings().setJavaScriptEnabled(true);
            // The page reaches updateStaffSession and notificationSound through the name
            // "Android".
            webview.addJavascriptInterface(new WebInterface(this), "Android");
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationRingtone = RingtoneManager.getRingtone(this, notification);
            // Initial connectivity check; it decides below whether the printer-log lookup runs at
            // once or waits in netconnetion1.
            net_status=DetectConnection.checkInternetConnection(this);
            // Starts the one-second connectivity poll, which keeps rescheduling itself until
            // onDestroy.
            handler.postDelayed(netconnetion, 1000);
            // Device description sent later as the "other" field in posthardwaredetails.
            hardware_details="SERIAL: "+ android.os.Build.SERIAL
                    +"\nMODEL: "+ android.os.Build.MODEL
                    +"\nID: "+ android.os.Build.ID
                    +"\nMANUFACTURER: "+ android.os.Build.MANUFACTURER
                    +"\nType: "+ android.os.Build.TYPE
                    +"\nUser: "+ android.os.Build.USER
                    +"\nBASE: 1"
                    +"\nVERSION.INCREMENTAL: "+ android.os.Build.VERSION.INCREMENTAL
                    +"\nBOOTLOADER: "+ android.os.Build.BOOTLOADER
                    +"\nSDK:  "+  android.os.Build.VERSION.SDK
                    +"\nBOARD: "+  android.os.Build.BOARD
                    +"\nBRAND: "+  android.os.Build.BRAND
                    +"\nHOST: "+ android.os.Build.HOST
                    +"\nFINGERPRINT: "+ android.os.Build.FINGERPRINT
                    +"\nCPU_ABI: "+android.os.Build.CPU_ABI
                    +"\nCPU_ABI2: "+android.os.Build.CPU_ABI2
                    +"\nDISPLAY: "+android.os.Build.DISPLAY
                    +"\nHARDWARE: "+android.os.Build.HARDWARE
                    +"\nHOST: "+android.os.Build.HOST
                    +"\nID: "+android.os.Build.ID
                    +"\nPRODUCT: "+android.os.Build.PRODUCT
                    +"\nSERIAL: "+android.os.Build.SERIAL
                    +"\nTAGS: "+android.os.Build.TAGS
                    +"\nTIME: "+android.os.Build.TIME
                    +"\nTYPE: "+android.os.Build.TYPE
                    +"\nUNKNOWN: "+android.os.Build.UNKNOWN
                    +"\nUSER: "+android.os.Build.USER
                    +"\nVersion Code: "+android.os.Build.VERSION.RELEASE;
            View view = findViewById(R.id.sidemenu);
            view.findViewById(R.id.kitchen_lyt).setOnClickListener(this);
            view.findViewById(R.id.printer_lyt).setOnClickListener(this);
            view.findViewById(R.id.setting_lyt).setOnClickListener(this);
            view.findViewById(R.id.update_lyt).setOnClickListener(this);
            Glide.with(this)
                    .load(R.drawable.b_symbol)
                    .into((ImageView)view.findViewById(R.id.profile_pic));
            // The Android ID is shown to the user and is also the key for looking up the
            // restaurant in AsyncTaskRunnerPrinter.
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ((TextView)findViewById(R.id.android_id)).setText("Android Id : "+android_id);
            findViewById(R.id.refresh_btn).setOnClickListener(this);
            progress=findViewById(R.id.progress);
            // Registers this activity with the application and takes its shared PrinterManager,
            // which the CodeSoft path uses.
            MyApplication myapplication = ((MyApplication)(NavigationActivity.this).getApplication());
            myapplication.addActivity(NavigationActivity.this);
            printerManager=myapplication.getPrinterManager();
            ((TextView)findViewById(R.id.device_id)).setText("Android_Id :"+android_id);

            mContext = this;


            // Setting for Printer Initialize Start

            webview1 = findViewById(R.id.webiew);
            webview1.getSettings().setJavaScriptEnabled(true);
            // AndroidBox is the entry point through which page code adds print jobs.
            webview1.addJavascriptInterface(new JsInterface(NavigationActivity.this), "AndroidBox");

            // When online, the restaurant lookup runs now; otherwise netconnetion1 retries until
            // the network is up.
            if(net_status){
                handler1.removeCallbacks(netconnetion1);
                new AsyncTaskRunnerPrinter().execute();
            }else {
                handler1.postDelayed(netconnetion1, 100);
            }
            {
                // Each spinner holds a single entry selected at index 0; initializeObject builds
                // the Epson printer from these selections, so they must be filled before the first
                // Epson job runs.
                mSpnSeries = findViewById(R.id.spnModel);
                ArrayAdapter<SpnModelsItem> seriesAdapter =
                        new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
                seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                seriesAdapter.add(new SpnModelsItem(getString(R.string.printerseries_t88), Printer.TM_T88));
                mSpnSeries.setAdapter(seriesAdapter);
                mSpnSeries.setSelection(0);
            }

            {
                mSpnLang = findViewById(R.id.spnLang);
                ArrayAdapter<SpnModelsItem> langAdapter =
                        new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
                langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                langAdapter.add(new SpnModelsItem(getString(R.string.lang_ank), Printer.MODEL_ANK));
                mSpnLang.setAdapter(langAdapter);
                mSpnLang.setSelection(0);
            }

            {
                try {
                    Log.setLogSettings(mContext, 0, 1, null, 0, 1, 0);   // Setting for saving logs
                }
                catch (Exception e) {

                }
            }


            // Setting for Printer Initialize End

            handler1=new android.os.Handler();
            // The queue loop starts last, one second later, after the spinners and printer state
            // are ready.
            handler1.postDelayed(runnable, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The same flag is added again when pausing, so the screen stays on there too.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Returning false leaves menu items unselected; navigation is handled by the side-menu
        // layouts in onClick.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the side menu and the refresh button.
        switch (view.getId()){
            case R.id.refresh_btn:
                // Reruns the restaurant lookup and reloads the printer-log page.
                new AsyncTaskRunnerPrinter().execute();
                break;
            case R.id.setting_lyt:
                objhelper.createAlertDialog(NavigationActivity.this,android_id);
                break;
            case R.id.update_lyt:
                objhelper.createIpaddressAlertDialog(NavigationActivity.this);
                break;
            case R.id.printer_lyt:
                // Closes the drawer and shows the matching panel, with exactly one of the two
                // panels visible.
                drawer.closeDrawer(GravityCompat.START);
                kitchen_lyt.setVisibility(View.GONE);
                printer_lyt.setVisibility(View.VISIBLE);
                break;
            case R.id.kitchen_lyt:
                drawer.closeDrawer(GravityCompat.START);
                kitchen_lyt.setVisibility(View.VISIBLE);
                printer_lyt.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Polls connectivity every second. On recovery it dismisses the alert and resets status; on
     * loss it plays a sound and shows the alert only if none is showing and the user has not
     * already dismissed one.
     */
    public Runnable netconnetion = new Runnable() {
        @Override
        public void run() {
            net_status=DetectConnection.checkInternetConnection(NavigationActivity.this);

            if (net_status) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                status="";
            }else {
                if (alertDialog != null && alertDialog.isShowing()) {

                }else{
                    // status is "hide" after the user taps ok, so a dismissed alert does not
                    // reappear every second while offline.
                    if(status.equals("")){
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        createAlert();

                    }
                }
            }
            // Reschedules unconditionally, so the poll runs until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Called from the page with a staff session; builds the device report in objres, stores the
     * endpoint in Url, and posts both in the background.
     */
    public void posthardwaredetails(final String url, String staff_api_token, String restaurant_uuid,String type,String module){
        String sdk="";
        Url=url;
        try{
            // Build.VERSION.SDK is the SDK level as a string; on failure sdk stays empty and the
            // report is still sent.
            sdk=android.os.Build.VERSION.SDK;
        }catch (Exception e){
            e.printStackTrace();
        }
        objres=new PostDetailRes();
        objres.setApi_token(staff_api_token);
        objres.setBrand(android.os.Build.BRAND);
        objres.setHardware(android.os.Build.HARDWARE);
        objres.setManufacturer(android.os.Build.MANUFACTURER);
        objres.setModel(android.os.Build.MODEL);
        objres.setProduct(android.os.Build.PRODUCT);
        objres.setSdk(sdk);
        objres.setType(type);
        objres.setVersion_code(android.os.Build.VERSION.RELEASE);
        objres.setId(android.os.Build.ID);
        objres.setModule(module);
        objres.setOther(hardware_details);
        objres.setRestaurant_uuid(restaurant_uuid);
        // The runner copies objres and Url when it is created, so a later call cannot change a
        // report already queued.
        new AsyncTaskRunner().execute();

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
    /**
     * Posts one device report through MainModule.postDetail and does nothing with the result.
     */
    private class AsyncTaskRunner extends AsyncTask<String,String,String> {
        // Taken when the task is made, so a later session update cannot change what this one posts.
        private final PostDetailRes objres = NavigationActivity.this.objres;
        private final String Url = NavigationActivity.this.Url;

        @Override
        protected synchronized   String doInBackground(String... params) {
            // Nothing is posted unless both the endpoint and the report were set.
            if(Url!=null){
                if(objres!=null){
                    MainModule.postDetail(objres,Url);
                }
            }
            return null;
        }

        @Override
        protected synchronized  void onPostExecute(String result) {
        }
    }
    /**
     * Builds and shows the no-network dialog; the positive button only sets status to "hide".
     */
    public void createAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle("No Network");
        builder.setMessage("Please Check your Net Connection");
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        status="hide";
                    }
                });
        // The shown dialog is kept so netconnetion can test isShowing and dismiss it once the
        // connection returns.
        alertDialog = builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //stario
    private Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            // Only on Success is the job removed from QueueList and printingTask cleared; any
            // other result leaves the job in QueueList for the next round. In both cases status1
            // goes true so the loop moves on.
            switch (communicateResult) {
                case Success:
                    synchronized (QueueList) {
                        Iterator<PrintReceiptRes> iterator1 = QueueList.iterator();
                        while (iterator1.hasNext()) {
                            // Jobs are matched by image URL, and the loop stops at the first
                            // match, so two queued jobs with the same URL lose one entry per
                            // success.
                            if (iterator1.next().getImgurl().equals(printingTask.getImgurl())) {
                                iterator1.remove();
                                break;
                            }
                        }
                    }
                    printingTask = null;
                default:
                    break;
            }
            status1 = true;
        }
    };


    /**
     * Star path: downloads the receipt image, turns it into raster commands and sends them over
     * TCP; completion is reported through mCallback, not through the task result.
     */
    private class PrintTask extends AsyncTask<String,String,Communication.Result> {
        private String imageURL;
        private String print_status,ip_address,id,port;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Communication.Result doInBackground(String... urls) {
            // Send timeout in milliseconds passed to both Communication calls.
            final int sendTimeout = 10000;
            try {
                // Arguments come in the fixed order used by dining_butler: image URL, action name,
                // IP, id, port.
                imageURL = urls[0];
                print_status = urls[1];
                ip_address = urls[2];
                id = urls[3];
                port=urls[4];

                PrinterSetting setting = new PrinterSetting(context);
                // The configured emulation is used only for the drawer command; the receipt raster
                // is always built with StarGraphic.
                StarIoExt.Emulation emulation = setting.getEmulation();
                if (print_status.equals("print_receipt") || print_status.equals("print_receipt_open_cashier")) {
                    URL url = new URL(imageURL);
                    InputStream stream = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // The image is rendered 576 dots wide, and the last argument is passed
                    // straight to createRasterData.
                    byte[] commands = StarIOHelper.createRasterData(StarIoExt.Emulation.StarGraphic, bitmap, 576, true);
                    // The drawer goes in the same send, so the task is reported once.
                    if (print_status.equals("print_receipt_open_cashier")) {
                        commands = ByteArrayUtils.twoToOne(commands, StarIOHelper.createData(emulation));
                    }

                    // The port name is "TCP:" followed by the job's IP, so the Star port settings
                    // come from PrinterSetting and not from the job's port number.
                    Communication.sendCommands(context, commands, "TCP:" + ip_address, setting.getPortSettings(), sendTimeout, context, mCallback);
                }
                if (print_status.equals("open_cashier")) {
                    byte[] commands = StarIOHelper.createData(emulation);
                    // A drawer-only job is sent without the printer condition check.
                    Communication.sendCommandsDoNotCheckCondition(context, commands, "TCP:" + ip_address, setting.getPortSettings(), sendTimeout, context, mCallback);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any download or send error releases the gate; the job stays in QueueList and is
                // retried in a later round.
                status1 = true;
            }

            return null;
        }

    }

        //CodeSoft
    public boolean codesoftInitaliseobject(String Ip,String port,SharedPreferences preferences) {
        try {
            // Opens a Wi-Fi transport to "ip:port" and connects for the current job's uuid; the
            // method returns the connect result, and any exception gives false.
            printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI,Ip+":"+port);
            return printerManager.connect(printingTask.getUuid(),preferences);
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * The queue heartbeat: every second it calls dining_butler while no job is in flight, then
     * reschedules itself.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (status1) {
                dining_butler();

            }
            handler1.postDelayed(runnable, 1000);
        }
    };

    /**
     * Dispatches at most one job per call, then refills printList from QueueList for a retry round
     * once printList is empty and nothing is in flight.
     */
    public void dining_butler(){
        try {
            if (status1) {
                if (printList != null && printList.size() > 0) {
                    // The gate closes before the async send starts, so the next tick cannot
                    // dispatch a second job.
                    status1 = false;
                    printingTask = printList.get(0);
                    // Ids only go from 1 to 5 through the retry rounds, which keeps jobs in this
                    // range.
                    if (printList.get(0).getId() <= 5) {
                        // Brand picks the sender: "Codesoft" and "Star" by exact match, and every
                        // other brand, null included, goes to the Epson path below.
                        if ("Codesoft".equals(printList.get(0).getPrinter_brand())) {
                            if ("print_receipt".equals(printList.get(0).getPrinter_name())) {
                                new CodeSoftImage().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));

                            } else if ("print_receipt_open_cashier".equals(printList.get(0).getPrinter_name())) {
                                new CodeSoftImage().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));

                            } else if ("open_cashier".equals(printList.get(0).getPrinter_name())) {
                                new CodeSoftImage().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));
                            } else {
                                // An unknown action name reopens the gate at once; the job is
                                // still removed from printList below but stays in QueueList.
                                status1 = true;
                            }
                        }else if("Star".equals(printList.get(0).getPrinter_brand())){
                            if ("print_receipt".equals(printList.get(0).getPrinter_name())) {
                                new PrintTask().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));
                            } else if ("print_receipt_open_cashier".equals(printList.get(0).getPrinter_name())) {
                                new PrintTask().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));

                            } else if ("open_cashier".equals(printList.get(0).getPrinter_name())) {
                                new PrintTask().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getPort_number()));
                            } else {
                                status1 = true;
                            }
                        }
                        else {
                            // The Epson path passes the job's uuid instead of its port, and the
                            // drawer-only action skips the image download.
                            if ("print_receipt".equals(printList.get(0).getPrinter_name())) {
                                new DownloadImage().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getUuid()));
                            } else if ("print_receipt_open_cashier".equals(printList.get(0).getPrinter_name())) {
                                new DownloadImage().execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(), printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()), String.valueOf(printList.get(0).getUuid()));
                            } else if ("open_cashier".equals(printList.get(0).getPrinter_name())) {
                                open_cashier(String.valueOf(printList.get(0).getIp_address()),String.valueOf(printList.get(0).getUuid()));
                            } else {
                                status1 = true;
                            }
                        }
                    }
                    // The head is removed right after dispatch whatever the branch, so printList
                    // never holds the job in flight; QueueList is what keeps it for a retry.
                    printList.remove(0);

                }
            }
            // Refill runs only when nothing is in flight and printList is empty, so one pass
            // finishes before the unconfirmed jobs are retried.
            if(status1) {
                if (printList != null && printList.size() == 0) {
                    synchronized (QueueList) {
                        if (QueueList != null && QueueList.size() > 0) {
                            // Example: a job that fails every time is tried with id 1, then
                            // queueRound goes 2, 3, 4, 5, and each round re-adds it to printList
                            // with that id, giving five attempts in all.
                            queueRound++;
                            Iterator<PrintReceiptRes> iterator2 = QueueList.iterator();
                            while (iterator2.hasNext()) {
                                PrintReceiptRes task = iterator2.next();
                                task.setId(queueRound);
                                printList.add(task);

                            }
                            // At round 5 the counter resets to 1 and jobs with id 5 leave
                            // QueueList; they are still in printList for their final attempt, and
                            // if that fails nothing re-adds them.
                            if (queueRound == 5) {
                                queueRound=1;
                                Iterator<PrintReceiptRes> iterator = QueueList.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getId() == 5) {
                                        iterator.remove();
                                    }
                                }
                            }else{
                                // Below round 5 the retained jobs keep the current round as their
                                // id; these are the same objects just added to printList.
                                Iterator<PrintReceiptRes> iterator = QueueList.iterator();
                                while (iterator.hasNext()) {
                                    PrintReceiptRes task = iterator.next();
                                    task.setId(queueRound);
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Epson drawer-only job: creates the printer, adds a drawer pulse and hands over to printbill.
     * On any failure the printer is released and the gate reopens; on success onPtrReceive
     * finishes the job.
     */
    public void open_cashier(String ip_address,String uuid) {
        if (!initializeObject()) {
            status1 = true;
            return;
        }
        if (!open_cashier_drawer()) {
            // initializeObject succeeded, so mPrinter is non-null here and finalizeObject reopens
            // the gate.
            finalizeObject();
            return;
        }
        if(!objhelper.printbill(ip_address,mPrinter,NavigationActivity.this,uuid,preferences)){
            finalizeObject();
            return;
        }

    }
    /**
     * Adds a drawer pulse to the Epson command buffer; returns false when no printer exists or the
     * SDK throws.
     */
    public boolean open_cashier_drawer() {
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addPulse(Printer.PARAM_DEFAULT, 0);
        } catch (Exception e) {

            return false;
        }
        return true;

    }
    /**
     * Builds the Epson printer from the selected series and language constants and registers this
     * activity for its receive events; returns false if construction throws, leaving mPrinter as
     * it was.
     */
    public boolean initializeObject() {
        try {
            mPrinter = new Printer(((SpnModelsItem) mSpnSeries.getSelectedItem()).getModelConstant(),
                    ((SpnModelsItem) mSpnLang.getSelectedItem()).getModelConstant(),
                    mContext);
        } catch (Exception e) {
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }
    @Override
    public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId) {

        // The status code and printer status are not read, so any receive event, failed ones
        // included, is handled as a finished job.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {

                try{
                    // Disconnecting runs on a new thread, off the UI thread that runOnUiThread
                    // just switched to.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            disconnectPrinter();
                        }
                    }).start() ;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Completion step for Epson jobs: ends the transaction and disconnects while ignoring errors,
     * releases the printer, removes the job from QueueList, logs success when a uuid exists, and
     * reopens the gate.
     */
    public void disconnectPrinter() {
        try {
            if (mPrinter == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(mPrinter!=null) {
                // endTransaction comes before disconnect, and each is wrapped on its own so a
                // failure in one does not skip the other.
                mPrinter.endTransaction();
            }
        } catch (Exception e) {

        }
        try {
            if(mPrinter!=null) {
                mPrinter.disconnect();
            }
        } catch (Exception e) {

        }
        // Re-checked because the fields can change between the steps above.
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
        synchronized (QueueList) {
            Iterator<PrintReceiptRes> iterator1 = QueueList.iterator();
            while (iterator1.hasNext()) {
                if (iterator1.next().getImgurl().equals(printingTask.getImgurl())) {
                    iterator1.remove();
                    break;
                }
            }
        }
        // Jobs added through the six-argument print_receipt have no uuid, so no log update is sent
        // for them.
        if (printingTask.getUuid() != null) {
            objhelper.updatePrinterLog(printingTask.getUuid(), "Success", "1", preferences);
        }
        printingTask = null;
        status1 = true;


    }

    /**
     * Releases the Epson printer without disconnecting; used on failure paths before anything is
     * sent. It reopens the gate only if a printer existed.
     */
    public void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
        status1 = true;
    }

    /**
     * Epson receipt path: downloads the image into bitmap_new, creates the printer, adds the image
     * through the helper and calls printbill. Completion comes later through onPtrReceive.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Bitmap bitmap_new;
        private String print_status,ip_address,id,uuid;
        @Override
        protected synchronized void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected synchronized Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Argument order matches dining_butler: image URL, action name, IP, id, uuid.
                String imageURL = urls[0];
                print_status = urls[1];
                ip_address = urls[2];
                id = urls[3];
                uuid = urls[4];
                URL url = new URL(imageURL);
                InputStream stream = url.openConnection().getInputStream();
                bitmap_new = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                try {
                    objhelper.updatePrinterLog(uuid, getString(R.string.img_download_error) + e.toString(), "0", preferences);
                }catch (Exception e1){
                    e1.printStackTrace();
                    status1 = true;
                    return bitmap;
                }
            }
            try {
                // Each step that fails releases the printer and reopens the gate so the job is
                // retried from QueueList.
                if (!initializeObject()) {
                    status1 = true;
                    return null;
                }
                if (!objhelper.print_receipt(print_status,bitmap_new, mPrinter)) {
                    finalizeObject();
                    return null;
                }
                if(!objhelper.printbill(ip_address,mPrinter,NavigationActivity.this,uuid,preferences)){
                    finalizeObject();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                status1 = true;
                return null;
            }
            // bitmap is never assigned, so the result is null; the downloaded image lives in
            // bitmap_new and is recycled in onPostExecute.
            return bitmap;
        }

        @Override
        protected synchronized void onPostExecute(Bitmap result) {
            // Recycles the downloaded image after the print commands have been built.
            if (bitmap_new != null) {
                bitmap_new.recycle();
                bitmap_new = null;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler1.removeCallbacks(runnable);
            handler1.removeCallbacks(runnable2);
            handler1.removeCallbacks(netconnetion1);
            handler.removeCallbacks(netconnetion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //CodeSoft

    private class CodeSoftImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * Filled from the arguments in the order used by dining_butler: image URL, action name,
         * IP, id, port.
         */
        private String imageURL, print_status, id,port, ip_address;
        /**
         * Command bytes to send; the background thread below reads this field after doInBackground
         * returns.
         */
        private byte[] comStr = new byte[0];
        @Override
        protected synchronized void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected synchronized Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                imageURL = urls[0];
                print_status = urls[1];
                ip_address = urls[2];
                id = urls[3];
                port=urls[4];
                // Connects first; if that fails the gate reopens and no image is downloaded.
                boolean res=codesoftInitaliseobject(ip_address,port,preferences);
                if(res) {
                    comStr = new byte[0];
                    byte[] tmpBUf = null;
                    if (print_status.equals("print_receipt") || print_status.equals("print_receipt_open_cashier")) {
                        VAR.PrinterType printerType = PrinterManager.getInstance().getPrinterType();
                        URL url = new URL(imageURL);
                        InputStream stream = url.openConnection().getInputStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        comStr = null;

                        if (bitmap != null && printerType != null) {
                            // The image is converted for the printer type reported by the
                            // PrinterManager singleton; tmpBUf stays null when either is missing.
                            tmpBUf = RemotePrinter.ConvertImage(printerType, bitmap);
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                        // Command order is init, image, feed, cut, beep, with the drawer pulse
                        // appended last for the combined action.
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.init);
                        comStr = ByteArrayUtils.twoToOne(comStr, tmpBUf);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.feed);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.papercut);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.beep);

                        if (print_status.equals("print_receipt_open_cashier")) {
                            comStr = ByteArrayUtils.twoToOne(comStr, Command.open_cashier);
                        }

                    } else if (print_status.equals("open_cashier")) {
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.open_cashier);
                    }
                    if (comStr != null) {
                        // Only one CodeSoft send runs at a time; the send needs a known printer
                        // type on the shared manager.
                        if (!isPrinting && printerManager.getPrinterType() != null) {
                            isPrinting = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    // runnable2 is posted 1.5 seconds after sendData returns,
                                    // whatever it returned, and it marks the job as printed.
                                    printerManager.sendData(comStr,printingTask.getUuid());
                                    handler1.postDelayed(runnable2, 1500);
                                }
                            }.start();
                        } else {
                            // Another send is running or the type is unknown: the gate reopens
                            // without sending and the job stays in QueueList.
                            status1 = true;
                        }

                    } else {
                        System.out.println("posdev_status --------------- status-true(no_img)");
                        // No command bytes: the connection is still closed and the job finished
                        // through runnable2.
                        handler1.postDelayed(runnable2,1500);

                    }
                }else{
                    // Connection failed: the gate reopens and the job waits in QueueList for the
                    // next round.
                    status1=true;
                    System.out.println("posdev_status --------------- status-true(conn_failed)");
                }
            } catch (Exception e) {
                e.printStackTrace();
                status1 = true;
            }
            return bitmap;
        }
        @Override
        protected synchronized void onPostExecute(Bitmap result) {


        }

    }
    /**
     * Completion step for CodeSoft jobs: logs success when a uuid exists, closes the connection,
     * removes the job from QueueList by image URL and resets status1 and isPrinting.
     */
    public Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (printingTask.getUuid() != null) {
                objhelper.updatePrinterLog(printingTask.getUuid(), "Success", "1", preferences);
            }
            System.out.println("posdev_Close --------------- Close connection(sucess)");
            printerManager.close();
            System.out.println("posdev_status --------------- true(sucess)");
            synchronized (QueueList) {
                Iterator<PrintReceiptRes> iterator = QueueList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getImgurl().equals(printingTask.getImgurl())) {
                        iterator.remove();
                        break;

                    }
                }
            }
            printingTask = null;
            status1 = true;
            isPrinting=false;
            // Drops any other pending post of this runnable so the job is not finished twice.
            handler1.removeCallbacks(runnable2);
        }


    };


    /**
     * Bridge through which page code adds print jobs; its methods run on the WebView's JavaScript
     * thread while dining_butler reads the same lists on the main thread.
     */
    private class JsInterface {

        /**
         * Assigns the activity's mContext, since this class has no mContext field.
         */
        JsInterface(Context c) {
            mContext = c;
        }

        /**
         * Positional overload: enqueues a job without a uuid, so no status log is written for it.
         */
        @android.webkit.JavascriptInterface
        public void print_receipt(String name, String img_url,String ipaddress,String port_number,String printer_brand,String printer_model) {
            objprint.setIp_address(ipaddress);
            objprint.setPrinter_name(name);
            objprint.setImgurl(img_url);
            objprint.setStatus("New");
            objprint.setPort_number(port_number);
            objprint.setPrinter_brand(printer_brand);
            objprint.setPrinter_model(printer_model);
            // Id 1 marks the first attempt; dining_butler raises it in each retry round.
            objprint.setId(1);
            // The same object goes into both lists: printList drives dispatch and QueueList keeps
            // it until a success removes it.
            printList.add(objprint);
            QueueList.add(objprint);
            objprint = new PrintReceiptRes();
        }
        @android.webkit.JavascriptInterface
        public void print_receipt(String task) {
            try {
                if(!task.isEmpty()) {
                    Gson gson = new Gson();
                    NodeJsRes nodeJsRes=gson.fromJson(task, NodeJsRes.class);
                    objprint.setIp_address(nodeJsRes.getIp_address());
                    objprint.setImgurl(nodeJsRes.getUrl());
                    objprint.setPrinter_name(nodeJsRes.getName());
                    objprint.setStatus("New");
                    objprint.setPort_number(nodeJsRes.getPort_number());
                    objprint.setPrinter_brand(nodeJsRes.getPrinter_brand());
                    objprint.setPrinter_model(nodeJsRes.getPrinter_model());
                    objprint.setUuid(nodeJsRes.getUuid());
                    objprint.setId(1);
                    printList.add(objprint);
                    QueueList.add(objprint);
                    if(objprint.getUuid()!=null){
                        // Logs the job as received with state "0" as soon as it is queued.
                        objhelper.updatePrinterLog(objprint.getUuid(),getString(R.string.comm_received),"0",preferences);
                    }
                    objprint = new PrintReceiptRes();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Retries the restaurant lookup every five seconds until connectivity returns, then starts it
     * once and stops rescheduling.
     */
    public Runnable netconnetion1 = new Runnable() {
        @Override
        public void run() {
            net_status=DetectConnection.checkInternetConnection(NavigationActivity.this);
            if (net_status){

                new AsyncTaskRunnerPrinter().execute();

            }
            else{
                handler1.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Looks up the restaurant for this device's Android ID and shows its printer-log page, or the
     * Android ID panel when none is found.
     */
    private class AsyncTaskRunnerPrinter extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both panels are hidden and the spinner shown while the lookup runs.
            android_lyt.setVisibility(View.GONE);
            webview1.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected synchronized   String doInBackground(String... params) {
            try{
                // An exception is swallowed and leaves restaurant_id as it was, so an earlier
                // successful lookup still decides the page shown.
                restaurant_id=new ResponseModule().getsection(web_url,android_id);

            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected synchronized  void onPostExecute(String result) {
            progress.setVisibility(View.GONE);
            // A null or empty id shows the Android ID panel so the device can be registered.
            if(restaurant_id==null || restaurant_id.isEmpty()){
                webview1.setVisibility(View.GONE);
                android_lyt.setVisibility(View.VISIBLE);
            }else{
                // The log page URL is the base URL, then the path from
                // CommonUtill.getPrinter_v3(), then "logs/" and the restaurant id.
                webview1.loadUrl(web_url+ CommonUtill.getPrinter_v3()+"logs/"+restaurant_id);
                webview1.setVisibility(View.VISIBLE);
                android_lyt.setVisibility(View.GONE);

            }

        }
    }
    /**
     * Back does not finish the activity directly; the helper shows a confirmation dialog.
     */
    @Override
    public void onBackPressed() {

        objhelper.createOnbackAlert(NavigationActivity.this);

    }

    /**
     * Bridge for the main POS page, exposed as "Android".
     */
    private class WebInterface {
        Context mContext;
        WebInterface(Context c) {
            mContext = c;
        }
        @android.webkit.JavascriptInterface
        public void updateStaffSession(String url,String staff_api_token,String restaurant_uuid,String type,String module){
            NavigationActivity.this.posthardwaredetails(url,staff_api_token,restaurant_uuid,type,module);
        }
        @android.webkit.JavascriptInterface
        public void notificationSound(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            try {
                notificationRingtone.play();
            }catch (Exception e){
                Toast.makeText(mContext,e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }



}

/*
 * Drives an Epson ePOS2 printer over TCP and reports printer problems to the server; it also
 * builds three dialogs for device logout, server host entry and closing the app. print_receipt
 * only adds commands to the Printer's buffer, and printbill then connects, begins a transaction,
 * checks status and sends that buffer, so they are called in that order on the same Printer.
 * Connection and status errors are posted through updatePrinterLog to the address saved in the
 * web_url preference. The class holds no state of its own.
 */
package com.tortenor.pos.epson;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.tortenor.pos.AsyncLogout;
import com.tortenor.pos.R;
import com.tortenor.pos.pojo.ResponseRes;
import com.tortenor.pos.utill.CommonUtill;
import com.tortenor.pos.utill.PrinterInterface;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpsonHelper {
    /**
     * Returns true only when connect, beginTransaction, the online check and sendData all succeed;
     * on success the printer is left connected with the transaction open. Errors from disconnect
     * are ignored because the result is false either way.
     */
    public boolean printbill(String ip_address,Printer mPrinter, Activity context,String uuid,SharedPreferences preferences) {

        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter(ip_address,mPrinter,context,uuid,preferences)) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        if (!isPrintable(status)) {
            // The returned text is discarded here; the call matters for its log post, which
            // happens only when uuid is not null.
            makeErrorMessage(status,context,uuid,preferences);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                return false;
            }
            return false;
        }


        try {
            // Transmits the commands queued on mPrinter, such as those added by print_receipt,
            // with the library's default timeout.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
            return true;
        } catch (Exception e) {
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                return false;
            }
            return false;
        }
    }

    /**
     * Appends one localised string per matching condition with no separator, then logs the result
     * with status "0". Example: cover open plus paper empty yields only the cover-open text,
     * because the paper check requires a closed cover. A printer that is connected but offline and
     * matches none of these checks produces an empty message, which is still logged.
     */
    private  String makeErrorMessage(PrinterStatusInfo status,Activity context,String uuid,SharedPreferences preferences) {
        String msg = "";

        if (status.getConnection() == Printer.FALSE)
        {
            msg += context.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE)
        {
            msg += context.getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY &&  status.getCoverOpen() != Printer.TRUE)
        {
            msg += context.getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON)
        {
            msg += context.getString(R.string.handlingmsg_err_paper_feed);
        }
        // Mechanical and autocutter errors share the same two strings.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR ||  status.getErrorStatus() == Printer.AUTOCUTTER_ERR)
        {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if(status.getErrorStatus() ==  Printer.UNRECOVER_ERR)
        {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }
        // Auto-recoverable errors add a cause only for the four sub-codes listed; any other
        // sub-code adds nothing.
        if(status.getErrorStatus() ==  Printer.AUTORECOVER_ERR)
        {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT)
            {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT)
            {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT)
            {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER)
            {
                msg += context.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0)
        {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        if (uuid != null){
            updatePrinterLog(uuid,msg,"0",preferences);
        }

        return msg;
    }

    /**
     * Blocks printing only when there is no connection or the printer is offline; paper, cover and
     * error states do not stop sendData from being tried.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Opens "TCP:" plus ip_address and starts a transaction, returning true only when both work. A
     * connect failure posts the offline message to the printer log. A beginTransaction failure
     * disconnects, so no connection is left open without a transaction.
     */
    private boolean connectPrinter(String ip_address,Printer mPrinter, Activity context,String uuid,SharedPreferences preferences){
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect("TCP:" + ip_address, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            updatePrinterLog(uuid,context.getString(R.string.handlingmsg_err_offline),"0",preferences);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            // Do nothing
        }

        if (!isBeginTransaction) {
            if (mPrinter == null) {
                return false;
            }

            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Only queues commands: centre alignment, one fed line, the whole bitmap as a single-colour
     * image, then feed-and-cut, plus a pulse when print_status is exactly
     * "print_receipt_open_cashier". Nothing prints until printbill sends the buffer; a null bitmap
     * throws inside the try and returns false.
     */
    public boolean print_receipt(String print_status,Bitmap receipt_image, Printer mPrinter){
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            mPrinter.addImage(receipt_image,0,0,receipt_image.getWidth(),receipt_image.getHeight(),Printer.COLOR_1, 0, 0,Printer.PARAM_DEFAULT,0);
            mPrinter.addCut(Printer.CUT_FEED);
            if (print_status!=null && print_status.equals("print_receipt_open_cashier")){
                mPrinter.addPulse(Printer.PARAM_DEFAULT,0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a fresh lenient Gson and Retrofit client on every call and posts uuid, message and
     * status asynchronously. The outcome is only written to the log under the tag api, so callers
     * never learn whether it arrived.
     */
    public  void updatePrinterLog(String uuid, String message,String status,SharedPreferences preferences){
        final Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtill.getWeb_Url())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        final PrinterInterface apiInterface = retrofit.create(PrinterInterface.class);

        Callback<ResponseRes> callback = new Callback<ResponseRes>() {
            @Override
            public void onResponse(Call<ResponseRes> call, Response<ResponseRes> response) {
                Log.d("api", " Success");
            }

            @Override
            public void onFailure(Call<ResponseRes> call, Throwable t) {
                Log.d("api", "failed");
            }
        };
        String web_url = preferences.getString("web_url","");
        // The target is web_url plus the log path from CommonUtill; createIpaddressAlertDialog
        // stores web_url as the typed host with an http scheme in front and a slash behind.
        apiInterface.postErrorLog(web_url + CommonUtill.getPrinter_update_log(), uuid, message, status).enqueue(callback);
    }

    /**
     * Asks for the admin password before logging out all devices. A match with the saved
     * admin_password preference, or its default when none is saved, starts AsyncLogout, which
     * shows progress1 and closes this dialog only when the server reports success. A mismatch
     * marks the field with an error and keeps the dialog open.
     */
    public void createAlertDialog(Activity activity,String android_id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertdialog, null);
        dialogBuilder.setView(dialogView);

        final ProgressBar progress1 = dialogView.findViewById(R.id.progress);
        ImageView close3 = dialogView.findViewById(R.id.close3);
        final EditText password = dialogView.findViewById(R.id.password);
        Button yes = dialogView.findViewById(R.id.yes);
        Button no = dialogView.findViewById(R.id.no);
        final  AlertDialog alertDialog1 = dialogBuilder.create();
        // Glide loads the close icon and uses the same drawable as its fallback on error.
        Glide.with(activity).load(R.drawable.cross_x40).error(R.drawable.cross_x40).into(close3);

        TextInputLayout  password_layout = dialogView.findViewById(R.id.password_layout);

        close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                if (password.getText().toString().equals(preferences.getString("admin_password", "<ADMIN_PASSWORD>"))){
                    // Each correct tap starts a separate logout request; the button stays enabled
                    // while one is running.
                    new AsyncLogout(progress1,alertDialog1,android_id,activity).execute();
                }else {
                    password_layout.setError("wrong password");
                }
            }
        });

        alertDialog1.show();
    }

    /**
     * Saves the typed host as the server address under web_url and then finishes the activity.
     * Only empty input is rejected; the text is otherwise stored as typed, wrapped in an http
     * scheme and a trailing slash.
     */
    public void createIpaddressAlertDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_ipaddress_dialog, null);
        dialogBuilder.setView(dialogView);
        ImageView close3 = dialogView.findViewById(R.id.close3);
        // The host field reuses the password and password_layout ids from this dialog's layout.
        final EditText host = dialogView.findViewById(R.id.password);
        Button yes = dialogView.findViewById(R.id.yes);
        final  AlertDialog alertDialog1 = dialogBuilder.create();
        Glide.with(activity).load(R.drawable.cross_x40).error(R.drawable.cross_x40).into(close3);

        TextInputLayout  host_layout = dialogView.findViewById(R.id.password_layout);

        close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!host.getText().toString().isEmpty()){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    preferences.edit().putString("web_url","http://"+host.getText().toString()+"/").apply();
                    activity.finish();
                }else {
                    host_layout.setError("Enter Ipaddress / host");
                }
            }
        });

        alertDialog1.show();
    }

    /**
     * OK finishes the given activity; Cancel has no listener, so it only closes the dialog.
     */
    public void createOnbackAlert(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);

        builder.setMessage("Click ok to close the application");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                activity.finish();

            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.show();
    }
}

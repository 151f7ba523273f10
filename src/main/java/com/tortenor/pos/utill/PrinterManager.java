/*
 * Manages one shared connection to a receipt printer, holding a Jolimark RemotePrinter (for a
 * transport type and device address) and a UsbPrinter in separate fields. Callers set the target
 * with initRemotePrinter, open it with connect or connectUsbPrinter, send bytes with sendData or
 * sendUsbData, and finish with close or closeUsbPrinter. Most outcomes are reported by posting a
 * ConnectEvent, SendEvent or CloseEvent with a numeric code on the default EventBus. connect can
 * also send a log line to a remote endpoint through Retrofit. The printer objects, target,
 * detected type and sending flag are instance state that all methods share.
 */
package com.tortenor.pos.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tortenor.pos.event.CloseEvent;
import com.tortenor.pos.event.ConnectEvent;
import com.tortenor.pos.event.SendEvent;
import com.tortenor.pos.pojo.ResponseRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jolimark.printerlib.RemotePrinter;
import com.jolimark.printerlib.UsbPrinter;
import com.jolimark.printerlib.VAR.PrinterType;
import com.jolimark.printerlib.VAR.TransType;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PrinterManager {

    /**
     * Created by connect from transType and devAddress. initRemotePrinter closes it and sets it to
     * null when the target changes, so the next connect builds a new one for the new target.
     */
    private RemotePrinter myPrinter = null;
    /**
     * Every successful open of either printer kind overwrites this, so it reflects whichever
     * printer opened last; on USB it can be set to null when type detection fails.
     */
    private PrinterType printerType = null;

    private TransType transType = null;
    private String devAddress = null;

    private static PrinterManager printerManager = null;
    /**
     * True only while sendData is pushing chunks; the idle-close loop reads it so it does not
     * close the connection in the middle of a print.
     */
    private boolean isSendingData = false;

    private  UsbPrinter usbPrinter = null;

    private PrinterManager(){
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static PrinterManager getInstance(){
        if(printerManager != null)
            return printerManager;
        printerManager = new PrinterManager();
        return printerManager;
    }

    public boolean isPrinterReady() {
        return myPrinter != null;
    }

    public boolean isUsbPrinterReady() {
        return usbPrinter != null;
    }

    /**
     * The current printer is closed and cleared only when the transport or the address differs
     * from the stored one, so repeating the same values keeps an open connection. tp and addr must
     * be non-null because equals is called on them.
     */
    public void initRemotePrinter(TransType tp, String addr){
        if(!tp.equals(transType) || !addr.equals(devAddress)){
            if(myPrinter != null) {
                myPrinter.close();
                myPrinter = null;
            }
            this.transType = tp;
            this.devAddress = addr;
        }
    }

    /**
     * Returns true when the printer is already connected or opens now, false otherwise. When uuid
     * is non-null, each outcome is also sent to the remote log with status "0", and preferences
     * supplies that log's URL.
     */
    public boolean connect(String uuid, SharedPreferences preferences){

        // If no address has been set through initRemotePrinter, posts 294 and stops without
        // creating a printer.
        if(TextUtils.isEmpty(transType + "") || TextUtils.isEmpty(devAddress)){
            EventBus.getDefault().post(new ConnectEvent(294));
            return false;
        }

        // Reuses the existing object: if it is connected, nothing is opened and 293 is posted; if
        // not, the same object is reopened.
        if(myPrinter != null){
            if(myPrinter.isConnected()){
                EventBus.getDefault().post(new ConnectEvent(293));
                Log.d("connect", "-------------------------存在连接");
                if(uuid!=null)
                {
                    updatePrinterLog(uuid, "Connection Exist", "0", preferences);
                }

                return true;
            }else {
                System.out.println("vicky_open --------------- Opening Connection");
                boolean ret = myPrinter.open();

                if(ret){
                    // The printer type is read only after a successful open, so getPrinterType is
                    // valid only from that point.
                    printerType = myPrinter.getPrinterType();
                    EventBus.getDefault().post(new ConnectEvent(291));
                    System.out.println("vicky_open --------------- Opening Connection succeed");
                    if(uuid!=null)
                    {
                        updatePrinterLog(uuid, "Printer Connection success", "0", preferences);
                    }
                    return true;
                }else{
                    EventBus.getDefault().post(new ConnectEvent(292));
                    System.out.println("vicky_open --------------- Opening Connection(Failed)");
                    if(uuid!=null)
                    {
                        updatePrinterLog(uuid, "Printer Connection Failed", "0", preferences);
                    }

                    return false;
                }
            }
        }else { // case for this is new printer
            // Reached on the first connect, or after initRemotePrinter dropped the old object;
            // builds a printer for the stored target.
            Log.d("connect", "------------------------- RemotePrinter对象不存在，创建");
            myPrinter = new RemotePrinter(transType, devAddress);
            boolean ret = myPrinter.open();
            System.out.println("vicky_open --------------- Opening Connection");
            if (ret) {
                printerType = myPrinter.getPrinterType();
                EventBus.getDefault().post(new ConnectEvent(291));
                System.out.println("vicky_open --------------- Opening Connection(success)");
                if(uuid!=null)
                {
                    updatePrinterLog(uuid, "Printer Connection success", "0", preferences);
                }

                return true;
            } else {
                EventBus.getDefault().post(new ConnectEvent(292));
                System.out.println("vicky_open --------------- Opening Connection(Failed)");

                if(uuid!=null)
                {
                    updatePrinterLog(uuid, "Printer Connection Failed", "0", preferences);
                }
                return false;
            }
        }
    }

    /**
     * Proceeds only when initRemotePrinter set the transport to TRANS_USB, and otherwise posts
     * 294. Results come only through events: 293 if already connected, 336 if the open and type
     * detection succeed, 352 if the open succeeds but the type is null, and 292 if the open fails.
     */
    public void connectUsbPrinter(Context context){
        if(transType == null || !transType.equals(TransType.TRANS_USB)){
            EventBus.getDefault().post(new ConnectEvent(294));
            return ;
        }

        if(usbPrinter != null){

            if(usbPrinter.isConnected()) {
                EventBus.getDefault().post(new ConnectEvent(293));
                Log.d("connect", "-------------------------权限已获取");
            }else{
                boolean ret = usbPrinter.openUsbPrinter(3000);

                if (ret) {
                    printerType = usbPrinter.getPrinterType();

                    // A null type counts as a failure, so the port is closed instead of being left
                    // open with an unknown printer.
                    if(printerType == null){
                        EventBus.getDefault().post(new ConnectEvent(352));
                        Log.d("connect", "-------------------------类型失败");

                        usbPrinter.closeUsbPrinter();
                    }else{
                        EventBus.getDefault().post(new ConnectEvent(336));
                        Log.d("connect", "-------------------------找到打印机");
                    }
                } else {
                    EventBus.getDefault().post(new ConnectEvent(292));
                    Log.d("connect", "-------------------------权限获取失败");

                    usbPrinter.closeUsbPrinter();
                }
            }

        }else { // case for this is new printer
            Log.d("connect", "------------------------- UsbPrinter对象不存在，创建");
            // The Context is used only here, when the UsbPrinter is first created; later calls
            // ignore it.
            usbPrinter = new UsbPrinter(context);
            boolean ret = usbPrinter.openUsbPrinter(3000);

            if (ret) {
                printerType = usbPrinter.getPrinterType();

                if(printerType == null){
                    EventBus.getDefault().post(new ConnectEvent(352));
                    Log.d("connect", "-------------------------类型失败");

                    usbPrinter.closeUsbPrinter();
                }else{
                    EventBus.getDefault().post(new ConnectEvent(336));
                    Log.d("connect", "-------------------------找到打印机");
                }
            } else {
                EventBus.getDefault().post(new ConnectEvent(292));
                Log.d("connect", "-------------------------权限获取失败");

                usbPrinter.closeUsbPrinter();
            }
        }
    }

    /**
     * 发送usb数据
     */
    public int sendUsbData(byte[] sendData ){
        // Null data posts 324 and nothing is sent.
        if(sendData == null){
            EventBus.getDefault().post(new SendEvent(324));
            return -1;
        }

        if(usbPrinter != null){
            int ret = usbPrinter.sendUsbPrinter(sendData);

            // Only a full write counts as success: for example, 1500 bytes written out of 2000
            // posts 296.
            if (ret == sendData.length) {
                EventBus.getDefault().post(new SendEvent(295));
            } else {
                EventBus.getDefault().post(new SendEvent(296));
                Log.i("发送结果：", "失败");
            }
        }
        return -1;
    }


    /**
     * 发送数据
     * @param sendData  发送字节数组，按1024字节分段发送
     * @return  >0 实际发送长度； -1 send失败
     */
    public int sendData(byte[] sendData, String uuid){
        try {

            if(sendData == null){
                EventBus.getDefault().post(new SendEvent(324));
                return -1;
            }
            System.out.println("vicky_Print --------------- Printing start");
            // Returns -1 without posting any event when no remote printer is connected, so connect
            // must have succeeded first.
            if(myPrinter == null || !myPrinter.isConnected())
                return -1;
            int calcDataLength = 0;
            // The flag is cleared on both the normal path and the exception path, so the
            // idle-close loop is not blocked for good.
            isSendingData = true;
            // Sends the data in 1024-byte pieces and adds up the count each piece reports. For
            // example, 2500 bytes go as 1024, 1024 and 452, and success needs the total to equal
            // 2500.
            List<byte[]> dataList = ByteArrayUtils.split(sendData, 1024);

            for (int i = 0; i < dataList.size(); i++) {
                int sendDataLength = myPrinter.sendData(dataList.get(i));
                calcDataLength += sendDataLength;
            }
            if (calcDataLength == sendData.length) {
                EventBus.getDefault().post(new SendEvent(295));
                System.out.println("vicky_Print --------------- Printing End(Success)");
            } else {
                EventBus.getDefault().post(new SendEvent(296));
                System.out.println("vicky_Print --------------- Printing End(Failed)");
                Log.i("发送结果：", "失败");
            }
            isSendingData = false;
            return calcDataLength;
        } catch (Exception e) {
            e.printStackTrace();
            isSendingData = false;
            EventBus.getDefault().post(new SendEvent(296));
        }
        return -1;
    }

    /**
     * Builds a new Retrofit client on every call and enqueues the request asynchronously, so
     * connect does not wait for it. The lenient Gson accepts loosely formed JSON in the reply. The
     * result is only logged.
     */
    public void updatePrinterLog(final String uuid, final String message, final String status, SharedPreferences preferences)
    {

        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtill.getWeb_Url())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        PrinterInterface apiInterface = retrofit.create(PrinterInterface.class);
        Callback<ResponseRes> callback = new Callback<ResponseRes>() {
            @Override
            public void onResponse(Call<ResponseRes> call, Response<ResponseRes> response) {
                // Only HTTP 200 is logged as success; other status codes are ignored.
                if (response != null) {
                    if (response.code() == 200) {
                        Log.d("api_sucess", message +" " +uuid);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseRes> call, Throwable t) {
                Log.d("api_failed", "failed");
            }
        };
        // The log goes to the stored "web_url" plus printer/update_log; the base URL from
        // CommonUtill is only Retrofit's default.
        String web_url = preferences.getString("web_url", "");
        apiInterface.postErrorLog(web_url + CommonUtill.getPrinter_update_log(), uuid, message, status).enqueue(callback);
    }


    /**
     * 接收数据
     * @return 接收的数据
     */
    public byte[] recvData() {
        // Always returns a 1024-byte buffer, whatever number of bytes arrived; unfilled bytes stay
        // zero. A remote printer object must exist, which means connect has run.
        byte[] recData = new byte[1024];
        myPrinter.recvData(recData);
        return recData;
    }

    /**
     * 判断是否已打开连接
     * @return  true 已打开连接；
     *          false 未打开连接或对象为null
     */
    public boolean isConnected() {
        if(myPrinter != null){
            return myPrinter.isConnected();
        }else{
            return false;
        }
    }

    public boolean isUsbConnected() {
        if(usbPrinter != null){
            return usbPrinter.isConnected();
        }else{
            return false;
        }
    }

    /**
     * The return value equals the code posted in the CloseEvent: 313 when close reports success,
     * 320 when it reports failure, 297 when the object exists but is not connected, and 304 when
     * there is no object. The object is kept after closing, so a later connect reopens it.
     */
    public int close(){
        if(myPrinter != null){
            if(myPrinter.isConnected()){
                boolean ret = myPrinter.close();
                if(ret){
                    //设置打印机已关闭
                    EventBus.getDefault().post(new CloseEvent(313));
                    return 313;
                }else{
                    EventBus.getDefault().post(new CloseEvent(320));
                    return 320;
                }
            }else{
                EventBus.getDefault().post(new CloseEvent(297));
                return 297;
            }
        }else {
            EventBus.getDefault().post(new CloseEvent(304));
            return 304;
        }
    }

    /**
     * Uses the same return and event codes as close, applied to the USB printer.
     */
    public int closeUsbPrinter(){
        if(usbPrinter != null){
            if(usbPrinter.isConnected()){
                boolean ret = usbPrinter.closeUsbPrinter();
                if(ret){
                    //设置打印机已关闭
                    EventBus.getDefault().post(new CloseEvent(313));
                    return 313;
                }else{
                    EventBus.getDefault().post(new CloseEvent(320));
                    return 320;
                }
            }else{
                EventBus.getDefault().post(new CloseEvent(297));
                return 297;
            }
        }else {
            EventBus.getDefault().post(new CloseEvent(304));
            return 304;
        }
    }

    public PrinterType getPrinterType(){
        return printerType;
    }

    public TransType getTransType(){
        return transType;
    }

    public String getAddress(){
        return devAddress;
    }

    /**
     * 每20秒检查一次，非WIFI连接且未在发送数据时关闭连接
     */
    private void openTimeToClose(){
        // Every 20 seconds, closes a connected remote printer whose transport is not Wi-Fi, but
        // not while sendData is running. The loop has no exit, so the thread keeps running once
        // started.
        new Thread(){
            @Override
            public void run(){
                while (true){
                    if(transType != null && !transType.equals(TransType.TRANS_WIFI) && myPrinter != null
                            && myPrinter.isConnected() && !isSendingData){
                        myPrinter.close();
                    }
                    try {
                       Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

}

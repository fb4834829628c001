package com.welrazo.lilly.surface;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

//The Activity Class is used to bridge the communication between the user and the GooglePlay Billing Client. It also provides the possibility
//to watch the the shop's benefits

public class PurchaseActivity extends AppCompatActivity {

    //TAG for Debug purpose
    private final String TAG = this.getClass().getSimpleName();

    //Label of the SKU currently in possession of this Activity
    private final String PRO_LABEL = "snore_premium";

    //Client which is used to connect to the GooglePlay Billing Service
    private BillingClient billingClient;

    //Object contains Information about the currently used SKU. This will be used to build the Parameters to start the Billing Process
    private SkuDetails skuDetails;

    //Thread used to alterate the GUI while the Activity triggers receiving the SkuDetails by the Billing Client.
    private Waiter waiter;

    //Thread which notifies the Waiter as soon as the SkuDetails have arrived
    private Notifier notifier;

    //Mutual Exclusion object for the Waiter-Thread
    private Object lock;

    //Flag representing the current state of receiving the Information from GooglePlay. As soon as the information is arriving that flag gets changed
    //to true to make the Waiter code be maxed out.
    private AtomicBoolean detailsInitialized;

    //Application's Shared Preferences
    private SharedPreferences sharedPreferences;

    private void buyPremium(SkuDetails skuDetails){

        //Building up the request params
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        //Launches the purchase flow for the given SKU
        billingClient.launchBillingFlow(this, billingFlowParams);

    }

    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new PurchaseAcknowledgeListener(this);

    public void onPurchaseAcknowledged(@NonNull BillingResult billingResult) {
        Toast.makeText(getApplicationContext(), getString(R.string.purchase_toast_purchased), Toast.LENGTH_LONG).show();
    }

    private void handlePurchase(Purchase purchase){

        this.sharedPreferences.edit()
                .putInt("p_status", 34)
                .apply();


        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchase = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchase, acknowledgePurchaseResponseListener);
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.purchase_toast_purchased), Toast.LENGTH_LONG).show();
            }
        }
    }

    private final PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

            switch (billingResult.getResponseCode()){
                case BillingClient.BillingResponseCode.OK:
                    if(list != null){
                        for(Purchase purchase : list){
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                handlePurchase(purchase);
                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    sharedPreferences
                            .edit()
                            .putInt("p_status", 34)
                            .apply();
                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_toast_purchased), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void initBillingClient(){

        billingClient = BillingClient
                .newBuilder(PurchaseActivity.this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();

    }

    //Requests available products by passing a SkuDetailsParams Object
    private void loadAvailableProducts(){

        List<String> skuList = new ArrayList<>();
        skuList.add(PRO_LABEL);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new PurchaseSkuDetailsListener(this));
    }

    private void startBillingClient(){
        if( billingClient == null){
            initBillingClient();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                Log.e(TAG, "onBillingServiceDisconnected");
                Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();

                //TODO:Try to restart the connection on the next request to the Google Play by calling the startConnection() method.
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    loadAvailableProducts();

                }else{

                    Log.e(TAG, "onBillingSetupFinished: status of billingResult is not OK");
                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    //The Notifier Thread
    public class Notifier extends Thread{

        private final Object lock;

        Notifier(Object lock){
            this.lock = lock;
        }

        @Override
        public void run() {
            synchronized (this.lock){
                detailsInitialized.set(true);
                this.lock.notify();
            }
        }
    }

    //Waiter Thread to watch the Application for the state of the Variable "detailsInitialized" and wait until the Thread will be notified by the
    //Notifier Thread to use the object's function to update the GUI
    public class Waiter extends Thread{

        private final Object lock;

        Waiter(Object lock){
            this.lock = lock;
        }

        static void rotateLoader(int[] angle, ImageView loader){
            angle[0] = angle[0] - 20;
            loader.setRotation(angle[0]);
        }

        public void onBuyClicked(View v){
            buyPremium(skuDetails);
        }

        public void onTimeout(){
            Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();
            detailsInitialized.set(true);
        }

        //Modifying the UI Elements out of the UI Thread causes strange errors :D
        public void onDetailsReady(ImageView loader){

            Button buy_button = findViewById(R.id.purchase_button_buy);

            loader.setVisibility(View.GONE);
            if(skuDetails != null){
                buy_button.setEnabled(true);
                buy_button.setClickable(true);
                buy_button.setAlpha(1);
                buy_button.setText("   " + getString(R.string.purchase_button_buy) + ": " + skuDetails.getPrice() + "   ");
                buy_button.setOnClickListener(new PurchaseBuyClickListener(this));
            }else{

                //Something went wrong!
                buy_button.setText(getString(R.string.purchase_button_error));
                Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();

            }

        }

        @Override
        public void run() {

            //Prevent endless loading and provide user feedback.
            long startTime = System.currentTimeMillis();

            //Preparing the loading image
            ImageView loader = findViewById(R.id.purchase_image_load);
            int[] angle = {0};

            synchronized (this.lock){
                while(!detailsInitialized.get()){
                    try {
                        this.lock.wait(100);
                        runOnUiThread(new PurchaseLoaderRotator(angle, loader));
                        if(startTime + 10000 < System.currentTimeMillis()){
                            runOnUiThread(new PurchaseTimeoutRunner(this));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            runOnUiThread(new PurchaseDetailsReadyRunner(this, loader));

        }
    }

    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list){

        if(list != null && !list.isEmpty()){
            skuDetails = list.get(0);

            try{
                notifier.start();
            }catch (IllegalThreadStateException e){
                //The notifier was already started, so we need to notify the waiter by ourselves
                Log.e(TAG, "IllegalThreadState - Notifying Waiter Thread manually");

                synchronized (this.lock){
                    this.detailsInitialized.set(true);
                    this.lock.notifyAll();
                }
            }
        }else{

            Log.e(TAG, "loadAvailableProducts: Error while trying to fetch skuList");
            Toast.makeText(getApplicationContext(), getString(R.string.purchase_internet_lost), Toast.LENGTH_LONG).show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.sharedPreferences = getSharedPreferences(Util.getPreferences_name(), MODE_PRIVATE);

        //TODO:refactor
        if( this.sharedPreferences.getBoolean(Util.getPreferences_darkmode(), false) )
            setContentView(R.layout.activity_purchase_dark);
        else
            setContentView(R.layout.activity_purchase);

        findViewById(R.id.purchase_button_back).setOnClickListener(new PurchaseBackClickListener(this));
        findViewById(R.id.purchase_button_mail).setOnClickListener(new PurchaseMailClickListener(this));

        detailsInitialized = new AtomicBoolean(false);
        lock = new Object();

        waiter = new Waiter(lock);
        notifier = new Notifier(lock);

        waiter.start();
        startBillingClient();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(waiter != null && waiter.isAlive()){
            waiter.interrupt();
            detailsInitialized.set(true);
        }
    }

    public void onBackClicked(View v){
        finish();
    }

    public void sendMail(View v){

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@sleep-app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.purchase_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT   , "");

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.purchase_mail_title)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PurchaseActivity.this, getString(R.string.purchase_mail_noclients), Toast.LENGTH_SHORT).show();
        }

    }

}

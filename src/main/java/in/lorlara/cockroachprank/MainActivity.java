/*
 * Drives the prank's main screen: once overlay permission is granted, it starts MyService at once,
 * or CountDownService after a delay chosen in a spinner, and it can stop both. The delay choice is
 * saved to SharedPreferences in onPause and restored in onResume, while startPet and stopPet
 * record an is_pet_showed flag. It also shows a banner ad and sends the messaging token to a web
 * service five seconds after launch. A bottom sheet of other apps is filled from a second web call
 * whose result is cached in AppJsonArray. A notification intent can open a store page or link and
 * report its id to MyService.
 */
package in.lorlara.cockroachprank;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.lorlara.cockroachprank.util.AdverticementAPICallingService;
import in.lorlara.cockroachprank.util.ClsComman;
import in.lorlara.cockroachprank.util.CountDownService;
import in.lorlara.cockroachprank.util.MarginDecoration;
import in.lorlara.cockroachprank.util.MyService;
import in.lorlara.cockroachprank.util.SharePrefrClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnPlayOutsideApp;
    private ImageView btnStopOnScreen;
    private ImageView btnSettingOutside;
    ImageView button_more_apps;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    RadioButton rbImmediately, rbDelay;
    Spinner spinnerDelay;
    /**
     * Request code for the overlay settings screen; onActivityResult checks it before retrying
     * startPrank.
     */
    private static int overlayRequestCode = 33;

    /**
     * regid holds the messaging token that CheckVersion sends; date is the cut-off day, set in
     * onCreate, after which the more-apps button appears.
     */
    String regid = "",date="";
    RecyclerView mListViewbottomSheet;
    AppListAdapter adapterApp;
    BottomSheetDialog bottomSheetDialog;
    RelativeLayout progress_containerAppList;
    RelativeLayout rlAdContainer;
    FirebaseAnalytics mFirebaseAnalytics;
    AdView mAdView;
    SharePrefrClass sharePrefrClass;
    /**
     * Registered in onCreate for the "tokenReceiver" action and unregistered in onDestroy; it
     * overwrites regid with the "token" extra, so a later registration call sends the newest
     * token.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String webToken = intent.getStringExtra("token");

            if (webToken != null) {
                regid = webToken;
            } else {
                regid = webToken;
            }

        }
    };
    /**
     * Cached app list from getHomeAppData; while it is non-empty, reopening the sheet reuses it
     * without a new request.
     */
    JSONArray AppJsonArray = new JSONArray();
    GridLayoutManager gLayout;

    /**
     * Needs sharePrefrClass, rlAdContainer and mFirebaseAnalytics to be set first, so onCreate
     * calls it only after them. The banner unit id comes from stored preferences when isContains()
     * is true; otherwise the ClsComman default is used.
     */
    public void bindAdvertisement() {

        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsComman.ADV_BANNER_ID);
        }
        // Taps that leave the app are logged as a Firebase Analytics event, with the app name plus
        // " Banner" in all three parameters.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle bundle_adv = new Bundle();
                bundle_adv.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle_adv.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle_adv.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle_adv);
            }
        });
        mAdView.loadAd(ClsComman.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayOutsideApp:
                // From API 23 drawing over other apps needs explicit user permission; without it
                // the settings screen opens and this call returns, and startPrank runs later from
                // onActivityResult only if the permission was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // ask for setting
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(myIntent, overlayRequestCode);
                        return;
                    }

                }
                startPrank();
                break;
            case R.id.btnStopOnScreen:
                stopPet();
                break;
            case R.id.btnSettingOutside:
               // A running MyService is stopped before the settings screen opens.
               if(isServiceRunning(MyService.class,this)) {
                   stopService(new Intent(this, MyService.class));
               }
                startActivity(new Intent(this, OutsideSettings.class));

                break;
            case R.id.button_more_apps:
                // The sheet and its three-column grid are rebuilt on every tap, so the progress
                // view and list fields always point at the newest sheet.
                bottomSheetDialog = new BottomSheetDialog(this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                mListViewbottomSheet = (RecyclerView) view.findViewById(R.id.rvAppNavigations);
                TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                progress_containerAppList = (RelativeLayout) view.findViewById(R.id.progress_container);
                mListViewbottomSheet.addItemDecoration(new MarginDecoration(1, 1, false));
                mListViewbottomSheet.setHasFixedSize(true);
                int mNoOfColumns = 3;
                gLayout = new GridLayoutManager(this, mNoOfColumns);
                mListViewbottomSheet.setLayoutManager(gLayout);

                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.show();
                // A cached list is shown at once; otherwise callHomeScreenDataApp fetches it, or
                // dismisses the sheet when no network is available.
                if (AppJsonArray.length() > 0) {
                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MainActivity.this, AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);

                } else {
                    callHomeScreenDataApp();
                }
                break;
        }
    }

    /**
     * Shows the fetched apps as a grid; each JSON entry is read for AppName, ImagePath, AppURL and
     * AppID.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
        JSONArray array;
        private Context mContext;

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView grid;
            LinearLayout cardView;
            ImageView imgView;

            MyViewHolder(View view) {
                super(view);
                grid = (TextView) view.findViewById(R.id.grid_text);
                cardView = (LinearLayout) view.findViewById(R.id.cardView);
                imgView = (ImageView) view.findViewById(R.id.imgView);

            }
        }

        AppListAdapter(Context c, JSONArray Imageid) {
            mContext = c;
            array = Imageid;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_single_app_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            try {

                TextView text = ((TextView) holder.grid.findViewById(R.id.grid_text));
                text.setText(array.getJSONObject(position).getString("AppName"));

                loadImageHorizontalList(array.getJSONObject(position).getString("ImagePath"), holder.imgView);

                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String[] AppURLValues = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");
                            shareApp(AppURLValues[0]);
                            // Reports the tapped AppID to MyService with an empty type, unlike the
                            // notification path in onCreate, which sends type "Notification".
                            Intent in = new Intent(MainActivity.this, MyService.class);
                            in.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            in.putExtra("type", "");
                            startService(in);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The card does exactly the same as the image tap above.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String[] AppURLValues = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");
                            shareApp(AppURLValues[0]);
                            Intent in = new Intent(MainActivity.this, MyService.class);
                            in.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            in.putExtra("type", "");
                            startService(in);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * A null URL clears the image; otherwise the launcher icon shows while loading or for an
         * empty URI, and the result is cached in memory and on disk.
         */
        public void loadImageHorizontalList(String imgURL, ImageView imgview) {
            try {
                if (imgURL != null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.ic_launcher)
                            .showImageForEmptyUri(R.mipmap.ic_launcher)
                            .cacheInMemory(true)
                            .cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(imgURL, imgview, options);
                } else {
                    imgview.setImageDrawable(null);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return array.length();
        }
    }


    /**
     * Order matters here: sharePrefrClass, mFirebaseAnalytics and rlAdContainer must exist before
     * bindAdvertisement, bindViews must run before the date check uses button_more_apps, and
     * ImageLoader is initialised before any adapter can call displayImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        date = "29/06/2017";
        sharePrefrClass = new SharePrefrClass(getApplicationContext());

        // Stored ad ids are used when present; otherwise defaults apply and
        // AdverticementAPICallingService is started.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(this, sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(this, ClsComman.ADV_APP_ID);
            Intent intent1 = new Intent(this, AdverticementAPICallingService.class);
            startService(intent1);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        bindAdvertisement();
        getSupportActionBar().hide();
        bindViews();
        sharedPreferences = getApplicationContext().getSharedPreferences("ScorpionPrankPreference", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The receiver is registered before regid is seeded, so a token broadcast after this point
        // replaces the initial value.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        regid = FirebaseInstanceId.getInstance().getToken();

        Intent intent = getIntent();
        // Only intents whose "From" extra is "NotiticationPage" are handled; the payload is a JSON
        // string in NotificationJSONObject.
        if (intent != null && intent.hasExtra("From") && intent.getStringExtra("From").equals("NotiticationPage")) {
            try {
                JSONObject obj = new JSONObject(intent.getStringExtra("NotificationJSONObject"));
                if (!obj.getString("AppURL").equals("")) {
                    // Store URLs open the store app through shareApp, using the same id extraction
                    // as the app grid; any other non-empty URL opens through ACTION_VIEW.
                    if (obj.getString("AppURL").contains("play.google.com")) {
                        shareApp(obj.getString("AppURL").split("=")[1].split("&")[0]);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(obj.getString("AppURL")));
                        startActivity(i);
                    }
                }
                // The NotificationID is always reported, even when AppURL is empty.
                Intent in = new Intent(this, MyService.class);
                in.putExtra("KEY1", obj.getString("NotificationID"));
                in.putExtra("type", "Notification");
                startService(in);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Today is formatted and parsed back so the time of day is dropped and only whole days are
        // compared; the button shows only when the cut-off day is strictly earlier than today.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date1 = null;
        try {
            date1 = formatter.parse(date);

            Date date = new Date();
            String strDate = formatter.format(date);
            Date date2 = formatter.parse(strDate);
            if (date1.compareTo(date2) < 0) {
                button_more_apps.setVisibility(View.VISIBLE);
            } else {
                button_more_apps.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Global image loader set-up with memory and disk caching and a loader drawable while
        // images load.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(ContextCompat.getDrawable(this, R.drawable.loader)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
        callHomeScreenData();
    }

    /**
     * Fetches the app list on a background thread, stores it in AppJsonArray, then fills the sheet
     * on the UI thread.
     */
    public class getHomeAppData extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        JSONObject ResultJsonObject = new JSONObject();

        @Override
        protected void onCancelled() {
            progress_containerAppList.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = ClsComman.CallWebserviceApps(params);
                // Both the error marker and "NetworkException" are treated as no connectivity;
                // other exceptions return false with noInternet left false.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    ResultJsonObject = new JSONObject(response);
                    // An empty Message means success, and Data is copied into a fresh JSONArray;
                    // any other Message leaves the list empty.
                    if (ResultJsonObject.getString("Message").equals("")) {
                        AppJsonArray = new JSONArray(ResultJsonObject.getJSONArray("Data").toString());
                    } else {
                        AppJsonArray = new JSONArray();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // With success, a non-empty list is bound to the grid and an empty one closes the
            // sheet; with no connectivity a toast is shown; every path hides the progress view.
            if (success) {
                if (AppJsonArray.length() > 0) {
                    progress_containerAppList.setVisibility(View.GONE);
                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MainActivity.this, AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);

                } else {
                    bottomSheetDialog.dismiss();
                }
            } else {
                if (noInternet) {
                    progress_containerAppList.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Internet connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            progress_containerAppList.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the more-apps tap, after the sheet and progress_containerAppList exist;
     * when offline it closes the sheet without a message.
     */
    public void callHomeScreenDataApp() {
        if (isInternetAvailable()) {
            Log.e("Netowrk available", "available");
            try {
                progress_containerAppList.setVisibility(View.VISIBLE);
                // The parameters are passed unchanged to ClsComman.CallWebserviceApps.
                new getHomeAppData().execute("getAPPList",
                        "AppID", "88");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            bottomSheetDialog.dismiss();
            progress_containerAppList.setVisibility(View.GONE);
        }
    }

    /**
     * regid is read when the Runnable runs, 5000 ms later, so a token that arrives in that window
     * is the one sent; without a network no registration is tried.
     */
    public void callHomeScreenData() {
        if (isInternetAvailable()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckVersion().execute("InsertDeviceID",
                            "DeviceID", regid, "DeviceType", "Android", "AppID", "88");
                }
            }, 5000);
        }
    }

    // Registers the device token with the web service
    public class CheckVersion extends AsyncTask<String, Void, Boolean> {

        /**
         * noInternet is set but not read; response keeps the raw reply for the log.
         */
        boolean noInternet = false;
        String response = "";

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                response = ClsComman.CallWebservice(params);
                Log.d("response", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                Log.e("1", "Updated");
            } else {
                Log.e("2", "not Updated");
            }
        }

        private boolean MyStartActivity(Context c, Intent aIntent) {
            try {
                c.startActivity(aIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * A network that is still connecting also counts as available.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void shareApp(String AppUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUrl)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by fully qualified class name against the services the ActivityManager reports as
     * running.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void bindViews() {
        button_more_apps = (ImageView) findViewById(R.id.button_more_apps);
        btnPlayOutsideApp = (ImageView) findViewById(R.id.btnPlayOutsideApp);
        btnStopOnScreen = (ImageView) findViewById(R.id.btnStopOnScreen);
        btnSettingOutside = (ImageView) findViewById(R.id.btnSettingOutside);

        btnPlayOutsideApp.setOnClickListener(this);
        btnStopOnScreen.setOnClickListener(this);
        btnSettingOutside.setOnClickListener(this);
        button_more_apps.setOnClickListener(this);

        rbImmediately = (RadioButton) findViewById(R.id.rbImmediately);
        rbDelay = (RadioButton) findViewById(R.id.rbDelay);
        spinnerDelay = (Spinner) findViewById(R.id.spinnerDelay);
        // Delay choices as strings; startPrank parses the selected one to an int, while
        // saveSettings stores only its position.
        String[] time = new String[]{"5", "10", "20", "30", "60", "90", "120"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, time);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDelay.setAdapter(adapter);
    }

    /**
     * Returns without doing anything if either service is already running, so repeated taps never
     * start a second prank.
     */
    private void startPrank() {
        if (isServiceRunning(MyService.class, this) || isServiceRunning(CountDownService.class, this))
            return;
        Log.e("1", "1");
        if (rbDelay.isChecked()) {
            Log.e("if", "if");
            int time = Integer.parseInt((String) spinnerDelay.getSelectedItem());
            Intent i = new Intent(MainActivity.this, CountDownService.class);
            // The parsed value, for example 20 when "20" is selected, is written under
            // key_time_delay before CountDownService starts.
            editor.putInt("key_time_delay", time);
            editor.apply();
            startService(i);
        } else {
            startPet();
        }
    }

    /**
     * Starts MyService directly and records is_pet_showed as false, writing it synchronously with
     * commit.
     */
    private void startPet() {
        // Start Service
        Log.e("MainActivity", "startPet");
        Intent i = new Intent(MainActivity.this, MyService.class);
        startService(i);
        editor.putBoolean("is_pet_showed", false);
        editor.commit();
    }

    /**
     * Stops both the running prank and any pending countdown, and records is_pet_showed as true.
     */
    private void stopPet() {
        Intent i = new Intent(MainActivity.this, MyService.class);
        stopService(i);
        editor.putBoolean("is_pet_showed", true);
        editor.commit();
        Intent i2 = new Intent(MainActivity.this, CountDownService.class);
        stopService(i2);
    }

    /**
     * Called from onPause; it saves the spinner position and the immediate flag for
     * restoreSettings.
     */
    private void saveSettings() {
        int timeDelay = spinnerDelay.getSelectedItemPosition();
        editor.putBoolean("key_start_immediately", rbImmediately.isChecked());
        editor.putInt("key_time_delay_position", timeDelay);
        editor.apply();
    }

    /**
     * Defaults to immediate start and position 0 ("5") when nothing is saved; the spinner is
     * enabled only for delayed start.
     */
    private void restoreSettings() {
        int timeDelay = sharedPreferences.getInt("key_time_delay_position", 0);
        boolean isStartImmediately = sharedPreferences.getBoolean("key_start_immediately", true);
        rbImmediately.setChecked(isStartImmediately);
        rbDelay.setChecked(!isStartImmediately);
        spinnerDelay.setEnabled(!isStartImmediately);
        spinnerDelay.setSelection(timeDelay);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The permission is checked again on return because the settings screen's result code does
        // not say whether it was granted.
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this))
                startPrank();
            else
                Toast.makeText(this, "You must enable overlay permission to use this function", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // random is 1, 2 or 3, and only 3 passes random % 3 == 0, so while key_rated_app is false
        // one back press in three on average is ignored.
        Random generator = new Random();
        int random = generator.nextInt(3) + 1;
        if (!sharedPreferences.getBoolean("key_rated_app", false)  // not rated yet
                && random % 3 == 0) {
            // stay on the screen this time
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreSettings();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate and releases the banner created in
        // bindAdvertisement.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * The two radio buttons are kept mutually exclusive here by hand, and the delay spinner is
     * enabled only while rbDelay is chosen.
     */
    public void timer_click(View v) {
        switch (v.getId()) {
            case R.id.rbImmediately:
                rbDelay.setChecked(false);
                spinnerDelay.setEnabled(false);
                break;
            case R.id.rbDelay:
                rbImmediately.setChecked(false);
                spinnerDelay.setEnabled(true);
                break;
        }
    }
}

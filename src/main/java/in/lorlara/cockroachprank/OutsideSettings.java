/*
 * Lets the user set how many animals appear outside, their size and speed (or random size and
 * speed), and the animal type, and keeps each choice in SharedPreferences. onCreate binds the
 * views, sets the seek bar ranges and listeners, then loads a banner ad and an interstitial ad.
 * onResume loads the stored values into the controls and onPause writes them back. The plus/minus
 * buttons, seek bars and random switches all act on three CustomSeekBar values that store offsets
 * from a minimum, so the saved numbers are real values. Back or up saves, then either shows the
 * loaded interstitial, whose closing finishes the activity, or finishes at once.
 */
package in.lorlara.cockroachprank;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.lorlara.cockroachprank.common.CustomSeekBar;
import in.lorlara.cockroachprank.util.ClsComman;
import in.lorlara.cockroachprank.util.SharePrefrClass;

/**
 * Registers itself as the listener for the three seek bars and the two random switches.
 */
public class OutsideSettings extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private CustomSeekBar amountSeekBar;
    private TextView amountText;
    private ImageView minusAmountButton;
    private ImageView plusAmountButton;
    private Switch sizeSwitch;
    private CustomSeekBar sizeSeekBar;
    private TextView sizeText;
    private ImageView minusSizeButton;
    private ImageView plusSizeButton;
    private Switch speedSwitch;
    private CustomSeekBar speedSeekBar;
    private TextView speedText;
    private ImageView minusSpeedButton;
    private ImageView plusSpeedButton;
    private RadioGroup animalTypeGroup;
    /**
     * Opened in onCreate; restoreSettings reads from it and the editor below writes to it.
     */
    private SharedPreferences prefs;
    /**
     * One editor is kept for the activity's whole life; saveSettings reuses it and calls apply,
     * which writes asynchronously.
     */
    private Editor prefsEditor;
    AdView mAdView;
    FirebaseAnalytics mFirebaseAnalytics;
    InterstitialAd mInterstitialAd;
    RelativeLayout rlAdContainer;
    /**
     * Must exist before bindAdvertisement and setupInterstialAd run, because both ask it whether
     * stored ad unit ids exist.
     */
    SharePrefrClass sharePrefrClass;

    /**
     * Builds a smart banner at runtime and adds it to rlAdContainer, so rlAdContainer,
     * sharePrefrClass and mFirebaseAnalytics must already be set, as onCreate ensures. The ad unit
     * id comes from sharePrefrClass when isContains is true, otherwise from the ClsComman
     * constant.
     */
    public void bindAdvertisement() {

        mAdView = new AdView(this.getApplicationContext());

        mAdView.setAdSize(AdSize.SMART_BANNER);

        Log.e("Check"," Check "+sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()){
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        }else{
            mAdView.setAdUnitId(ClsComman.ADV_BANNER_ID);
        }
        // When a banner tap takes the user out of the app, logs an analytics event whose item id,
        // name and content type are each the app name followed by " Banner".
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
            }
        });
        mAdView.loadAd(ClsComman.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }


    /**
     * Must run after setContentView and before setupSeekBars or restoreSettings, both of which
     * dereference these fields.
     */
    private void bindViews() {
        this.amountSeekBar = (CustomSeekBar) findViewById(R.id.sbAmount);
        this.sizeSeekBar = (CustomSeekBar) findViewById(R.id.sbSize);
        this.speedSeekBar = (CustomSeekBar) findViewById(R.id.sbSpeed);
        this.amountText = (TextView) findViewById(R.id.tvAmount);
        this.sizeText = (TextView) findViewById(R.id.tvSize);
        this.speedText = (TextView) findViewById(R.id.tvSpeed);
        this.minusAmountButton = (ImageView) findViewById(R.id.ibMinusAmount);
        this.minusSizeButton = (ImageView) findViewById(R.id.ibMinusSize);
        this.minusSpeedButton = (ImageView) findViewById(R.id.ibMinusSpeed);
        this.plusAmountButton = (ImageView) findViewById(R.id.ibPlusAmount);
        this.plusSizeButton = (ImageView) findViewById(R.id.ibPlusSize);
        this.plusSpeedButton = (ImageView) findViewById(R.id.ibPlusSpeed);
        this.sizeSwitch = (Switch) findViewById(R.id.switchSize);
        this.speedSwitch = (Switch) findViewById(R.id.switchSpeed);
        this.animalTypeGroup = (RadioGroup) findViewById(R.id.rgAnimalType);
    }

    /**
     * Ranges are size 20–100, speed 5–80 and amount 1–20, the same bounds change_options clamps
     * to. Each minimum is set before its maximum because setMaxProgress subtracts the current
     * minimum: for size, setMax(100 - 20) = 80.
     */
    private void setupSeekBars() {
        this.sizeSeekBar.setMinProgress(20);
        this.sizeSeekBar.setMaxProgress(100);
        this.speedSeekBar.setMinProgress(5);
        this.speedSeekBar.setMaxProgress(80);
        this.amountSeekBar.setMinProgress(1);
        this.amountSeekBar.setMaxProgress(20);
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        this.speedSeekBar.setOnSeekBarChangeListener(this);
        this.amountSeekBar.setOnSeekBarChangeListener(this);
        // Because these listeners are registered before onResume, the setChecked calls in
        // restoreSettings fire onCheckedChanged whenever the state changes, so a restored random
        // switch greys out its manual controls.
        this.speedSwitch.setOnCheckedChangeListener(this);
        this.sizeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Stores real values (raw progress plus minimum), so restoreSettings can pass them straight to
     * setCurrentProgress.
     */
    private void saveSettings() {
        this.prefsEditor.putInt("outside_amount", this.amountSeekBar.getValueProgress());
        this.prefsEditor.putInt("outside_size", this.sizeSeekBar.getValueProgress());
        this.prefsEditor.putInt("outside_speed", this.speedSeekBar.getValueProgress());
        this.prefsEditor.putBoolean("outside_random_size", this.sizeSwitch.isChecked());
        this.prefsEditor.putBoolean("outside_random_speed", this.speedSwitch.isChecked());
        // Saves the checked button's position among the group's children, not its view id;
        // restoreSettings turns that position back into an id with getChildAt.
        this.prefsEditor.putInt("key_animal_type_out", this.animalTypeGroup.indexOfChild(findViewById(this.animalTypeGroup.getCheckedRadioButtonId())));
        this.prefsEditor.apply();
    }

    /**
     * First-run defaults are size 100, speed 25 and amount 6, all inside the setupSeekBars ranges.
     * Example: speed 25 with minimum 5 becomes raw progress 20 on the bar.
     */
    private void restoreSettings() {
        int size = this.prefs.getInt("outside_size", 100);
        int speed = this.prefs.getInt("outside_speed", 25);
        int amount = this.prefs.getInt("outside_amount", 6);
        // The label is also set directly, because the seek bar does not call onProgressChanged
        // when the progress already has this value.
        this.sizeSeekBar.setCurrentProgress(size);
        this.sizeText.setText(getString(R.string.animal_size, size));
        this.amountSeekBar.setCurrentProgress(amount);
        this.amountText.setText(getString(R.string.animal_amount, amount));
        this.speedSeekBar.setCurrentProgress(speed);
        this.speedText.setText(getString(R.string.animal_speed, speed));
        boolean randomSizeEnabled = this.prefs.getBoolean("outside_random_size", false);
        boolean randomSpeedEnabled = this.prefs.getBoolean("outside_random_speed", false);
        this.sizeSwitch.setChecked(randomSizeEnabled);
        this.speedSwitch.setChecked(randomSpeedEnabled);
        // With nothing stored, position 0 (the first radio button) is checked.
        this.animalTypeGroup.check(animalTypeGroup.getChildAt(this.prefs.getInt("key_animal_type_out", 0)).getId());
    }

    /**
     * Steps one of the three values by one per plus or minus tap, clamped to the setupSeekBars
     * bounds and compared as real values, not raw progress. Example: amount at 20 with plus stays
     * 20, and size at 21 with minus becomes 20. Any view other than these six buttons changes
     * nothing.
     */
    public void change_options(View v) {
        int valueProgress;
        if (v == this.minusAmountButton || v == this.plusAmountButton) {
            valueProgress = this.amountSeekBar.getValueProgress();
            if (v == this.minusAmountButton) {
                if (valueProgress > 1) {
                    valueProgress--;
                }
            } else if (valueProgress < 20) {
                valueProgress++;
            }
            // The label is set here because, at a clamp bound, the progress does not change and
            // onProgressChanged would not fire.
            this.amountText.setText(getString(R.string.animal_amount, valueProgress));
            this.amountSeekBar.setCurrentProgress(valueProgress);
        } else if (v == this.minusSizeButton || v == this.plusSizeButton) {
            valueProgress = this.sizeSeekBar.getValueProgress();
            if (v == this.minusSizeButton) {
                if (valueProgress > 20) {
                    valueProgress--;
                }
            } else if (valueProgress < 100) {
                valueProgress++;
            }
            this.sizeText.setText(getString(R.string.animal_size, valueProgress));
            this.sizeSeekBar.setCurrentProgress(valueProgress);
        } else if (v == this.minusSpeedButton || v == this.plusSpeedButton) {
            valueProgress = this.speedSeekBar.getValueProgress();
            if (v == this.minusSpeedButton) {
                if (valueProgress > 5) {
                    valueProgress--;
                }
            } else if (valueProgress < 80) {
                valueProgress++;
            }
            this.speedText.setText(getString(R.string.animal_speed, valueProgress));
            this.speedSeekBar.setCurrentProgress(valueProgress);
        }
    }

    /**
     * A checked random switch disables the matching minus and plus buttons, seek bar and label, so
     * the fixed value cannot be edited. Unchecking enables all four again. The fixed value is kept
     * either way and is saved next to the switch state.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchSize:
                if (isChecked) {
                    this.minusSizeButton.setEnabled(false);
                    this.plusSizeButton.setEnabled(false);
                    this.sizeSeekBar.setEnabled(false);
                    this.sizeText.setEnabled(false);
                    return;
                }
                this.minusSizeButton.setEnabled(true);
                this.plusSizeButton.setEnabled(true);
                this.sizeSeekBar.setEnabled(true);
                this.sizeText.setEnabled(true);
                return;
            case R.id.switchSpeed:
                if (isChecked) {
                    this.minusSpeedButton.setEnabled(false);
                    this.plusSpeedButton.setEnabled(false);
                    this.speedSeekBar.setEnabled(false);
                    this.speedText.setEnabled(false);
                    return;
                }
                this.minusSpeedButton.setEnabled(true);
                this.plusSpeedButton.setEnabled(true);
                this.speedSeekBar.setEnabled(true);
                this.speedText.setEnabled(true);
                return;
            default:
                return;
        }
    }

    /**
     * Has no effect; nothing in this class registers the activity as a click listener on any view.
     */
    public void onClick(View v) {
    }

    /**
     * Order matters here: the layout comes before bindViews, and the prefs and editor come before
     * any save. sharePrefrClass, mFirebaseAnalytics and rlAdContainer must be set before
     * bindAdvertisement, which uses all three. Stored values are loaded in onResume, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_outside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
        this.prefs = getApplicationContext().getSharedPreferences("ScorpionPrankPreference", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        bindViews();
        setupSeekBars();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sharePrefrClass = new SharePrefrClass(getApplicationContext());
        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        bindAdvertisement();
        setupInterstialAd();
    }
    /**
     * Loading starts as soon as the activity is created, so that onBackPressed can find the ad
     * already loaded.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        if (sharePrefrClass.isContains()) {
            mInterstitialAd.setAdUnitId(sharePrefrClass.getAdvInterId());
        }else{
            mInterstitialAd.setAdUnitId(ClsComman.ADV_INTERSTITIAL_ID);
        }
        AdRequest adRequestFull = ClsComman.GetAdRequest();
        mInterstitialAd.loadAd(adRequestFull);
        // Closing the shown ad finishes the activity; this is how the back path ends when the ad
        // was shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded","onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.e("onAdClosed","onAdClosed");
                super.onAdClosed();
                finish();

            }
        });
    }

    /**
     * Saves first, then finishes at once unless the network is available and the interstitial has
     * loaded. In that case it shows the ad and leaves finishing to onAdClosed. super.onBackPressed
     * is never called.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        if (ClsComman.isNetworkAvailable(OutsideSettings.this)) {
            Log.e("1","1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2","2");
                mInterstitialAd.show();
            } else {
                Log.e("3","3");
                finish();
            }
        } else {
            Log.e("4","4");
            finish();
        }
    }

    /**
     * Releases the banner before the activity itself is torn down.
     */
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * The up arrow saves, then goes through onBackPressed, which saves again and applies the same
     * show-ad-or-finish logic.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveSettings();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saving on pause keeps changes even when the screen is left without back, for example with
     * the home button.
     */
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    /**
     * progress is the raw bar position, so getScaledProgress adds the minimum: raw 15 on the
     * amount bar (minimum 1) shows 16. This fires for user drags and for setCurrentProgress calls
     * that change the value.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbAmount:
                this.amountText.setText(getString(R.string.animal_amount, this.amountSeekBar.getScaledProgress(progress)));
                return;
            case R.id.sbSize:
                this.sizeText.setText(getString(R.string.animal_size, this.sizeSeekBar.getScaledProgress(progress)));
                return;
            case R.id.sbSpeed:
                this.speedText.setText(getString(R.string.animal_speed, this.speedSeekBar.getScaledProgress(progress)));
                return;
            default:
                return;
        }
    }

    /**
     * Runs on every resume, so the values saved in onPause come back when the user returns to the
     * screen.
     */
    protected void onResume() {
        super.onResume();
        restoreSettings();
    }

    /**
     * Touch start and stop need no action, because the labels already follow onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

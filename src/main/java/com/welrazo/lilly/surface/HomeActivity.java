/*
 * Runs the main screen: it starts and stops a recording service, picks where recordings are saved,
 * and turns the service's local broadcasts into UI changes, vibrations and notifications. Checking
 * the toggle leads through a free-space check (only when saving is on) to the microphone
 * permission request, then to the extras dialog or straight to startRecord, which sends a start
 * intent. Unchecking the toggle, or a "stop" broadcast, calls stopRecord. Most state lives in
 * static fields shared with the dialogs and listeners. When the stored locale marker differs,
 * stored entries are rewritten on a background thread into the current locale's date and time
 * formats.
 */
package com.welrazo.lilly.surface;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fields are mostly static, so dialogs, listeners and the broadcast receiver share one copy, and
 * it outlives any single instance of the screen.
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Shown by showProgressDialog when a saving recording is stopped, and dismissed by
	 * finishProgressDialog when the "conversion" broadcast arrives.
	 */
	private static ProgressDialog progressDialog;

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	/**
	 * Built once when the class is initialized, from the default locale at that moment. It is both
	 * the second parse attempt for text dates and the format that stored dates are rewritten into.
	 */
	private static final DateFormat newDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
	/**
	 * Short time format of the default locale: the first parse attempt for minute labels and the
	 * format they are rewritten into.
	 */
	private static final DateFormat newMinuteDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat minuteDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Gives the short date placed into the rebuilt result text.
	 */
	private static final DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * Stays null until vibrateOnSnoring or oldVibrateOnSnoring first posts a notification, which
	 * is why every cancel call checks it first.
	 */
	private NotificationManagerCompat notificationManager;

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Static, so only one receiver is registered at a time: onCreate unregisters any earlier one
	 * before creating its own, and onDestroy unregisters it and sets it to null.
	 */
	public static BroadcastReceiver receiver;

	/**
	 * Reassigned both in getContentViewId and in onCreate; the background threads and listeners
	 * read it through this static field.
	 */
	private static SharedPreferences sharedPreferences;

	private Spinner delaySpinner;
	private Chronometer chronometer;
	private ToggleButton toggleButton;
	private ImageButton imageButton;
	/**
	 * Set by getContentViewId and read by every dialog builder to pick the dark or light theme and
	 * layout.
	 */
	private static boolean isDarkMode;

	/**
	 * Filled by extraIconClicked: tags below 6 go here, 6 and above go into the positive list.
	 * Both lists are sent to the service as JSON.
	 */
	private static ArrayList<Integer> extrasSelectedListNegative;
	private static ArrayList<Integer> extrasSelectedListPositive;
	/**
	 * Free text from the extras dialog, or "" when the extras dialog is skipped.
	 */
	private static String extrasNegativeInput;
	private static String extrasPositiveInput;

	/**
	 * Kept so the Start button's handler can read the two text fields from the dialog it belongs
	 * to.
	 */
	private static AlertDialog rootDialog;

	/**
	 * Delay in minutes before the service starts recording: 0, 10, 20 or 30, as set by the spinner
	 * listener.
	 */
	private static int startafter = 0;
	private static boolean saveRecordingToFile;

	/**
	 * True when the removable volume is the active target; baseDirectory always follows it and is
	 * set to either defaultPathRemovable or defaultPathInternal.
	 */
	private static boolean selectedStorageSd;
	/**
	 * Cleared by startRecord and set again by stopRecord, so a second start cannot go out while a
	 * run is in progress.
	 */
	private static boolean readyToRecord = true;
	private static String baseDirectory;
	private static String defaultPathInternal;
	private static String defaultPathRemovable;
	/**
	 * True when getExternalFilesDirs returned more than one entry and the second could be read.
	 */
	private static boolean hasSdCard;

	private static boolean vibrate;
	/**
	 * Start of the current one-minute snore window. It starts at -1, so the first vibrate message
	 * always opens a new window.
	 */
	private static long lastSnoreTime = -1;
	private static int snoreThisMinute;
	/**
	 * Both atomics are created anew by startRecord, which has to run before any colour or vibrate
	 * broadcast reads them.
	 */
	private static AtomicBoolean serviceStopped;
	private static AtomicLong lastVibrateTime;

	@Override
	int getContentViewId() {
		sharedPreferences = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
		if (sharedPreferences.getBoolean(Util.getPreferences_darkmode(), false)) {
			isDarkMode = true;
			return R.layout.activity_home_dark;
		} else {
			isDarkMode = false;
			return R.layout.activity_home;
		}
	}

	@Override
	int getNavigationMenuItemId() {
		return R.id.navigation_home;
	}

	@Override
	public void onBackPressed() {
		super.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPreferences = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// The bed image is shown only when the screen is at least 400 px wide and 900 px tall. For
		// example, 1080×1920 shows it and 720×800 does not.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		if (!(width < 400 || height < 900)) {
			findViewById(R.id.img_bed).setVisibility(View.VISIBLE);
		}

		// Entry 0 is the primary external volume; any further entry is removable storage.
		// Recordings go into a fixed subfolder of whichever volume is chosen.
		File[] external = getExternalFilesDirs(null);
		defaultPathInternal = external[0].getAbsolutePath() + "/SnoreApp_Audios/";
		try {
			if (external.length > 1) {
				hasSdCard = true;
				selectedStorageSd = sharedPreferences.getBoolean(Util.getPreferences_storagepath_is_sd(), false);
				defaultPathRemovable = external[1].getAbsolutePath() + "/SnoreApp_Audios/";
				if (selectedStorageSd) {
					baseDirectory = defaultPathRemovable;
				} else {
					baseDirectory = defaultPathInternal;
				}
			} else {
				hasSdCard = false;
				selectedStorageSd = false;
				baseDirectory = defaultPathInternal;
			}
		} catch (NullPointerException npe) {
			hasSdCard = false;
			selectedStorageSd = false;
			baseDirectory = defaultPathInternal;
		}

		// The receiver field is static, so without this step a receiver from an earlier instance
		// would stay registered next to the new one.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra(RecordingService.SERVICE_MESSAGE);
				receivedNewBroadcast(message);
			}
		};

		// Each SERVICE_RESULT broadcast carries a message string that receivedNewBroadcast
		// dispatches on.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
				new IntentFilter(RecordingService.SERVICE_RESULT)
		);

		chronometer = findViewById(R.id.chronometer2);
		imageButton = findViewById(R.id.imageButton);
		toggleButton = findViewById(R.id.toggleButton);
		toggleButton.setTextOff(getString(R.string.togglebutton_off));
		toggleButton.setTextOn(getString(R.string.togglebutton_on));
		toggleButton.setOnCheckedChangeListener(toggleButtonListener);


		delaySpinner = findViewById(R.id.spinner);
		delaySpinner.setOnItemSelectedListener(onItemSelectedListener);
		// The stored offset is in minutes and the spinner position is minutes divided by 10: 0→0,
		// 10→1, 20→2, 30→3.
		int sel = (sharedPreferences.getInt(Util.getPreferences_offset(), 0)) / 10;
		delaySpinner.setSelection(sel);

		Switch vibrateswitch = findViewById(R.id.switch1);
		vibrate = sharedPreferences.getBoolean(Util.getPreferences_vibrate(), false);
		vibrateswitch.setChecked(vibrate);
		vibrateswitch.setOnCheckedChangeListener(switchVibrateListener);

		saveRecordingToFile = sharedPreferences.getBoolean(Util.getPreferences_storageoption(), false);

		int current_version = sharedPreferences.getInt("current_version", 0);

		// One-time block: it runs while the stored "current_version" is below 61 and then writes
		// 61, so later starts skip it. The updates dialog is shown before the preference migration
		// below runs.
		if (current_version < 61) {

			showUpdatesDialog();
			sharedPreferences.edit().putInt("current_version", 61).apply();

			// Converts the older string storage-path preference into the boolean SD flag. This
			// happens only when the boolean is missing and the string exists; the flag becomes
			// true only if the stored path equals the current removable path. With no SD card,
			// defaultPathRemovable is null and the flag is stored as false.
			if (!sharedPreferences.contains(Util.getPreferences_storagepath_is_sd()) && sharedPreferences.contains(Util.getPreferences_storagepath())) {

					if (sharedPreferences.getString(Util.getPreferences_storagepath(),"").equals(defaultPathRemovable)) {
							selectedStorageSd = true;
							baseDirectory = defaultPathRemovable;
							sharedPreferences.edit().putBoolean(Util.getPreferences_storagepath_is_sd(), true).apply();
					} else sharedPreferences.edit().putBoolean(Util.getPreferences_storagepath_is_sd(), false).apply();
			}

			final int OLDEST_UPGRADABLE_APK_VERSION_CODE = 35;

			// When a "version" value is stored and lies below 35, "p_status" is set to 34 and
			// "version" is removed; a stored value of 35 or more is left alone.
			if (sharedPreferences.contains("version") && sharedPreferences.getInt("version", OLDEST_UPGRADABLE_APK_VERSION_CODE) < OLDEST_UPGRADABLE_APK_VERSION_CODE) {
				sharedPreferences.edit().putInt("p_status", 34).apply();
				sharedPreferences.edit().remove("version").apply();
			}
			Util.checkIfUserIsPro(getApplicationContext(), sharedPreferences, null);
		}
		// Compares the string form of the default DateFormat with the one saved by
		// localizeExistingEntries. A mismatch, including the first run where "" is stored,
		// rewrites all entries. With no saved entries the marker is never written, so this check
		// fires again on the next start.
		if (!DateFormat.getInstance().toString().equals(sharedPreferences.getString("locale", ""))) {
			localizeExistingEntries();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actions, menu);
		// The shared actions menu also holds copy and delete items; this screen hides both.
		menu.findItem(R.id.action_copy).setVisible(false);
		menu.findItem(R.id.action_delete).setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the static receiver so the next onCreate has nothing stale to unregister, and
		// sets "paused" back to false.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		receiver = null;
		sharedPreferences.edit().putBoolean("paused", false).apply();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_info) {
			showInfoDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Records in preferences that the screen is in the background; onDestroy resets the flag.
		sharedPreferences.edit().putBoolean("paused", true).apply();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 1 comes from requestMicPermission and 2 from requestStoragePermission. An
		// empty result array, as from a cancelled request, counts as a denial.
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The "recording_extras" preference defaults to true, so the extras dialog is
					// shown unless it was turned off. When it is skipped, the lists and inputs are
					// reset to empty so startRecord always serializes non-null values.
					if (sharedPreferences.getBoolean("recording_extras", true)) showChooseExtraDialog();
					else {
						extrasSelectedListNegative = new ArrayList<>();
						extrasSelectedListPositive = new ArrayList<>();
						extrasNegativeInput = "";
						extrasPositiveInput = "";
						startRecord();
					}
				} else {
					// permission denied
					toggleButton.setChecked(false);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Whether granted or denied, the target goes back to internal storage; only
					// the save flag and its preference differ between the two branches.
					saveRecordingToFile = true;
					sharedPreferences.edit().putBoolean(Util.getPreferences_storageoption(), true).apply();
					baseDirectory = defaultPathInternal;
					selectedStorageSd = false;
				} else {
					// permission denied
					saveRecordingToFile = false;
					baseDirectory = defaultPathInternal;
					selectedStorageSd = false;
					sharedPreferences.edit().putBoolean(Util.getPreferences_storageoption(), false).apply();
				}
				break;
			default:
				break;


		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Resyncs the UI with a service that is already running. Checking the toggle fires its
		// listener, but the listener does nothing while timerStarted is true.
		if (RecordingService.timerStarted) {
			toggleButton.setChecked(true);
			if (RecordingService.isRecording) {
				// While recording, the base lies currentRecordingTime ms in the past, so the
				// chronometer shows the elapsed recording time.
				chronometer.setBase(SystemClock.elapsedRealtime() - RecordingService.currentRecordingTime);
				chronometer.start();
			} else {
				// Base = now + (startAfter minutes in ms − currentTimerTime). With startAfter 10
				// and currentTimerTime 240000, the base is 360000 ms ahead, so the chronometer
				// shows a negative time that counts up toward zero.
				chronometer.setBase(SystemClock.elapsedRealtime() + (TimeUnit.MINUTES.toMillis(RecordingService.startAfter) - RecordingService.currentTimerTime));
				chronometer.start();
			}
		}
	}

	/**
	 * Menu "info" action. The button colour is set after show() because the dialog's buttons exist
	 * only once it is shown.
	 */
	public void showInfoDialog() {
		AlertDialog.Builder builder;
		View customTitle;

		LayoutInflater inflater = getLayoutInflater();

		if (isDarkMode) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
			customTitle = inflater.inflate(R.layout.view_dialog_info_title_dark, null);
			builder.setView(R.layout.view_dialog_info_dark);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
			customTitle = inflater.inflate(R.layout.view_dialog_info_title, null);
			builder.setView(R.layout.view_dialog_info);

		}

		builder.setCustomTitle(customTitle);
		builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


	}


	/***************/
	/* UI RELATED  */
	/***************/


	private void finishProgressDialog() {
		// Also covers progressDialog being null when nothing was shown, or its window already
		// being gone; either case only prints the stack trace.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after the dialog is shown, because its views exist only then. Every extras icon
	 * shares a single listener, which is built with this activity.
	 */
	private void registerOnClickListener(AlertDialog dialog) {
		dialog.findViewById(R.id.extras_image_alcohol).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_nose).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_cigarette).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_cpap).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_exhausted).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_meds).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_mouth).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_position).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_sick).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_sport).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_spray).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_vibration).setOnClickListener(extraIconClickListener);
		dialog.findViewById(R.id.extras_image_alcohol).setOnClickListener(extraIconClickListener);
	}

	/**
	 * Toggles one extras icon. The tag is parsed into a boxed Integer, so remove() resolves to
	 * List.remove(Object) and drops that value; an int would remove by position instead. Tags 0–5
	 * go to the negative list and 6 and up to the positive one; for example, tag 8 is added to or
	 * removed from the positive list. The selected state decides the direction, and the circle
	 * turns green when selected and grey when not.
	 */
	public void extraIconClicked(View v) {
		CircleImageView civ = (CircleImageView) v;

		Integer tag = Integer.valueOf(v.getTag().toString());

		if (civ.isSelected()) {
			if (tag < 6) {
				extrasSelectedListNegative.remove(tag);
			} else {
				extrasSelectedListPositive.remove(tag);
			}
			civ.setSelected(false);
			civ.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
		} else {
			if (tag < 6) {
				extrasSelectedListNegative.add(tag);
			} else {
				extrasSelectedListPositive.add(tag);
			}
			civ.setSelected(true);
			civ.setCircleBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
		}

	}

	/**
	 * Created when the activity object is constructed, passing this instance in.
	 */
	private final View.OnClickListener extraIconClickListener = new HomeExtraIconClickListener(this);

	/**
	 * The lists are emptied each time the dialog opens, so selections never carry over between
	 * recordings. The dialog can't be cancelled, so it closes only through Start (which records)
	 * or Cancel (which unchecks the toggle).
	 */
	private void showChooseExtraDialog() {

		extrasSelectedListNegative = new ArrayList<>();
		extrasSelectedListPositive = new ArrayList<>();

		AlertDialog.Builder builder;

		if (isDarkMode) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_Start_dark));
			builder.setView(R.layout.dialog_choose_extras_dark);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_Start));
			builder.setView(R.layout.dialog_choose_extras);
		}

		builder.setCancelable(false);
		builder
				.setPositiveButton(getString(R.string.extras_dialog_button_start), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The text fields are read from rootDialog, which is the dialog this
						// button belongs to.
						EditText negativeEditText = rootDialog.findViewById(R.id.extras_input_negative);
						EditText positiveEditText = rootDialog.findViewById(R.id.extras_input_positive);
						extrasNegativeInput = negativeEditText.getText().toString();
						extrasPositiveInput = positiveEditText.getText().toString();
						startRecord();
					}
				});


		builder.setNegativeButton(getString(R.string.extras_dialog_button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				toggleButton.setChecked(false);
			}
		});

		rootDialog = builder.create();
		rootDialog.show();
		// Button styling has to wait until after show(), when the buttons exist.
		final Button negButton = rootDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		negButton.setAllCaps(false);
		if (isDarkMode) negButton.setTextColor(Color.LTGRAY);

		registerOnClickListener(rootDialog);


	}

	/**
	 * Shown after the updates dialog when no storage preference exists yet. Save leads to the
	 * storage permission request, whose result in onRequestPermissionsResult sets the preference.
	 * Not save writes false right away.
	 */
	private void showDirectoryChoserDialog() {
		AlertDialog.Builder builder;
		View customTitle;

		LayoutInflater inflater = getLayoutInflater();

		if (isDarkMode) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
			customTitle = inflater.inflate(R.layout.view_dialog_directorychooser_title_dark, null);
			builder.setView(R.layout.view_dialog_directorychooser_dark);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
			customTitle = inflater.inflate(R.layout.view_dialog_directorychooser_title, null);
			builder.setView(R.layout.view_dialog_directorychooser);
		}

		builder.setCancelable(false);
		builder.setCustomTitle(customTitle);
		builder.setPositiveButton(getString(R.string.dialog_storageoption_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestStoragePermission();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.dialog_storageoption_notsave), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sharedPreferences.edit().putBoolean(Util.getPreferences_storageoption(), false).apply();
				saveRecordingToFile = false;
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		final Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		posButton.setAllCaps(false);
		final Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negButton.setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		if (isDarkMode) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
	}

	/**
	 * Shown by the toggle listener when the target volume has less than 450 MB free. Neutral gives
	 * up and unchecks the toggle. Negative turns saving off and goes on to the microphone request.
	 * Positive exists only when an SD card is present or already selected; it switches the target
	 * between internal and removable storage and then repeats the check.
	 */
	private void showFullStorageDialog() {
		AlertDialog.Builder builder;
		String storage = getString(R.string.dialog_fullstorage_internal);
		// The chosen label is passed as the format argument of the positive button's text.
		if (!selectedStorageSd) storage = getString(R.string.dialog_fullstorage_sd);
		View customTitle;

		LayoutInflater inflater = getLayoutInflater();

		if (isDarkMode) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
			customTitle = inflater.inflate(R.layout.view_dialog_storage_title_dark, null);
			builder.setView(R.layout.view_dialog_storage_dark);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
			customTitle = inflater.inflate(R.layout.view_dialog_storage_title, null);
			builder.setView(R.layout.view_dialog_storage);
		}

		builder.setCancelable(false);
		builder.setCustomTitle(customTitle);

		builder.setNeutralButton(getString(R.string.dialog_fullstorage_btn_negative), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toggleButton.setChecked(false);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.dialog_storage_negbutton), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveRecordingToFile = false;

				sharedPreferences.edit().putBoolean(Util.getPreferences_storageoption(), false).apply();
				dialog.dismiss();
				// Choosing not to save files goes on as the toggle does without saving: the
				// microphone permission is asked for first.
				requestMicPermission();
			}
		});
		// Without an SD card and with the SD flag off there is no other volume to switch to, so no
		// positive button is added.
		if (selectedStorageSd || hasSdCard) {
			builder.setPositiveButton(getString(R.string.dialog_fullstorage_btn_positive, storage), new DialogInterface.OnClickListener() {
				@SuppressLint("ApplySharedPref")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!selectedStorageSd) {
						baseDirectory = defaultPathRemovable;
						selectedStorageSd = true;
					} else {
						baseDirectory = defaultPathInternal;
						selectedStorageSd = false;
					}
					// The choice is saved before the check is repeated, so it also applies to
					// later starts.
					sharedPreferences.edit().putBoolean(Util.getPreferences_storagepath_is_sd(), selectedStorageSd).apply();
					// Calling toggleButtonListener again for the checked toggle repeats the
					// free-space check on the newly chosen directory.
					toggleButtonListener.onCheckedChanged(toggleButton, true);
					dialog.dismiss();
				}
			});
		}

		AlertDialog dialog = builder.create();
		dialog.show();
		// Styling follows the same condition under which the positive button was added.
		if (selectedStorageSd || hasSdCard) {
			final Button negButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			negButton.setAllCaps(false);
			if (isDarkMode) negButton.setTextColor(Color.LTGRAY);
		}
		final Button posButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		posButton.setAllCaps(false);
		final Button neutButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		neutButton.setAllCaps(false);
		if (isDarkMode) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.LTGRAY);
		}

	}


	private void showProgressDialog() {
		try {
			// Indeterminate spinner. A failure to show, for example while the activity has no
			// window, is caught and only logged.
			progressDialog = ProgressDialog.show(this, getString(R.string.dialog_progress_title), getString(R.string.dialog_progress), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "What's new" dialog from the upgrade block. It can be cancelled, and only the OK button goes
	 * on to the storage chooser, so dismissing it with Back skips that step.
	 */
	private void showUpdatesDialog() {
		AlertDialog.Builder builder;
		View customTitle;

		LayoutInflater inflater = getLayoutInflater();

		if (isDarkMode) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
			customTitle = inflater.inflate(R.layout.view_dialog_whatsnew_title_dark, null);
			builder.setView(R.layout.view_dialog_whatsnew_dark);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
			customTitle = inflater.inflate(R.layout.view_dialog_whatsnew_title, null);
			builder.setView(R.layout.view_dialog_whatsnew);

		}

		builder.setCancelable(true);
		builder.setCustomTitle(customTitle);
		builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The chooser appears only while no storage preference has ever been written.
				if (!sharedPreferences.contains(Util.getPreferences_storageoption())) {
					showDirectoryChoserDialog();
				}
			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

	}

	/***************/
	/* START STOP  */
	/***************/


	private void requestMicPermission() {
		// Ask for permission to record audio at runtime
		if (Build.VERSION.SDK_INT > 21)
			ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
	}

	/**
	 * As with the microphone request, nothing is asked for on SDK 21 and below, so no result
	 * callback arrives and the flow that depends on it does not continue.
	 */
	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT > 21)
			ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	}

	@SuppressLint("ApplySharedPref")
	private void startRecord() {

		if (!RecordingService.timerStarted && readyToRecord) {

			readyToRecord = false;
			sharedPreferences.edit().putString("errors", "").apply();

			serviceStopped = new AtomicBoolean(false);
			lastVibrateTime = new AtomicLong(0);

			// The base is set startafter minutes into the future. For example, 20 puts it
			// 1,200,000 ms ahead, and the chronometer counts from -20:00 up to zero when recording
			// begins.
			chronometer.setBase(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(startafter));
			chronometer.start();


			// Tell the service to start
			Intent intent = new Intent(this, RecordingService.class);
			intent.setAction(RecordingService.ACTION_START_FOREGROUND_SERVICE);
			intent.putExtra(Util.getService_intent_startAfter(), startafter);
			// The current time in ms names a new folder under baseDirectory for each recording.
			long directoryName = System.currentTimeMillis();

			String jsonExtrasSelectionNegative = new Gson().toJson(extrasSelectedListNegative);
			String jsonExtrasSelectionPositive = new Gson().toJson(extrasSelectedListPositive);
			// Gson turns a plain String into a quoted JSON string, so an input of abc travels as
			// "abc" with the quotes included.
			String jsonExtrasInputNegative = new Gson().toJson(extrasNegativeInput);
			String jsonExtrasInputPositive = new Gson().toJson(extrasPositiveInput);

			intent.putExtra("negExtras", jsonExtrasSelectionNegative);
			intent.putExtra("negInput", jsonExtrasInputNegative);
			intent.putExtra("posExtras", jsonExtrasSelectionPositive);
			intent.putExtra("posInput", jsonExtrasInputPositive);

			if (saveRecordingToFile) {
				File dir = new File(baseDirectory + directoryName);
				if (!dir.isDirectory()) {
					//noinspection ResultOfMethodCallIgnored
					dir.mkdirs();
				}
				String s = baseDirectory + directoryName + "/";
				intent.putExtra(Util.getService_intent_basefilename(), s);

			} else {
				// When recordings are not saved, the literal text "null" is sent;
				// deleteOlderEntriesForLiteVersion skips entries whose filename decodes to this
				// text.
				intent.putExtra(Util.getService_intent_basefilename(), "null");
			}

			startService(intent);


			// The delay can't change during a run; stopRecord enables the spinner again.
			delaySpinner.setEnabled(false);


		}
	}

	/**
	 * Only reached from the toggle listener while RecordingService.timerStarted is true, after
	 * startRecord has created serviceStopped. Setting serviceStopped makes later colour and
	 * vibrate broadcasts no-ops. The chronometer is reset to zero and the indicator is set back to
	 * green.
	 */
	private void stopRecord() {
		// Tell the service to stop
		Intent intent = new Intent(this, RecordingService.class);
		intent.setAction(RecordingService.ACTION_STOP_FOREGROUND_SERVICE);
		startService(intent);
		serviceStopped.set(true);
		chronometer.stop();
		chronometer.setBase(SystemClock.elapsedRealtime());
		delaySpinner.setEnabled(true);
		((GradientDrawable) imageButton.getBackground()).setColor(Color.GREEN);
		readyToRecord = true;

	}

	/***************/
	/* TOGGLE BUTTON  */
	/***************/
	CompoundButton.OnCheckedChangeListener toggleButtonListener = new CompoundButton.OnCheckedChangeListener() {

		// Handles both user taps and calls made from code: setChecked in onStart,
		// receivedNewBroadcast and the permission result, plus the direct call from the storage
		// dialog.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (!isChecked) {

				if (RecordingService.timerStarted) {
					if (saveRecordingToFile) {
						// The progress dialog is shown only if a file is being written;
						// "conversion" later dismisses it.
						if (RecordingService.isRecording) //Only show when Recording actually started - not when in standby
							showProgressDialog(); // This is expected to take a while.
					}
					stopRecord();

				}

			} else {

				// Ignored when a timer is already running, which is what makes the
				// setChecked(true) in onStart harmless.
				if (!RecordingService.timerStarted) {

					if (saveRecordingToFile) {
						// The path is cut before "Android" to reach the volume root. Usable bytes
						// are divided by 1,000,000 as a long before becoming a double. For
						// example, 400,000,000 bytes gives 400, which is under 450 and opens the
						// full-storage dialog; 2,500,000,000 gives 2500 and goes on to the
						// permission request.
						double availSize = new File(baseDirectory.split("Android")[0]).getUsableSpace() / 1000000L;
						if (availSize < 450)
							showFullStorageDialog();
						else {
							requestMicPermission();
						}
					} else {
						//If permission granted request extras, if not request user permission.
						requestMicPermission();
					}
				}
			}
		}
	};

	CompoundButton.OnCheckedChangeListener switchVibrateListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Read later by the "vibrate" broadcast branch.
			vibrate = isChecked;
			sharedPreferences.edit().putBoolean(Util.getPreferences_vibrate(), vibrate).apply();
		}
	};


	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Matches the visible label in German, English or Spanish. Any other label, including
			// the first entry, gives 0 minutes. The value saved here is what onCreate divides by
			// 10 to restore the position.
			String selectedItem = parent.getItemAtPosition(position).toString();

			switch (selectedItem) {
				case "10 Minuten":
				case "10 minutes":
				case "10 minutos":
					startafter = 10;
					break;
				case "20 Minuten":
				case "20 minutes":
				case "20 minutos":
					startafter = 20;
					break;
				case "30 Minuten":
				case "30 minutes":
				case "30 minutos":
					startafter = 30;
					break;
				default:
					startafter = 0;
					break;
			}
			sharedPreferences.edit().putInt(Util.getPreferences_offset(), startafter).apply();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/************************/
	/* RECEIVE BROADCAST  */
	/************************/
	private void receivedNewBroadcast(String message) {
		// Each broadcast message selects one case. Unknown messages are checked for the "Error"
		// and "Window" prefixes in the default branch; anything else is ignored.
		switch (message) {
			case "rec_done":
				// For a user who is not pro, all saved entries except the last one in list order
				// are removed. The snoring notification is then cancelled if one was ever posted.
				if (!Util.checkIfUserIsPro(getApplicationContext(), sharedPreferences, null)) {
					deleteOlderEntriesForLiteVersion();
				}
				Log.i(LOG_TAG, "Canceling notification");
				if (notificationManager != null) {
					notificationManager.cancel(Util.getChannelIdSnoring());
				}
				break;
			case "conversion":
				finishProgressDialog();
				break;
			case "stop":
			// Unchecking the toggle runs its listener, which calls stopRecord while the service
			// timer is still marked as started.
			case "stoptimer":
				toggleButton.setChecked(false);
				break;
			case "micerror":
				// A toast is shown for each display that is on, so with the screen off there is no
				// toast; the toggle is unchecked in either case.
				DisplayManager mgr = (DisplayManager) getApplicationContext().getSystemService(DISPLAY_SERVICE);
				Display[] displays = mgr.getDisplays();

				for (Display display : displays) {
					if (display.getState() == Display.STATE_ON) {
						Toast.makeText(getApplicationContext(), getString(R.string.mic_in_use), Toast.LENGTH_LONG).show();
					}
				}
				toggleButton.setChecked(false);

				break;
			case "green":
				// The colour messages repaint the round indicator's GradientDrawable, but only
				// until stopRecord has set serviceStopped.
				if (!serviceStopped.get()) {
					GradientDrawable drawable = (GradientDrawable) imageButton.getBackground();
					drawable.setColor(Color.GREEN);
				}


				break;
			case "yellow":
				if (!serviceStopped.get()) {
					GradientDrawable drawable = (GradientDrawable) imageButton.getBackground();
					drawable.setColor(Color.YELLOW);
				}

				break;
			case "red":
				if (!serviceStopped.get()) {
					GradientDrawable drawable = (GradientDrawable) imageButton.getBackground();
					drawable.setColor(Color.RED);
				}
				break;
			case "vibrate":
				boolean shouldVibrate;
				final long currentTime = System.currentTimeMillis();

				// Throttle: a vibration can follow only when more than 3000 ms have passed since
				// the last one. For example, last at t=10,000 and now at t=12,500 gives no
				// vibration.
				shouldVibrate = lastVibrateTime.get() + 3000 < currentTime;

				if (vibrate && !serviceStopped.get() && shouldVibrate) {
					lastVibrateTime.set(currentTime);

					final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

					// The window is fixed at 60 s from the message that opened it; it does not
					// slide. With messages at 0 s, 5 s and 10 s the count goes 1, 2, 3, and the
					// third causes a vibration.
					if (currentTime < (lastSnoreTime + 60 * 1000)) {

						snoreThisMinute++;
						if (snoreThisMinute > 2) {

							new Thread() {
								@SuppressLint({"NewApi", "ApplySharedPref"})
								@Override
								public void run() {
									if (sharedPreferences.getBoolean(Util.getPreferences_vibratewatch(), false)) {
										vibrateOnSnoring();
									} else {
										// Vibrates count − 2 times, 500 ms each with 1 s gaps: a
										// count of 3 gives one pulse and 5 gives three. It runs on
										// its own thread so the sleeps don't block the UI.
										for (int i = 0; i < snoreThisMinute - 2; i++) {
											if (Build.VERSION.SDK_INT >= 26) {
												v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
											} else {
												v.vibrate(500);
											}
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}.start();


						}
					} else {
						// It is a new minute
						lastSnoreTime = currentTime;
						snoreThisMinute = 1;
					}
				}
				break;
			default:
				// Replaces "Error: " with "- " and appends the result on a new line to the stored
				// errors. For example, stored "" and message "Error: mic" store "\n- mic" and show
				// "Error:\n- mic".
				if (message.startsWith("Error")) {
					String error = sharedPreferences.getString("errors", "");
					message = message.replace("Error: ", "- ");
					TextView textView = findViewById(R.id.home_text_errors);
					message = error + "\n" + message;
					textView.setText("Error:" + message);
					sharedPreferences.edit().putString("errors", message).apply();
				} else if (message.startsWith("Window")) {

					String error = sharedPreferences.getString("errors", "");
					// Window messages are appended with no separator, and only the last 600
					// characters are kept: a combined 650-character text keeps characters 50 to
					// 649.
					message = message.replace("Window: ", "");

					TextView textView = findViewById(R.id.home_text_errors);
					message = error + message;
					int length = message.length();
					if (length > 600) {
						message = message.substring(length - 600);
					}
					textView.setText("Error:" + message);
					sharedPreferences.edit().putString("errors", message).apply();
				}
				break;
		}
	}

	/*************/
	/* LOCALIZE  */
	/*************/
	// Like DateFormat.parse, but a label that the format reads only in part fails as well.
	private static Date parseWhole(DateFormat format, String text) throws ParseException {
		// Example: "10:30 PM" read with the HH:mm pattern stops at index 5, short of its length of
		// 8, so it counts as a failure and the next format gets a turn.
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		if (date == null || position.getIndex() < text.length())
			throw new ParseException(text, position.getIndex());
		return date;
	}

	/**
	 * Runs on a new background thread. For each stored entry it finds a Date, either from sys_time
	 * or by parsing the text date, rewrites the date and minute labels in the current formats,
	 * rebuilds the result text, and writes the entry back through SaveRepo.
	 */
	private void localizeExistingEntries() {
		Log.e(LOG_TAG, "localizeExistingEntries: ");
		Runnable runnable = () -> {

			SaveRepo saveRepo = new SaveRepo(HomeActivity.this);
			ArrayList<HashMap<String, String>> saveList = saveRepo.getSaveList();

			for (int i = 0; i < saveList.size(); i++) {
				// Each list row carries its id as text; the full entry is then loaded by that id.
				int id = Integer.parseInt(saveList.get(i).get("id"));
				Save save = saveRepo.getSaveById(id);
				Date time = null;
				Date date;
				// A sys_time of 0 sends the entry through text parsing; any other value is used as
				// epoch milliseconds directly.
				if (save.sys_time == 0) {
					// Dates are stored as JSON strings, so the surrounding quotes are stripped
					// before parsing.
					String d = save.date.replaceAll("\"", "");

					// Try default format
					try {
						date = dateFormat.parse(d);
					} catch (ParseException e) {


						// Try default locale format
						try {
							date = newDateFormat.parse(d);
						} catch (ParseException e2) {


							// Try every locale
							date = null;
							// Each locale's full date format is tried in turn, and the first one
							// that parses wins.
							for (Locale locale : DateFormat.getAvailableLocales()) {
								try {
									date = DateFormat.getDateInstance(DateFormat.FULL, locale).parse(d);
									break;
								} catch (ParseException ignored) {
								}
							}
						}

					}
					// An entry whose date no locale reads is left as it is.
					if (date == null) continue;
					// The parsed time is saved, so later runs take the sys_time branch and skip
					// parsing.
					save.sys_time = date.getTime();
				} else {
					date = new Date(save.sys_time);
				}

				// The date is stored again as a JSON string, in the full format of the default
				// locale at the time the class was initialized.
				save.date = new Gson().toJson(newDateFormat.format(date));

				String result_date = shortDateFormat.format(date);

				String minutedate = save.minutedate;

				Type type = new TypeToken<ArrayList<String>>() {
				}.getType();

				// Minute labels are a JSON array of strings, one per recorded minute.
				ArrayList<String> minute_date = new Gson().fromJson(minutedate, type);
				// An entry whose minute labels can't be read is left as it is.
				if (minute_date == null) continue;

				for (int j = 0; j < minute_date.size(); j++) {
					// Reset for each label, so a time parsed for an earlier label is never written
					// into this one.
					time = null;
					// Try default format
					try {
						// Minute labels are tried in the current locale's short time format first,
						// then as HH:mm and then as the short time format of every locale; a try
						// counts only when its format reads the whole label. Each label read is
						// then rewritten in the current locale's short format; one that none
						// reads is kept as it is.
						try {
							time = parseWhole(newMinuteDateFormat, minute_date.get(j));
						} catch (ParseException notWhole) {
							time = parseWhole(minuteDateFormat, minute_date.get(j));
						}
					} catch (ParseException e) {

						// Try every locale
						for (Locale locale : DateFormat.getAvailableLocales()) {
							try {
								time = parseWhole(DateFormat.getTimeInstance(DateFormat.SHORT, locale), minute_date.get(j));
								break;
							} catch (ParseException ignored) {
							}
						}

					}

					if (time != null) minute_date.set(j, newMinuteDateFormat.format(time));
				}

				save.minutedate = new Gson().toJson(minute_date);

				String amount = save.amount;

				Type atype = new TypeToken<ArrayList<Integer>>() {
				}.getType();

				// Per-minute snore counts. A missing or unreadable list gives a total of 0.
				ArrayList<Integer> minute_amount = new Gson().fromJson(amount, atype);

				int snoreCount = 0;

				if (minute_amount != null) {
					for (int j = 0; j < minute_amount.size(); j++) {
						snoreCount = snoreCount + minute_amount.get(j);
					}
				}


				// Duration comes from the number of minute labels: 476 gives 7 h and "56", while
				// 485 gives 8 h and the zero-padded "05".
				int timel = minute_date.size();
				int timel_hrs = timel / 60;
				int timel_min = timel % 60;

				String min = String.valueOf(timel_min);

				if (timel_min < 10)
					min = "0" + timel_min;
				// result_text is filled with the snore total, hours, padded minutes and the short
				// date, then stored as a JSON string.
				String result = String.format(getString(R.string.result_text), snoreCount, timel_hrs, min, result_date);

				save.result = new Gson().toJson(result);

				saveRepo.update(save);

				// The marker is written after each updated entry, so it is set once the first
				// entry has been rewritten; an entry skipped by a continue does not write it.
				sharedPreferences.edit().putString("locale", DateFormat.getInstance().toString()).apply();

			}


		};

		Thread localizationThread = new Thread(runnable);
		localizationThread.start();
	}

	/*****************/
	/* Log  */
	/*****************/

	private void writeToLog() {
		// Makes the folder and its log subfolder one level at a time with mkdir. It then clears
		// the logcat buffer and starts a separate logcat process that writes to a file named with
		// the current millisecond time.
		File file = new File(defaultPathInternal);
		File file2 = new File(file + "/log");
		File logFile = new File(file2, "logcat" + System.currentTimeMillis() + ".txt");
		if (!file.exists()) {
			boolean success = file.mkdir();
		}
		if (!file2.exists()) {
			boolean success = file2.mkdir();
		}


		try {
			Runtime.getRuntime().exec("logcat -c");
			Runtime.getRuntime().exec("logcat -f " + logFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*****************/
	/* Notifications  */
	/*****************/

	private void vibrateOnSnoring() {
		// Called from the vibrate thread when the watch preference is on, so the vibration comes
		// from a notification. On API 26 and up the vibration pattern belongs to the channel, and
		// recreating a channel that already exists keeps its first vibration settings.
		if (Build.VERSION.SDK_INT >= 26) {
			if (notificationManager != null) {
				notificationManager.cancel(Util.getChannelIdSnoring());
			}

			String CHANNEL_ID = Util.getChannelNameSnoring();
			CharSequence name = getString(R.string.notificationchannel_snoring);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(Util.getSnoringNotificationPattern());
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(mChannel);


			Intent intent = new Intent(this, HomeActivity.class);
			// Tapping the notification opens this activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


			@SuppressLint("Recycle") NotificationCompat.Builder b =
					new NotificationCompat.Builder(this, CHANNEL_ID)
							.setOngoing(false)
							.setSmallIcon(R.mipmap.bed)
							.setContentText(getString(R.string.notification_snoring_detected_text))
							.setContentIntent(pendingIntent)
							.setAutoCancel(true)
							.setCategory(Notification.CATEGORY_MESSAGE);


			// Kept in the field so that a "rec_done" broadcast or the next call can cancel this
			// notification.
			notificationManager = NotificationManagerCompat.from(this);

			// id allows you to update the notification later on.
			notificationManager.notify(Util.getChannelIdSnoring(), b.build());
		} else {
			oldVibrateOnSnoring();
		}

	}

	/**
	 * Path for API levels below 26, which have no channels: the vibration pattern and maximum
	 * priority are set on the notification itself, and it uses the older id.
	 */
	private void oldVibrateOnSnoring() {
		if (notificationManager != null) {
			notificationManager.cancel(Util.getChannelIdSnoringOld());
		}

		Intent intent = new Intent(this, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


		//noinspection Deprecation
		NotificationCompat.Builder b =
				new NotificationCompat.Builder(this)
						.setContentIntent(pendingIntent)
						.setOngoing(false)
						.setSmallIcon(R.mipmap.bed)
						.setContentText(getString(R.string.notification_snoring_detected_text))
						.setContentIntent(pendingIntent)
						.setAutoCancel(true)
						.setCategory(Notification.CATEGORY_MESSAGE)
						.setPriority(Notification.PRIORITY_MAX)
						.setVibrate(Util.getSnoringNotificationPattern());


		notificationManager = NotificationManagerCompat.from(this);

		// id allows you to update the notification later on.
		notificationManager.notify(Util.getChannelIdSnoringOld(), b.build());
	}

	/***********************************/
	/* STRIP OLDER ENTRIES FOR FREE V. */
	/***********************************/


	private void deleteRecursive(File directory) {
		// Depth-first: children go first, because File.delete succeeds on a directory only once it
		// is empty.
		if (directory.isDirectory()) {
			for (File child : directory.listFiles()) {
				deleteRecursive(child);
			}
		}

		//noinspection ResultOfMethodCallIgnored
		boolean success = directory.delete();
	}

	/**
	 * Deletes every entry except the last one in list order, along with its recording folder. With
	 * 5 entries, indices 0–3 are deleted and 4 is kept; with one entry or none nothing happens.
	 */
	private void deleteOlderEntriesForLiteVersion() {
		SaveRepo repo = new SaveRepo(this);
		ArrayList<HashMap<String, String>> arrayList = repo.getSaveList();
		for (int i = 0; i < arrayList.size() - 1; i++) {
			repo.delete(Integer.parseInt(arrayList.get(i).get("id")));
			Type type = new TypeToken<String>() {
			}.getType();
			// Filenames are stored as JSON strings, so they are decoded first. An empty name and
			// the literal "null" that startRecord writes when not saving both mean there is no
			// folder to delete.
			String filename = new Gson().fromJson(arrayList.get(i).get("filename"), type);
			if (filename != null && !filename.equals("") && !filename.equals("null")) {
				File file = new File(filename);
				deleteRecursive(file);
			}
		}

	}


	private void deleteOldLogs() {

		// Looks in the log folder on the primary volume. listFiles gives null when that folder
		// doesn't exist, and then nothing is done.
		File[] external = getExternalFilesDirs(null);
		File file = external[0];

		File dir = new File(file.getAbsolutePath() + "/log/");

		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Removes files last modified more than 10 days (864,000,000 ms) ago.
				if (files[i].lastModified() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
					files[i].delete();
			}
		}
	}

	/**********************************************************/
	/* INSERTS SIMULATED RECORDING RESULTS FOR TESTING        */
	/**********************************************************/

	public void simulateResults() {

		// Inserts 11 simulated nights: days 0–13 minus days 3, 6 and 12. Each night has 476
		// minutes of labels, counts, chart entries and 15 decibel values per minute. The single
		// Save object is reused, with every field set again before each insert.
		SaveRepo saveRepo = new SaveRepo(this);
		Save save = new Save();
		// The first night starts 14 days plus 16 hours before now, and night i starts i days
		// later.
		long start = System.currentTimeMillis() - 16 * 60 * 60 * 1000 - TimeUnit.DAYS.toMillis(14);
		@SuppressLint("SimpleDateFormat") SimpleDateFormat day_date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		String result;
		ArrayList<String> minuteDate = new ArrayList<>();
		@SuppressLint("SimpleDateFormat") SimpleDateFormat minute_date = new SimpleDateFormat("HH:mm", Locale.getDefault());
		ArrayList<Integer> minute_amount = new ArrayList<>();
		ArrayList<BarEntry> entries = new ArrayList<>();
		ArrayList<Integer> decibel_new = new ArrayList<>();
		int entry_value;
		boolean snoring = false;
		int countdown = 30;
		for (int i = 0; i < 14; i++) {
			if (i == 3 || i == 6 || i == 12) continue;
			Log.i(LOG_TAG, "Day " + i + " started");
			minuteDate.clear();
			minute_amount.clear();
			entries.clear();
			decibel_new.clear();
			long sys_time = start + (TimeUnit.DAYS.toMillis(i));
			String date = day_date.format(new Date(sys_time));
			int amount = 0;
			for (int j = 0; j < 476; j++) {

				// This minute's peak is 45–57 dB.
				int currentMaxDb = new Random().nextInt(13) + 45;
				int s;

				// A quiet minute has a 1-in-50 chance of starting a snoring run, records 15 values
				// of 29–31 dB and a count of 0, and resets the countdown to 20. The run then lasts
				// 20 minutes.
				if (!snoring) {
					if (new Random().nextInt(50) == 5) snoring = true;
					for (int k = 0; k < 15; k++) {
						decibel_new.add(new Random().nextInt(3) + 29);
					}
					s = 0;
					entry_value = 0;
					countdown = 20;
				} else {
					countdown--;
					if (countdown <= 0) snoring = false;
					Random random = new Random();
					// Snore counts are 0–9 between minutes 30 and 420 and 0–2 outside that range.
					if (j >= 30 && j <= 420) {
						s = random.nextInt(10);
					} else {
						s = random.nextInt(3);
					}
					amount += s;
					for (int k = 0; k < 15; k++) {
						Random rand = new Random();
						int db;
						// Value 6 of each minute holds the peak; the others fall between 32 and
						// one below the peak.
						if (k == 6) db = currentMaxDb;
						else db = rand.nextInt(currentMaxDb - 32) + 32;
						decibel_new.add(db);
					}
					// The chart bar shows the peak only when the minute had at least one snore.
					entry_value = s == 0 ? 0 : currentMaxDb;
				}

				// Labels are HH:mm times, one minute apart from the night's start.
				minuteDate.add(minute_date.format(new Date((j * 1000 * 60) + sys_time)));
				minute_amount.add(s);
				entries.add(new BarEntry(j, entry_value));
			}

			sys_time = System.currentTimeMillis();
			File dir = new File(baseDirectory + sys_time);
			if (!dir.isDirectory()) {
				boolean result1 = dir.mkdirs();
			}
			String s = baseDirectory + sys_time + "/";

			save.date = new Gson().toJson(date);
			// 476 minutes is 7 h 56 min, which matches the fixed German sentence.
			result = "Sie haben am " + date + " innerhalb von 7 Stunden und 56 Minuten " + amount + " Mal geschnarcht!";
			save.result = new Gson().toJson(result);
			save.minutedate = new Gson().toJson(minuteDate);
			save.amount = new Gson().toJson(minute_amount);
			save.entries = new Gson().toJson(entries);
			save.decibel = new Gson().toJson(decibel_new);
			save.filename = new Gson().toJson(s);
			// IDs run from 30 to 43, skipping 33, 36 and 42.
			save.save_ID = (i + 30);
			saveRepo.insert(save);
		}
	}

}

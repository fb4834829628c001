package com.welrazo.lilly.surface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailsActivity extends BaseActivity {

    private final String LOG_TAG = getClass().getSimpleName();
    private static final DateFormat newDateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT);
    private static final DateFormat newDateFormat = DateFormat.getDateInstance(DateFormat.FULL);

    private ListView detailsListView;
    private ArrayAdapter<String> detailsListAdapter;
    private List<String> detailsList;

    //cached id of the selected save entry;
    private int saveId = 0;
    //is there a recording directory whose files can be played?
    private boolean hasAudioFile;
    private int currentSnoringPart;
    private int currentPosition;
    private boolean mediaPlayerStarted;
    private boolean isDarkMode;

    // List of Snores based on currentMinuteDate and currentAmountList with Intensity > 0
    private ArrayList<Integer> idsOfSnoringList;


    // Intensity value of each minute
    private ArrayList<BarEntry> minuteBarEntries;

    // List with amounts of each minute
    private ArrayList<Integer> minuteAmountList;
    // Time of each recorded minute
    private ArrayList<String> minuteDate;

    // Used to create the file name of a recording
    private String baseFilename;
    private String currentDateString;
    private String infoString;

    private MediaPlayer mediaPlayer;

    private Toolbar toolbar;

    public DetailsActivity() {
        minuteBarEntries = new ArrayList<>();
        minuteAmountList = new ArrayList<>();
        minuteDate = new ArrayList<>();
        idsOfSnoringList = new ArrayList<>();
        saveId = 0;
        currentSnoringPart = 0;
        currentPosition = 0;
        mediaPlayerStarted = false;
    }

    // MediaPlayer next button (useful for listening till the end)
    private void actionNext() {
        // a safety player check, just in case something went very badly wrong
        if (mediaPlayer != null) {
            // check if exceeds the indexes
            if (++currentPosition < idsOfSnoringList.size()) {
                // currentPosition indexes the list rows, while currentSnoringPart is the minute
                // index used in the file name.
                currentSnoringPart = idsOfSnoringList.get(currentPosition);
                // check if the part lies within the recorded minutes
                if (currentSnoringPart < minuteDate.size()) {
                    detailsListView.performItemClick(
                            detailsListView.getAdapter().getView(currentPosition, null, null),
                            currentPosition,
                            detailsListView.getAdapter().getItemId(currentPosition));
                } else {
                    // Steps back so that currentPosition stays on the last playable row when the
                    // mapped minute lies past the recorded minutes.
                    currentPosition--;
                    currentSnoringPart = idsOfSnoringList.get(currentPosition);
                }
            } else { // currentPosition >= idsOfSnoringList.size()
                // Undoes the pre-increment at the end of the list, so Next on the last row changes
                // nothing.
                currentPosition--;
            }
        }
    }

    private void actionPause() {
        // a safety player check, just in case something went very badly wrong
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            findViewById(R.id.mediacontrol_play).setVisibility(View.VISIBLE);
            findViewById(R.id.mediacontrol_pause).setVisibility(View.GONE);
        }
    }

    private void actionPlay() {
        if (mediaPlayer != null) {
            if (mediaPlayerStarted) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    showControls();
                }
            } else {
                // The first press of Play, or a press after Stop, starts from the first snoring
                // row rather than resuming.
                currentPosition = 0;
                // This is only reached when the list is not empty. onCreate hides the controller
                // when idsOfSnoringList is empty, so get(0) has an entry.
                currentSnoringPart = idsOfSnoringList.get(0);
                detailsListView.performItemClick(
                        detailsListView.getAdapter().getView(currentPosition, null, null),
                        currentPosition,
                        detailsListView.getAdapter().getItemId(currentPosition));
            }

        }
    }

    private void actionPrevious() {
        // a safety player check, just in case something went very badly wrong
        if (mediaPlayer != null) {
            // a quantity of milliseconds
            int MILL_DIFFERENCE = 2000;
            // check for duration (if more, then returns back to the beginning)
            if (mediaPlayer.getCurrentPosition() < MILL_DIFFERENCE && currentPosition != 0) {
                // stop the current playback
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                currentPosition--;
                currentSnoringPart = idsOfSnoringList.get(currentPosition);
                detailsListView.performItemClick(
                        detailsListView.getAdapter().getView(currentPosition, null, null),
                        currentPosition,
                        detailsListView.getAdapter().getItemId(currentPosition));
            } else {
                mediaPlayer.seekTo(0);
                showControls();
            }
        }
    }

    private void actionReplay() {
        if (mediaPlayer != null) {
            // a quantity of milliseconds
            int MILL_DIFFERENCE = 8000;
            int position = mediaPlayer.getCurrentPosition();
            int maxlength = 60000;
            // check for duration (if less, it will rewind to previous fragment)
            if (position < MILL_DIFFERENCE && currentPosition > 0) {
                // Rewinding more than has played carries the remainder into the previous fragment.
                // For example, at 3000 ms, rest is 5000, and the previous part is sought to 60000
                // - 5000 = 55000 ms. This assumes each fragment lasts the full 60000 ms.
                int rest = MILL_DIFFERENCE - position;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                currentPosition--;
                currentSnoringPart = idsOfSnoringList.get(currentPosition);
                detailsListView.performItemClick(
                        detailsListView.getAdapter().getView(currentPosition, null, null),
                        currentPosition,
                        detailsListView.getAdapter().getItemId(currentPosition));
                // This runs after the item click, which has already prepared and started the
                // previous fragment through playAudio.
                mediaPlayer.seekTo(maxlength - rest);
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Jumps back 8000 ms within the current fragment. For example, 20000 ms becomes
                // 12000 ms.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - MILL_DIFFERENCE);
                showControls();
            }
        }
    }

    private void actionStop() {
        // a safety player check, just in case something went very badly wrong
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // After reset the player needs a new data source. mediaPlayerStarted = false makes the
            // next Play go through actionPlay's restart path.
            mediaPlayer.reset();

            mediaPlayerStarted = false;
            hideControls();
            // -1 matches no row, so notifyDataSetChanged clears the highlight in getView.
            currentSnoringPart = -1;
            currentPosition = -1;
            detailsListAdapter.notifyDataSetChanged();
        }
    }

    private void setupListView() {
        // the list needs different appearance based on the selected theme
        // thus the distinct implementation of adapter
        if (!isDarkMode) {
            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(this, R.layout.list_item_detailliste, R.id.list_item_detailliste_textview, detailsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    if (row != null) {
                        // The highlight is applied only to recycled rows. A freshly inflated row
                        // keeps the layout's own background.
                        if (position == currentPosition) {
                            int transparentPurple = getResources().getColor(R.color.colorPrimaryTransparent);
                            row.setBackgroundColor(transparentPurple);
                        } else {
                            row.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    return super.getView(position, row, parent);
                }
            };
            this.detailsListAdapter = adapter;
        } else {
            // this is the darkmode adapter
            detailsListAdapter = new ArrayAdapter<String>(this, R.layout.list_item_detailliste_dark, R.id.list_item_detailliste_textview_dark, detailsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    if (row != null) {
                        if (position == currentPosition) {
                            int transparentPurple = getResources().getColor(R.color.colorPrimaryTransparent);
                            row.setBackgroundColor(transparentPurple);
                        } else {
                            row.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    return super.getView(position, row, parent);
                }
            };
        }
        detailsListView = findViewById(R.id.listview_detailliste);
        detailsListView.setAdapter(detailsListAdapter);
        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // start audio play when list item is clicked
                // only if the audio file is present
                if (hasAudioFile) {

                    // set position and time for media Player
                    currentPosition = position;
                    // The clicked position is mapped to its minute index, and the file name is
                    // built from that index.
                    currentSnoringPart = idsOfSnoringList.get(position);
                    detailsListView.smoothScrollToPosition(currentPosition);
                    detailsListAdapter.notifyDataSetChanged();

                    // The file name is the base path, "Rec_", the minute index and the extension.
                    // For example, minute 12 gives "...Rec_12.mp3". mp3 is tried first, then wav.
                    String mp3Path = baseFilename + currentSnoringPart + ".mp3";
                    String waveFilepath = baseFilename + currentSnoringPart + ".wav";

                    final File filemp3 = new File(mp3Path);

                    if (filemp3.exists()) {
                        playAudio(mp3Path);
                        // it might happen that the recording got saved as wave
                    } else {
                        File filewave = new File(waveFilepath);
                        if (filewave.exists()) {
                            playAudio(waveFilepath);
                        } else {

                            // Display a Toast that indicates the missing record
                            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
                            Display[] displays = dm.getDisplays();
                            for (Display display : displays) {
                                if (display.getState() == Display.STATE_ON) {
                                    Toast.makeText(DetailsActivity.this, getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the selected save and builds the list of minutes with snoring
     */
    private void setupLists() {
        Save save = new SaveRepo(this).getSaveById(saveId);

        // the base path of the recordings of this save
        String filename = save.filename;
        // The stored path is itself a JSON string and must be decoded. An empty value or the text
        // "null" both mean there are no recordings.
        String fileBaseString = new Gson().fromJson(filename, new TypeToken<String>() {
        }.getType());
        if (fileBaseString != null && !fileBaseString.equals("") && !fileBaseString.equals("null")) {
            baseFilename = fileBaseString + "Rec_";
            // Playback is enabled only if the recording directory still exists on disk.
            hasAudioFile = new File(fileBaseString).isDirectory();
        } else {
            hasAudioFile = false;
        }

        // get the date of current selected item
        String currentDateStringJSon = save.date;
        // If the stored date decodes to null, currentDateString keeps its earlier value.
        String decodedDate = new Gson().fromJson(currentDateStringJSon, new TypeToken<String>() {
        }.getType());
        if (decodedDate != null) {
            currentDateString = decodedDate;
        }
        // Converts the full-style date to the short style for the title. If parsing fails, the
        // unconverted text is kept and only a log entry is written; a missing date is left null.
        if (currentDateString != null) {
            try {
                Date date = newDateFormat.parse(currentDateString);
                currentDateString = newDateFormatShort.format(date);
            } catch (ParseException e) {
                Log.e(LOG_TAG, "setupLists: " + e.getMessage());
            }
        }
        //**************************************************************************************//
        // get the list of dates
        String dateStringJSon = save.minutedate;
        ArrayList<String> saveFromJSon = new Gson().fromJson(dateStringJSon, new TypeToken<ArrayList<String>>() {
        }.getType());
        // A null decode keeps the empty list created in the constructor, so later size checks do
        // not hit null.
        if (saveFromJSon != null) {
            minuteDate = saveFromJSon;
        }
        //**************************************************************************************//
        // get the list of amount values
        String amountStringJSon = save.amount;
        ArrayList<Integer> saveAmountJSon = new Gson().fromJson(amountStringJSon, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        if (saveAmountJSon != null) {
            minuteAmountList = saveAmountJSon;
        }
        //**************************************************************************************//
        // get the list of values for the bar chart
        String BarEntryStringJSon = save.entries;
        ArrayList<BarEntry> savedBarEntriesJSon;
        // Older saves store the bar entries in a format that uses the "mVal" key, so the values
        // are cut out of the text by hand. For example, a string with three "mVal": keys splits
        // into 4 parts. The first loop fills floats[0..2] from the text after each key, up to the
        // next comma. The second loop then adds entries 0 to 2 with x equal to the index, so the
        // final array slot is never read.
        if (!BarEntryStringJSon.contains("mVal")) {
            savedBarEntriesJSon = new Gson().fromJson(BarEntryStringJSon, new TypeToken<ArrayList<BarEntry>>() {
            }.getType());
        } else {
            savedBarEntriesJSon = new ArrayList<>();
            String BarEntryString2;
            String strings[] = BarEntryStringJSon.split("mVal\":");

            Float floats[] = new Float[strings.length];
            for (int i = 0; i < strings.length - 1; i++) {
                BarEntryString2 = strings[i + 1].split(",")[0];
                floats[i] = Float.valueOf(BarEntryString2);
            }

            for (int i = 0; i < floats.length - 1; i++) {
                savedBarEntriesJSon.add(new BarEntry(i, floats[i]));
            }
        }
        if (savedBarEntriesJSon != null) {
            minuteBarEntries = savedBarEntriesJSon;
        }
        //**************************************************************************************//

        TextView mTextView = findViewById(R.id.textView2);
        if (currentDateString != null) {
            // The title is only set when a date string is available.
            mTextView.setText(getString(R.string.details_title, currentDateString));
        }

        // The list with the details of snoring
        detailsList = new ArrayList<>();
        // each entry: time + intensity and amount of the minute
        detailsList.clear();
        // Only one trailing element is dropped, so the date list and the bar entry list line up
        // when they differ by one. Any larger difference remains and later lookups by index depend
        // on it.
        if (minuteDate.size() > minuteBarEntries.size()) {
            minuteDate.remove(minuteDate.size() - 1);
        } else if (minuteDate.size() < minuteBarEntries.size()) {
            minuteBarEntries.remove(minuteBarEntries.size() - 1);
        }
        // this part takes the list of saved dates and iterates through it to ge the list of snoring records
        for (int i = 0; i < minuteDate.size(); i++) {
            // The loop index is also used in minuteAmountList and minuteBarEntries, so both must
            // be at least as long as minuteDate. Only minutes with an amount above zero become
            // list rows.
            if (minuteAmountList.get(i) > 0) {
                // this value will be used for media part playing
                idsOfSnoringList.add(i);
                // this one is the text shown in the list
                detailsList.add(minuteDate.get(i) + " "
                        + getString(R.string.detaillistitem, (int) minuteBarEntries.get(i).getY(), minuteAmountList.get(i)));
            }
        }
        // the entries of the above list separated with new lines, used for the clipboard copy
        infoString = " ";
        for (int i = 0; i < detailsList.size(); i++) {
            infoString += "\n" + detailsList.get(i);
        }
    }

    @Override
    int getContentViewId() {
        // This also sets isDarkMode, which setupListView and showInfoDialog read later. It
        // therefore has to run before those, as part of content view setup.
        SharedPreferences sharedpreferences = this.getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
        isDarkMode = sharedpreferences.getBoolean(Util.getPreferences_darkmode(), false);
        if (isDarkMode) {
            return R.layout.activity_details_dark;
        } else {
            return R.layout.activity_details;
        }
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_recordings;
    }

    /**
     * hides player controls
     */
    public void hideControls() {
        findViewById(R.id.mediacontrol_play).setVisibility(View.VISIBLE);
        findViewById(R.id.mediacontrol_pause).setVisibility(View.GONE);

        findViewById(R.id.mediacontrol_stop).setAlpha(.5f);
        findViewById(R.id.mediacontrol_stop).setEnabled(false);
        findViewById(R.id.mediacontrol_previous).setAlpha(.5f);
        findViewById(R.id.mediacontrol_previous).setEnabled(false);
        findViewById(R.id.mediacontrol_replay10).setAlpha(.5f);
        findViewById(R.id.mediacontrol_replay10).setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // index of the current page for the navigation menu
        currentPageIndex = 1;

        toolbar = findViewById(R.id.my_toolbar_details);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // the only variable received from previous activity
        // in order to use the save from previous activity
        Intent i = getIntent();
        // Without the extra the id defaults to 0, so save 0 is looked up.
        saveId = i.getIntExtra("save_Id", 0);

        hideControls();

        // set the data lists that are displayed
        setupLists();
        // adapts the data lists to related ListView and handles behavior when the list item is clicked
        setupListView();

        // An empty list hides the player entirely, which keeps actionPlay from reading index 0 of
        // an empty list.
        if (idsOfSnoringList.isEmpty()) {
            findViewById(R.id.layout_mediaController).setVisibility(View.GONE);
            findViewById(R.id.listview_detailliste).setVisibility(View.GONE);
            findViewById(R.id.textViewEmptyList).setVisibility(View.VISIBLE);
            // hide controller if nothing is recorded or no audio file is available
        } else if (!hasAudioFile) {
            findViewById(R.id.layout_mediaController).setVisibility(View.GONE);
        }

        // Media Play controller
        findViewById(R.id.mediacontrol_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPlay();
            }
        });

        // Media Pause controller
        findViewById(R.id.mediacontrol_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPause();
            }
        });

        // Media Stop controller
        findViewById(R.id.mediacontrol_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionStop();
            }
        });

        // Media Next controller
        findViewById(R.id.mediacontrol_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionNext();
            }
        });

        // Media Previous controller
        findViewById(R.id.mediacontrol_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPrevious();
            }
        });

        // Media Replay10 controller
        findViewById(R.id.mediacontrol_replay10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionReplay();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater(); //gets the menu item from the xml and set it up so you can use it
        inflater.inflate(R.menu.actions, menu);

        MenuItem item = menu.findItem(R.id.action_delete);
        // This screen offers copy and info only, so the shared menu's delete entry is hidden.
        item.setVisible(false);
        return true;
    }

    // release the player to prevent memory leaks
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_copy:
                // Copy all data from the list to the clipboard
                if (!detailsList.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Clip", infoString);
                    Toast.makeText(getApplicationContext(), R.string.kopieren, Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clip);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.kopierennichtmoeglich, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_info:
                showInfoDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player is created here and released in onDestroy. playAudio also creates one if it
        // is missing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts audio play from the match to the currently selected item (active item in list)
     *
     * @param playbackFilePathMP3 String representation of full audio filepath
     */
    public void playAudio(String playbackFilePathMP3) {
        if (mediaPlayer != null) {
            // The same player is reused for each fragment. Stop and reset return it to the idle
            // state before a new data source is set.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
        // started the playback (initial flag)
        mediaPlayerStarted = true;
        try {
            mediaPlayer.setDataSource(playbackFilePathMP3);
            mediaPlayer.prepare();
            mediaPlayer.start();

            //Transitions to play/pause button controllers
            showControls();

            //To implement consequent media playback at the end of the current media
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                // invokes the update of the list views from the List data Structures
                public void onCompletion(MediaPlayer mp) {
                    // When a fragment ends, the next row plays automatically. The bound is checked
                    // against the number of recorded minutes. A position past the last list row
                    // throws IndexOutOfBoundsException from the adapter, and the catch handles it.
                    currentPosition++;
                    //checks if further playback is possible

                    if (currentPosition < minuteDate.size()) {
                        if (currentPosition < idsOfSnoringList.size()) {
                            currentSnoringPart = idsOfSnoringList.get(currentPosition);
                        }
                        try {
                            detailsListView.performItemClick(
                                    detailsListView.getAdapter().getView(currentPosition, null, null),
                                    currentPosition,
                                    detailsListView.getAdapter().getItemId(currentPosition));
                        } catch (IndexOutOfBoundsException ex) {
                            // At the end of the list this gives the same stop-and-clear state as
                            // actionStop.
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayerStarted = false;
                            currentSnoringPart = -1;
                            currentPosition = -1;
                            detailsListAdapter.notifyDataSetChanged();
                            hideControls();
                        }
                    } else {
                        // There are no further minutes left, so the player and list return to the
                        // stopped state.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayerStarted = false;
                        currentSnoringPart = -1;
                        currentPosition = -1;
                        detailsListAdapter.notifyDataSetChanged();
                        hideControls();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing plays, so the next Play starts again from the first row.
            mediaPlayerStarted = false;
        }
    }

    /**
     * shows player controls
     */
    public void showControls() {
        findViewById(R.id.mediacontrol_play).setVisibility(View.GONE);
        findViewById(R.id.mediacontrol_pause).setVisibility(View.VISIBLE);

        findViewById(R.id.mediacontrol_stop).setAlpha(1f);
        findViewById(R.id.mediacontrol_stop).setEnabled(true);
        findViewById(R.id.mediacontrol_previous).setAlpha(1f);
        findViewById(R.id.mediacontrol_previous).setEnabled(true);
        findViewById(R.id.mediacontrol_replay10).setAlpha(1f);
        findViewById(R.id.mediacontrol_replay10).setEnabled(true);
    }

    public void showInfoDialog() {
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder;

        View title;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        if (isDarkMode) {
            // The dialog theme and layouts follow the dark mode setting read in getContentViewId.
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            title = inflater.inflate(R.layout.view_dialog_info_title_dark, null);
            builder.setView(R.layout.view_dialog_info_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            title = inflater.inflate(R.layout.view_dialog_info_title, null);
            builder.setView(R.layout.view_dialog_info);
        }

        builder.setCustomTitle(title);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button mOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button can only be looked up after show(), because the dialog creates its buttons
        // when it is shown.
        mOk.setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}

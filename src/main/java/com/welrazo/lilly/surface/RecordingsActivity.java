/*
 * Shows the saved recordings as a selectable list and lets the user delete whole entries with
 * their audio, or only the audio. getContentViewId picks the light or dark layout and stores the
 * dark-mode flag and preferences in static fields that onCreate, onResume, the dialogs and the
 * adapter setup all read. onCreate loads rows from SaveRepo into a MyAdapter, and non-pro users
 * get only the last row. The static showDeleteIcon and hideDeleteIcon toggle the toolbar delete
 * action. The delete dialog reads the adapter's selected ids, removes files and rows through
 * SaveRepo, then rebuilds the list and adapter from the database.
 */
package com.welrazo.lilly.surface;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordingsActivity extends BaseActivity {

    private final String LOG_TAG  = this.getClass().getSimpleName();
    /**
     * Static, so the static helpers and the dialog listeners can branch on it; refreshed on every
     * getContentViewId call.
     */
    private static boolean isDarkMode;
    SaveRepo saveRepo;
    MyAdapter adapter;
    ListView listView;
    ArrayList<HashMap<String,String>> saveList;
    /**
     * Stored by onCreateOptionsMenu; the static icon toggles depend on it, so they must not run
     * before the options menu has been created.
     */
    private static Menu menu;
    private static SharedPreferences sharedPreferences;

    @Override
    int getContentViewId() {
        // Both static fields are loaded here because the later code reads them; the flag defaults
        // to light mode when the preference was never written.
        sharedPreferences = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
        isDarkMode = sharedPreferences.getBoolean(Util.getPreferences_darkmode(),false);
        if(isDarkMode) return R.layout.activity_recordings_dark;
        else return R.layout.activity_recordings;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_recordings;
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so the back press does not finish this
        // activity.
        Intent startIntent = new Intent(this, HomeActivity.class);
        startActivity(startIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actions, menu);
        // Copy and delete start hidden; delete becomes visible only through showDeleteIcon.
        MenuItem item = menu.findItem(R.id.action_copy);
        item.setVisible(false);
        item = menu.findItem(R.id.action_delete);
        item.setVisible(false);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                showInfoDialog();

                return true;
            case R.id.action_delete:

                // Only opens the confirmation; the dialog's buttons read the adapter's selection
                // themselves when pressed.
                showDeleteAlert();
                return true;

             default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    View.OnClickListener startPurchaseActivity = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(),PurchaseActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Static so it can be called without a reference to this activity; it needs the menu stored by
     * onCreateOptionsMenu.
     */
    public static void showDeleteIcon(){
        MenuItem item = menu.findItem(R.id.action_delete);
        item.setVisible(true);
    }

    public static void hideDeleteIcon(){
        MenuItem item = menu.findItem(R.id.action_delete);
        item.setVisible(false);
    }

    /**
     * Depth first: a directory's children are deleted before the directory itself, since
     * File.delete cannot remove a non-empty directory. A plain file goes straight to the delete
     * call.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Custom toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Disable the Up button
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Disable app title
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Each SaveRepo call opens and closes its own database connection, so one repo can serve
        // the whole activity.
        saveRepo = new SaveRepo(this);
        saveList =  saveRepo.getSaveList();

        if(saveList.size()>0){
            // non-pro users only see the latest entry
            if(!Util.checkIfUserIsPro(getApplicationContext(),sharedPreferences,null)){
                // Keeps one row, the last one returned. With 5 rows, subList(4, 5) leaves only the
                // fifth, and copying it into a new ArrayList detaches it from the full list.
                saveList = new ArrayList<>(saveList.subList(saveList.size()-1, saveList.size()));
            }

            listView = findViewById(R.id.list);
            // The select-all checkbox is handed to the adapter and also gets its click listener
            // below.
            CheckBox checkBox = findViewById(R.id.checkbox);

            if (!isDarkMode) {
                // Key names and view ids are given in matching order; the dark layout uses its own
                // set of view ids.
                adapter = new MyAdapter(this, saveList, R.layout.view_save_entry, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id, R.id.save_date, R.id.checkbox},checkBox,isDarkMode);
            }else adapter = new MyAdapter(this, saveList, R.layout.view_save_entry_dark, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id_dark, R.id.save_date_dark, R.id.checkbox_dark},checkBox,isDarkMode);


            listView.setAdapter(adapter);
            final ListView finalListView = listView;

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;

                    // The click has already toggled the box, so isChecked is the new state:
                    // checked selects every row, and unchecked clears the selection.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        // Select all
                        adapter.checkall(finalListView);
                        adapter.notifyDataSetChanged();


                    } else {
                        checkBox.setChecked(false);
                        // Clear selection
                        adapter.uncheckall(finalListView);
                    }
                }
            });

        }else{
            // With no rows, no adapter and no checkbox listener are set up.
            Toast.makeText(this, R.string.nographdata, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is a static on ResultActivity. It is reset before recreate so the recreated
        // activity's own onStart does not rebuild again, and the recreation reloads the rows from
        // the database.
        if(ResultActivity.isEntryDeleted==true){
            ResultActivity.isEntryDeleted = false;
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the lite banner reflects the pro state after returning from
        // the purchase screen.
        if(Util.checkIfUserIsPro(getApplicationContext(),sharedPreferences,null)){
            findViewById(R.id.layout_light).setVisibility(View.GONE);
        }else showLiteVersionLayouts();
    }

    private void showLiteVersionLayouts(){


        findViewById(R.id.layout_light).setVisibility(View.VISIBLE);
        Button button_start = findViewById(R.id.button_open_play_store);

        button_start.setOnClickListener(startPurchaseActivity);

    }

    public void showInfoDialog(){

        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder;
        View view;
        if(isDarkMode){
            int style = R.style.DialogStyle_dark;
            // Wrapping the activity in a ContextThemeWrapper applies the dialog style that matches
            // the current mode.
            builder = new AlertDialog.Builder(new ContextThemeWrapper(RecordingsActivity.this, style));
            view = inflater.inflate(R.layout.view_dialog_info_title_dark, null);
            builder.setView(R.layout.view_dialog_info_dark);
        }else {
            int style = R.style.DialogStyle;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(RecordingsActivity.this, style));
            view = inflater.inflate(R.layout.view_dialog_info_title, null);
            builder.setView(R.layout.view_dialog_info);
        }
        // set title:
        builder.setCustomTitle(view);


        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // close the dialog

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog buttons exist only after show, so the color is set here and not on the
        // builder.
        Button buttonPositive = alert.getButton(Dialog.BUTTON_POSITIVE);
        buttonPositive.setTextColor(getResources().getColor(R.color.colorPrimary));

    }


    public void showDeleteAlert(){

        LayoutInflater inflater = getLayoutInflater();

        AlertDialog.Builder builder;
        View view;
        if(isDarkMode){
            int style = R.style.DialogStyle_dark;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(RecordingsActivity.this, style));
            view = inflater.inflate(R.layout.view_dialog_delete_multiple_title_dark, null);
            builder.setView(R.layout.view_dialog_delete_multiple_dark);
        }else {
            int style = R.style.DialogStyle;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(RecordingsActivity.this, style));
            view = inflater.inflate(R.layout.view_dialog_delete_multiple_title, null);
            builder.setView(R.layout.view_dialog_delete_multiple);
        }
        // set title:
        builder.setCustomTitle(view);


        builder.setCancelable(true);
        // Deletes each selected entry fully: first its audio file or directory, then its database
        // row.
        builder.setPositiveButton(R.string.dialog_delete_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // delete all selected items

                    // get selected items, walking them in reverse order
                    ArrayList<Long> itemIds = adapter.selectedIds;
                // Walks the selection from last to first. Each id is a Long turned into an int
                // through its text, so 12L becomes 12.
                for (int i = itemIds.size() - 1; i >= 0; i--) {
                    Object idObject = itemIds.get(i);
                    int id_int = Integer.parseInt(idObject.toString());
                    Save tempItem = saveRepo.getSaveById(id_int);

                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<String>() {}.getType();
                    // The filename column holds a JSON-encoded string, so a path stored inside
                    // JSON quotes decodes to the bare path, and an encoded empty string decodes to
                    // an empty string.
                    String file_filename = gson.fromJson(tempItem.filename, type);

                    // Only a non-empty path is touched; an empty value or the text null means the
                    // entry has no audio left.
                    if (file_filename!=null && !file_filename.equals("") && !file_filename.equals("null")) {
                        File file = new File(file_filename);
                        deleteRecursive(file);
                    }
                        // delete entry
                        saveRepo.delete(id_int);
                    }

                // re-initialise the list
                saveList.clear();
                // itemIds is the adapter's own selectedIds list, so clearing it also empties the
                // old adapter's selection.
                itemIds.clear();
                // Reloaded from the database so the list shows only the rows that remain.
                saveList =  saveRepo.getSaveList();

                ListView listView = findViewById(R.id.list);
                CheckBox checkBox = findViewById(R.id.checkbox);

                if (!isDarkMode) {
                    // A new adapter is built rather than updating the old one, with the same
                    // mode-dependent layout and view ids as in onCreate.
                    adapter = new MyAdapter(RecordingsActivity.this, saveList, R.layout.view_save_entry, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id, R.id.save_date, R.id.checkbox},checkBox,isDarkMode);
                }else adapter = new MyAdapter(RecordingsActivity.this, saveList, R.layout.view_save_entry_dark, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id_dark, R.id.save_date_dark, R.id.checkbox_dark},checkBox,isDarkMode);


                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Nothing is selected any more, so the delete action is hidden and the select-all
                // box is cleared.
                hideDeleteIcon();
                checkBox.setChecked(false);

                dialog.dismiss();

            }
        });

        // The neutral button carries the cancel text and only closes the dialog.
        builder.setNeutralButton(R.string.dialog_delete_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Removes only the audio. Files are deleted as in the positive button, but each row is
        // kept and its filename is rewritten.
        builder.setNegativeButton(getString(R.string.dialog_delete_onlyaudio), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<Long> itemIds = adapter.selectedIds;
                for (int i = itemIds.size() - 1; i >= 0; i--) {
                    Object idObject = itemIds.get(i);
                    int id_int = Integer.parseInt(idObject.toString());
                    Save tempItem = saveRepo.getSaveById(id_int);

                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<String>() {
                    }.getType();
                    String file_filename = gson.fromJson(tempItem.filename, type);
                    if(file_filename!=null && !file_filename.equals("") && !file_filename.equals("null")) {
                        File file = new File(file_filename);
                        deleteRecursive(file);
                    }
                        // clear the audio file reference
                        tempItem.filename = new Gson().toJson("");
                        // update item
                        saveRepo.update(tempItem);
                    }
                    // re-initialise the list
                    saveList.clear();
                    itemIds.clear();
                    saveList =  saveRepo.getSaveList();

                    ListView listView = findViewById(R.id.list);
                    CheckBox checkBox = findViewById(R.id.checkbox);

                    if (!isDarkMode) {
                        adapter = new MyAdapter(RecordingsActivity.this, saveList, R.layout.view_save_entry, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id, R.id.save_date, R.id.checkbox},checkBox,isDarkMode);
                    }else adapter = new MyAdapter(RecordingsActivity.this, saveList, R.layout.view_save_entry_dark, new String[]{"id", "date", "checkbox"}, new int[]{R.id.save_Id_dark, R.id.save_date_dark, R.id.checkbox_dark},checkBox,isDarkMode);


                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hideDeleteIcon();
                    checkBox.setChecked(false);

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();

        // All three buttons exist only once the dialog is shown, so their styling follows
        // alert.show().
        Button buttonNeutral = alert.getButton(Dialog.BUTTON_NEUTRAL);
        buttonNeutral.setAllCaps(false);
        Button buttonPositive = alert.getButton(Dialog.BUTTON_POSITIVE);
        buttonPositive.setAllCaps(false);
        Button buttonNegative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        buttonNegative.setAllCaps(false);
        Button buttonDelete = alert.getButton(Dialog.BUTTON_POSITIVE);
        buttonDelete.setTextColor(getResources().getColor(R.color.colorPrimary));

        // In dark mode the two non-delete buttons get light gray text, and the delete button keeps
        // the primary color.
        if(isDarkMode){
            Button buttonCancel = alert.getButton(Dialog.BUTTON_NEGATIVE);
            buttonCancel.setTextColor(Color.LTGRAY);
            Button buttonNeg = alert.getButton(Dialog.BUTTON_NEUTRAL);
            buttonNeg.setTextColor(Color.LTGRAY);
        }
    }

}

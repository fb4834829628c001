/*
 * Binds a list of entry maps, each with "time" and "id" strings, to checkable rows in the reverse
 * of the given order. Each row's date opens ResultActivity for that id, and its checkbox adds or
 * removes the id in a shared selection. The selection is held twice and both copies must agree:
 * selectedIds holds the id texts of checked rows, and states maps positions to checked flags. The
 * flags allchecked and allunchecked record the last bulk action. getView applies these flags again
 * each time a row is bound, and the delete icon in RecordingsActivity follows whether anything is
 * selected.
 */
package com.welrazo.lilly.surface;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends SimpleAdapter {


    /**
     * Built once in FULL style for the default locale and shared by every row.
     */
    private final static DateFormat newDateFormat = DateFormat.getDateInstance(
            DateFormat.FULL);

    List<? extends Map<String, ?>> data;
    Context context;
    Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    public ArrayList selectedIds = new ArrayList();
    CheckBox checkallbox;
    /**
     * Both flags can be false at the same time, which means the selection was mixed by single
     * clicks.
     */
    boolean allchecked = false;
    boolean allunchecked = true;
    private boolean isDarkMode;


    public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                     int resource, String[] from, int[] to, CheckBox cb,boolean darkmode) {
        super(context,data,resource,from, to);
        // Reverses the caller's list in place, so the caller's own list also ends up reversed.
        Collections.reverse(data);
        this.context = context;
        this.data = data;
        this.checkallbox = cb;
        this.isDarkMode = darkmode;
    }

    //This method is called when the select all checkbox is checked
    public void checkall(ListView l){

        allchecked = true;
        allunchecked = false;
        this.selectedIds.clear();
            // Only the rows on screen are changed here; rows bound later pick up the selection
            // from allchecked in getView.
            for(int i = 0;i<l.getChildCount();i++){
                View v = l.getChildAt(i);
                //TODO:refactor
                CheckBox chb = (isDarkMode ? v.findViewById(R.id.checkbox_dark): v.findViewById(R.id.checkbox));
                chb.setChecked(true);
                this.states.put(i,true);
                RecordingsActivity.showDeleteIcon();
                TextView id = isDarkMode ? v.findViewById(R.id.save_Id_dark) : v.findViewById(R.id.save_Id);
                    this.selectedIds.add(id.getText().toString());

            }

    }

    //Getter-Method for the selected Checkboxes
    public ArrayList getSelectedIds(){
        // Returns the live list, not a copy, so what the caller does to it changes the adapter's
        // selection.
        return this.selectedIds != null ? this.selectedIds : null;
    }

    //This method is called when the select all checkbox gets unchecked
    public void uncheckall(ListView l){

        allchecked = false;
        allunchecked = true;
        this.states.clear();
        for(int i = 0;i<l.getChildCount();i++){
            View v = l.getChildAt(i);
            //TODO:refactor
            CheckBox chb = (isDarkMode ? v.findViewById(R.id.checkbox_dark): v.findViewById(R.id.checkbox));
            chb.setChecked(false);
            RecordingsActivity.hideDeleteIcon();

        }
        this.selectedIds.clear();

    }



    public View getView(final int position, View convertView, ViewGroup parent) {
        Map<String, Object> entryMap = (HashMap<String,Object>) getItem(position);


        final ViewHolder holder;

        // The light and dark layouts use different view ids, so the holder is filled from
        // whichever layout matches the mode.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            //TODO:refactor
            if(!isDarkMode){
                convertView = vi.inflate(R.layout.view_save_entry, parent, false);
                holder = new ViewHolder();
                holder.savedate = convertView.findViewById(R.id.save_date);
                holder.saveid = convertView.findViewById(R.id.save_Id);
                holder.checkbox = convertView.findViewById(R.id.checkbox);
            }else{
                convertView = vi.inflate(R.layout.view_save_entry_dark, parent, false);
                holder = new MyAdapter.ViewHolder();
                holder.savedate = convertView.findViewById(R.id.save_date_dark);
                holder.saveid = convertView.findViewById(R.id.save_Id_dark);
                holder.checkbox = convertView.findViewById(R.id.checkbox_dark);
            }

            convertView.setTag(holder);

        } else {
            holder = (MyAdapter.ViewHolder) convertView.getTag();
        }

        // The "time" value must be a decimal string of epoch milliseconds; otherwise parseLong
        // throws.
        final long timestamp = Long.parseLong((String)entryMap.get("time"));
        String date = newDateFormat.format(new Date(timestamp));

        holder.savedate.setText(date);
        holder.saveid.setText((CharSequence)entryMap.get("id"));

        // The id is read from the holder when clicked, so a recycled row opens the entry it
        // currently shows; the id text must parse as an int.
        holder.savedate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String id = holder.saveid.getText().toString();
                Intent loadResultIntent = new Intent(context, ResultActivity.class);
                loadResultIntent.putExtra("save_Id", Integer.parseInt(id));
                context.startActivity(loadResultIntent);
            }
        });

        if(allchecked ==true){
            states.put(position,true);
        }
        if(allunchecked == true){
            states.put(position,false);
        }

        // When onClick runs, the checkbox has already toggled, so isChecked gives the new state.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;

                if(cb.isChecked()){
                    cb.setChecked(true);
                    allunchecked = false;
                    states.put(position,true);
                    RecordingsActivity.showDeleteIcon();
                }else{
                    cb.setChecked(false);
                    if(allchecked == true){
                        // Clearing one row after select all also unticks the select-all box.
                        checkallbox.setChecked(false);
                    }
                    allchecked = false;
                    states.put(position,false);
                }

                // The id is toggled by whether it is already in the list, not by the checkbox
                // state, so this relies on the two agreeing.
                if(selectedIds.contains(holder.saveid.getText().toString()))
                    selectedIds.remove(holder.saveid.getText().toString());
                else
                    selectedIds.add(holder.saveid.getText().toString());

                if(selectedIds.size() == 0){
                    RecordingsActivity.hideDeleteIcon();
                    allunchecked = true;
                    }
                // Example: with 3 entries and 2 already ticked, ticking the third makes the size
                // 3, equal to getCount(), so the select-all box is ticked.
                if(selectedIds.size() == getCount()){
                    checkallbox.setChecked(true);
                    allchecked = true;
                }

            }
        });

        // Adds the id of every entry once, including rows not yet bound, so entries off screen
        // also count as selected.
        if(allchecked == true){
            for(int i = 0;i<getCount();i++){
                Map<String, Object> listdata = (HashMap<String,Object>) getItem(i);
                String id = (String) listdata.get("id");
                boolean contains = selectedIds.contains(id);

                if(contains == false){
                    selectedIds.add(id);
                    states.put(i,true);
                }
            }
        }else if(allunchecked == true){
            selectedIds.clear();
            states.clear();
        }
        //everytime the current position is checked as mapped into states,it will be checked
        holder.checkbox.setChecked(Boolean.TRUE.equals(states.get(position)));

    return convertView;
    }

    //ViewHolder as optimization for the List View
    private static class ViewHolder {

        TextView savedate;
        TextView saveid;
        CheckBox checkbox;
    }
}

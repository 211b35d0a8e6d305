/*
 * Static helpers for two input prompts and one time formatter. Each dialog method builds an
 * AlertDialog around a single text field and shows it at once. Only when OK is pressed does it
 * hand the field and its text to an InputCallback; Cancel just dismisses. formatDuration turns
 * milliseconds into a clock string.
 */
package cg.dev4ci.app.music.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.ui.callback.InputCallback;

import java.util.List;
import java.util.Locale;

public class Dialogs {
    /**
     * Returns the builder rather than the shown dialog; a null callback makes OK simply close it.
     */
    public static AlertDialog.Builder showInputDialog(Context context, String title, String hint, String text, final InputCallback callback){
    AlertDialog.Builder builder=new AlertDialog.Builder(context);
    final EditText input=new EditText(context);
    input.setHint(hint);
    input.setText(text);
    builder.setTitle(title);
    builder.setView(input);
    builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel),null);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if(callback!=null){
                callback.onInput(input,input.getText());
            }
        }
    });
    builder.show();
    return builder;
    }

    public static AlertDialog.Builder showAutoCompleteDialog(final Context context, String title, String hint, String text, List<String>suggestions, final InputCallback callback){
        final AlertDialog.Builder builder=new AlertDialog.Builder(context);
        final AutoCompleteTextView autoCompleteTextView=new AutoCompleteTextView(context);
        autoCompleteTextView.setHint(hint);
        autoCompleteTextView.setText(text);
        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The view tag holds a Boolean toggle. On the first click the tag is null, so it
                // is set to true, the keyboard is hidden, the suggestion drop-down is shown and
                // the tag flips to false. The next click only flips it back, so odd-numbered
                // clicks open the drop-down.
                if(view.getTag()==null || view.getTag().toString().trim().equals("")){
                    view.setTag(true);
                }
                if((Boolean)view.getTag()){
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ((AutoCompleteTextView)view).showDropDown();
                }
                view.setTag(!((Boolean)view.getTag()));
            }
        });
        builder.setTitle(title);
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel),null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(callback!=null){
                    callback.onInput(autoCompleteTextView,autoCompleteTextView.getText());
                }
            }
        });
        // The suggestions feed the field's filtering as the user types.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,suggestions);
        autoCompleteTextView.setAdapter(adapter);
        builder.setView(autoCompleteTextView);
        builder.show();
        return builder;
    }

    /**
     * Counts whole seconds only, and shows an hours part only from one hour up. Example: 3,725,000
     * ms gives 3725 s, 1 h, (3725 % 3600) / 60 = 2 min and 5 s, so "01:02:05"; 65,000 ms gives
     * "01:05".
     */
    public static String formatDuration(long milliseconds){
        long totalSeconds = milliseconds / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds % 3600) / 60;
        long hours = totalSeconds / 3600;
        String timeString="";
        if (hours > 0) {
            timeString = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            timeString = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        return  timeString;
    }
}

/*
 * Builds a dialog fragment with no title bar. Its layout and controls depend on the DialogMode in
 * its argument Bundle, and static show helpers fill that Bundle and display it. onCreateDialog
 * reads the arguments, inflates either the HTML layout or the shared custom layout, and wires the
 * mode's controls. A second switch then sets the titles and button labels. Results go back only
 * through listeners kept statically by BaseActivity: a button handler dismisses the dialog,
 * fetches the matching listener, and calls it and clears the stored listeners. List mode keeps the
 * tapped item in a static field that either button reads.
 */
package com.pridevan.lpmandroid.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

import junit.framework.Assert;

public class MessageBox extends DialogFragment {
    /**
     * BigHtml gets the WebView layout. Every other mode uses the custom layout, where the list,
     * seek bar and text field are shown or hidden as the mode needs.
     */
    public enum DialogMode {
        MessageOnly,
        Confirmation,
        BigHtml,
        SeekBar,
        SelectableList,
        TextInput
    }

    /**
     * Gets the last tapped list item, or null when nothing was tapped since the dialog was built;
     * the cancel button calls it too.
     */
    public interface SelectionListener {
        public void onItemSelected(Serializable item);
    }

    /**
     * Gets the text from the input field with leading and trailing whitespace trimmed.
     */
    public interface InputListener {
        public void onTextEntered(String value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Needs a "message" argument and in practice a "dialogMode" too. A null mode makes the switch
     * on mode throw NullPointerException.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        super.onCreateDialog(savedInstanceState);
        // get mandatory parameters
        Bundle localParameters = getArguments();
        if(!localParameters.containsKey("message"))
            throw new IllegalArgumentException("Unable to find the KEY_PARAM_MESSAGE in the dialog!");

        String defaultText = null;
        // Only TextInput mode reads defaultText; a key stored with a null value also leaves it
        // null.
        if(localParameters.containsKey("defaultText")){
            defaultText = localParameters.getString("defaultText");
        }
        final String message = localParameters.getString("message");
        // The show helpers store the enum with putSerializable, and Bundle.get returns that same
        // object, so the cast succeeds.
        final DialogMode mode = (DialogMode)localParameters.get("dialogMode");
        // Used only by SeekBar mode, where it becomes the bar's maximum.
        final int maxValue = localParameters.getInt("maxValue", 0);
        // ok label
        int labelOk = localParameters.getInt("labelOkId", 0);
        // cancel label
        int labelCancel = localParameters.getInt("labelCancelId", 0);
        // icon id
        int iconId = localParameters.getInt("iconId", R.drawable.dialog_icon_info);
        // list items, if any
        @SuppressWarnings("unchecked")
        ArrayList<Serializable> listItems = (ArrayList<Serializable>)localParameters.getSerializable("listContent");

        // The final activity is both the Dialog's context and the object the click handlers later
        // test with instanceof BaseActivity.
        final Activity activity = getActivity();
        // create dialog
        final Dialog dialog = new Dialog(activity);
        // remove title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // inflate layout based on desired mode
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(mode == DialogMode.BigHtml ? R.layout.dialog_big_html : R.layout.dialog_custom, null);
        // set view
        dialog.setContentView(layout);
        // make dialog dismissable
        dialog.setCanceledOnTouchOutside(true);
        // set background
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView imgIcon = (ImageView)layout.findViewById(R.id.id_img_icon);
        // Null-checked because the icon view is looked up in whichever layout was inflated.
        if(imgIcon != null){
            imgIcon.setImageResource(iconId);
        }

        // These stay null in BigHtml mode, and the second switch does not touch them for that
        // mode.
        Button btnYes = null;
        Button btnNo = null;
        TextView titleView=null;
        switch (mode){
            case MessageOnly:
            case Confirmation:
            case TextInput:
            case SeekBar:
            case SelectableList:
                // Obtain views
                titleView = (TextView)layout.findViewById(R.id.txt_dialog_title);
                final TextView messageView = (TextView)layout.findViewById(R.id.txt_dialog_message);
                btnYes = (Button)layout.findViewById(R.id.btn_dialog_yes);
                btnNo = (Button)layout.findViewById(R.id.btn_dialog_no);
                final EditText textInput = (EditText)layout.findViewById(R.id.id_text_input);
                // Hidden first and made visible only in the TextInput branch below.
                textInput.setVisibility(View.GONE);
                final ListView lstContent = (ListView)layout.findViewById(R.id.id_lst_content);
                final SeekBar seekBar = (SeekBar)layout.findViewById(R.id.id_seek_bar);

                // Here the message is a format string that receives the progress as an int. With
                // "Sell %d players" and progress 3 it reads "Sell 3 players"; text without a
                // placeholder shows unchanged.
                if(mode == DialogMode.SeekBar){
                    lstContent.setVisibility(View.GONE);
                    seekBar.setVisibility(View.VISIBLE);
                    // The bar ranges from 0 to maxValue; maxValue defaults to 0 when the argument
                    // is absent.
                    seekBar.setMax(maxValue);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) { }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            messageView.setText(String.format(message, seekBar.getProgress()));
                        }
                    });
                    // Sets the text once before any movement, because the change listener runs
                    // only when the progress changes.
                    messageView.setText(String.format(message, seekBar.getProgress()));
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // callback to previously set dialog listener
                            if (activity instanceof BaseActivity) {
                                final DialogInterface.OnClickListener listener = BaseActivity.getPositiveListener();
                                if (listener != null) {
                                    // The listener gets the chosen progress as its "which"
                                    // argument in place of a button constant, and a null
                                    // DialogInterface.
                                    listener.onClick(null, seekBar.getProgress());
                                    BaseActivity.clearDialogListeners();
                                }
                            }
                        }
                    });
                } else if(mode == DialogMode.SelectableList) {
                    // display list and attach a listener
                    ArrayAdapter<Serializable> arrayAdapter = new ArrayAdapter<Serializable>(
                            activity,
                            R.layout.simple_item_right_align,
                            listItems);
                    // ArrayAdapter shows each item's toString() in the single-item layout, which
                    // must therefore be a TextView.
                    lstContent.setAdapter(arrayAdapter);
                    // The field is static and shared, so it is reset here to keep an earlier
                    // dialog's pick from being reported.
                    selectedItem = null;
                    lstContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(parent.getItemAtPosition(position) != null){
                                selectedItem = (Serializable)parent.getItemAtPosition(position);
                            }
                        }
                    });

                    // Title and button labels are set here, because the second switch leaves
                    // SelectableList untouched.
                    titleView.setText(R.string.title_select);
                    messageView.setText(message);
                    seekBar.setVisibility(View.GONE);
                    // showSelectableList passes lbl_select for OK, so the lbl_ok fallback applies
                    // only when a caller stores 0 itself.
                    btnYes.setText(labelOk>0?labelOk:R.string.lbl_ok);
                    btnNo.setText(labelCancel>0?labelCancel:R.string.lbl_cancel);
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // callback to previously set dialog listener
                            if (activity instanceof BaseActivity) {
                                final SelectionListener listener = BaseActivity.getSelectListener();
                                // Listeners are cleared before the callback runs, so any listener
                                // the callback sets for a follow-up dialog stays in place.
                                BaseActivity.clearDialogListeners();
                                if (listener != null) {
                                    listener.onItemSelected(selectedItem);
                                }
                            }
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // callback to previously set dialog listener
                            if (activity instanceof BaseActivity) {
                                // Cancel uses its own listener but passes the same selectedItem,
                                // which may hold an item tapped before Cancel was pressed.
                                final SelectionListener listener = BaseActivity.getSelectCancelListener();
                                BaseActivity.clearDialogListeners();
                                if (listener != null) {
                                    listener.onItemSelected(selectedItem);
                                }
                            }
                        }
                    });
                } else {
                    // Reached by MessageOnly, Confirmation and TextInput.
                    seekBar.setVisibility(View.GONE);
                    lstContent.setVisibility(View.GONE);

                    messageView.setText(message);

                    if(mode == DialogMode.TextInput){
                        if(defaultText != null)
                            textInput.setText(defaultText);
                        textInput.setVisibility(View.VISIBLE);

                        // The keyboard's done, next and enter actions finish input the same way
                        // the OK button does. Returning true marks the action as consumed.
                        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE || // done button
                                    actionId == EditorInfo.IME_ACTION_NEXT || // next button
                                    actionId == EditorInfo.IME_NULL) { // enter key
                                    dialog.dismiss();
                                    // callback to previously set dialog listener
                                    if (activity instanceof BaseActivity) {
                                        final InputListener listener = BaseActivity.getTextInputListener();
                                        if (listener != null) {
                                            listener.onTextEntered(textInput.getText().toString().trim());
                                            // Listeners are cleared only when an input listener
                                            // was found; with none, whatever BaseActivity stores
                                            // is left as it is.
                                            BaseActivity.clearDialogListeners();
                                        }
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // callback to previously set dialog listener
                                if (activity instanceof BaseActivity) {
                                    final InputListener listener = BaseActivity.getTextInputListener();
                                    if (listener != null) {
                                        listener.onTextEntered(textInput.getText().toString().trim());
                                        BaseActivity.clearDialogListeners();
                                    }
                                }
                            }
                        });
                    } else {
                        textInput.setVisibility(View.GONE);
                        // Serves MessageOnly and Confirmation and reports BUTTON_POSITIVE to the
                        // positive listener.
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // callback to previously set dialog listener
                                if (activity instanceof BaseActivity) {
                                    final DialogInterface.OnClickListener listener = BaseActivity.getPositiveListener();
                                    if (listener != null) {
                                        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                                        BaseActivity.clearDialogListeners();
                                    }
                                }
                            }
                        });
                    }
                }

                break;

            case BigHtml:

                final WebView htmlView = (WebView) layout.findViewById(R.id.webView);
                // A layout without the webView id fails here with a JUnit assertion error, not a
                // NullPointerException later.
                Assert.assertNotNull(htmlView);
                htmlView.getSettings().setJavaScriptEnabled(true);
                htmlView.getSettings().setDomStorageEnabled(true);
                htmlView.getSettings().setLoadWithOverviewMode(false);
                // With both settings off, content is laid out to the WebView's own width rather
                // than to a wide viewport zoomed out to fit.
                htmlView.getSettings().setUseWideViewPort(false);

                // check for urls
                if(message.startsWith("http://") || message.startsWith("https://") || message.startsWith("file:///"))
                    htmlView.loadUrl(message);
                else
                    htmlView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

                break;

            default:
                // Every DialogMode constant is listed above, so this throws only for a constant
                // not listed there.
                throw new IllegalArgumentException("Unknown dialog mode: " + mode);
        }

        // setup title, labels and behavior
        switch (mode){
            // titleView and both buttons were found in the first switch for these modes, so they
            // are not null here.
            case TextInput:
            case SeekBar:
            case Confirmation:
                // all labels and listeners
                titleView.setText(R.string.title_confirmation);
                // Confirmation gets Yes/No, while TextInput and SeekBar get OK/Cancel.
                btnYes.setText(mode == DialogMode.Confirmation ? R.string.lbl_yes : R.string.lbl_ok);
                btnNo.setText(mode == DialogMode.Confirmation ? R.string.lbl_no : R.string.lbl_cancel);
                // One negative handler serves all three modes and passes BUTTON_NEGATIVE. In
                // SeekBar mode, the positive callback gets the progress instead of a button
                // constant.
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // callback to previously set dialog listener
                        if (activity instanceof BaseActivity) {
                            final DialogInterface.OnClickListener listener = BaseActivity.getNegativeListener();
                            if (listener != null) {
                                listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                                BaseActivity.clearDialogListeners();
                            }
                        }
                    }
                });
                break;

            // The single OK button uses the positive handler set in the first switch, and No is
            // hidden.
            case MessageOnly:
                // all labels and listeners
                titleView.setText(R.string.title_warning);
                btnYes.setText(R.string.lbl_ok);
                btnNo.setVisibility(View.GONE);
                break;

            // SelectableList set its title and buttons earlier; BigHtml has no title or buttons to
            // set.
            case SelectableList:
            case BigHtml:
                break;
            default:
                throw new IllegalArgumentException("Unknown dialog mode: " + mode);
        }
        return dialog;
    }

    /**
     * Does nothing if the activity is finishing. If showing fails, it retries once with the same
     * fragment on BaseActivity's current activity, and if that fails too, the first exception goes
     * to handleException. A null parent throws before the fragment exists, so that exception is
     * dropped without a dialog.
     */
    public static void showWarning(Activity parent, String message){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // OK type is used
            args.putSerializable("dialogMode", DialogMode.MessageOnly);
            // Choose exclamation icon
            args.putInt("iconId", R.drawable.dialog_icon_exclamation);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * Same steps and fallback as showWarning, with the info icon.
     */
    public static void showInfo(Activity parent, String message){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // ok type is used
            args.putSerializable("dialogMode", DialogMode.MessageOnly);
            // icon
            args.putInt("iconId", R.drawable.dialog_icon_info);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * The null "defaultText" entry makes containsKey true but getString return null, so the field
     * starts empty. The result goes to BaseActivity's text input listener.
     */
    public static void showTextInput(Activity parent, String message){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            args.putString("defaultText", null);
            // text input type is used
            args.putSerializable("dialogMode", DialogMode.TextInput);
            // icon
            args.putInt("iconId", R.drawable.dialog_icon_text_edit);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * No icon is stored, so onCreateDialog's info-icon default applies. The message can be HTML
     * markup or an address with one of the prefixes checked there.
     */
    public static void showHtml(Activity parent, String message){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // html type is used
            args.putSerializable("dialogMode", DialogMode.BigHtml);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * The message must be a format string that takes the progress int. The chosen value goes to
     * the positive listener as its "which" argument.
     */
    public static void showSeekBar(Activity parent, String message, int maxValue){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // seek bar type is used
            args.putSerializable("dialogMode", DialogMode.SeekBar);
            args.putInt("maxValue", maxValue);
            // icon
            args.putInt("iconId", R.drawable.dialog_icon_number);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * Unlike the other helpers, the isFinishing check sits outside the try, so a null parent
     * throws to the caller. A labelCancel of 0 gives the default cancel label, and each item's
     * toString() is what the list shows.
     */
    public static void showSelectableList(BaseActivity parent,
                                          String message,
                                          ArrayList<Serializable> data,
                                          int labelCancel,
                                          int iconId){
        MessageBox msgBox = null;
        Bundle args = null;
        if(parent.isFinishing())
            return;
        try{
            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // select label for the ok button
            args.putInt("labelOkId", R.string.lbl_select);
            args.putInt("labelCancelId", labelCancel);
            args.putSerializable("dialogMode", DialogMode.SelectableList);
            args.putSerializable("listContent", data);
            args.putInt("iconId", iconId);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch(Exception ex1){
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * Yes and No report BUTTON_POSITIVE and BUTTON_NEGATIVE to BaseActivity's positive and
     * negative listeners.
     */
    public static void showConfirmation(Activity parent, String message, int iconId){
        MessageBox msgBox = null;
        Bundle args = null;
        try{
            if(parent.isFinishing())
                return;

            msgBox = new MessageBox();
            args = new Bundle();
            args.putString("message", message);
            // confirmation type is used
            args.putSerializable("dialogMode", DialogMode.Confirmation);
            args.putInt("iconId", iconId);

            msgBox.setArguments(args);
            msgBox.show(parent.getFragmentManager(), "");
        } catch(Exception ex){
            if(msgBox != null && args != null) {
                try {
                    parent = BaseActivity.getCurrentActivity();
                    if (parent != null)
                        msgBox.show(parent.getFragmentManager(), "");
                } catch (Exception ex1) {
                    BaseActivity.handleException(ex);
                }
            }
        }
    }

    /**
     * Static so that the list's click handler writes it and the button handlers read it. It is
     * shared by every MessageBox and reset each time a list dialog is built.
     */
    static Serializable selectedItem = null;

    /**
     * Set when the menu opens the new-game screen; Home reads it when that screen returns.
     */
    public static boolean suppressAppExit;
}

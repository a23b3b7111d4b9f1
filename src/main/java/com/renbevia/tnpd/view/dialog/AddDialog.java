/*
 * Shows a text-entry dialog with a title, a hinted input and cancel/OK buttons, sized to 80% of
 * the screen width. The constructor builds the views through findView, so the title and hint must
 * be stored before that call. showDialog shows the window and then posts a message whose handler
 * focuses the input and asks for the soft keyboard. OK hands non-empty text to the listener and
 * closes the dialog; cancel closes it and notifies the listener.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;
import xw.library.util.TextUtil;
import xw.library.view.inputText.ChineseInputFilter;

/**
 * 添加Dialog
 */
public class AddDialog extends Dialog implements View.OnClickListener {
    public AddDialog(Context context, String titleText, String hintText) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.titleText = titleText;
        this.hintText = hintText;
        findView(context);
        setCanceledOnTouchOutside(true);
        // On a 1080 px wide screen the width is (int)(1080*0.8) = 864 px, and the height wraps the
        // content.
        getWindow().setLayout((int) (ScreenUtil.getInstance(context).getScreenWidth()*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    Context context;
    String titleText;
    String hintText;
    TextView tvTitle;
    EditText editText;
    TextView btnCancel;
    TextView btnOk;
    AddDialogListener dialogListener;

    private void findView(Context context){
        View view=View.inflate(context,R.layout.dialog_add,null);
        setContentView(view);
        tvTitle=view.findViewById(R.id.tv_title);
        editText=view.findViewById(R.id.et_text);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk=view.findViewById(R.id.btn_ok);
        tvTitle.setText(titleText);
        editText.setHint(hintText);
        // Input passes through the library's ChineseInputFilter and is capped at 10 characters.
        InputFilter[] filters = {new ChineseInputFilter(), new InputFilter.LengthFilter(10)};
        editText.setFilters(filters);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    };
    public void showDialog(){
        show();
        // The focus and keyboard request runs later from a queued message on the handler's thread,
        // after show() has returned.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        if(view==btnCancel){
            dismiss();
            if(dialogListener!=null){
                dialogListener.cancel();
            }
        }else if(view == btnOk){
            String str = editText.getText().toString();
            // Empty text or a missing listener leaves the dialog open with its text unchanged.
            if(!TextUtil.isEmpty(str)&&dialogListener!=null){
                // Clearing before the callback means a reused dialog opens empty; str already
                // holds the entered value.
                editText.setText("");
                dialogListener.clickOK(str);
                dismiss();
            }
        }
    }

    public void setDialogListener(AddDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    public interface AddDialogListener{
        void clickOK(String text);
        void cancel();
    }
}

/*
 * A centred dialog, 80% of the screen width, takes an amount in an EditText limited by
 * CashierInputFilter and passes the text to an AddDialogListener. showDialog shows the window,
 * then posts a message to the Handler, which focuses the field and asks the input method to show
 * the keyboard. Tapping OK with non-empty text hands the text on, clears the field and closes the
 * dialog. Text that parses to zero is ignored, and the dialog stays open.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;
import xw.library.util.TextUtil;
import xw.library.view.inputText.CashierInputFilter;

public class NumberDialog extends Dialog implements View.OnClickListener {

    Context context;
    EditText editText;
    TextView tvTitle;
    TextView btnCancel;
    TextView btnOk;
    AddDialogListener dialogListener;

    public NumberDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        findView(context);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // On a 1080 px wide screen the window is 864 px wide; its height follows the content.
        dialogWindow.setLayout((int) (ScreenUtil.getInstance(context).getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void findView(Context context) {
        View v = View.inflate(context, R.layout.dialog_number, null);
        setContentView(v);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        editText = (EditText) v.findViewById(R.id.et_text);
        // 金额输入过滤
        CashierInputFilter lengthfilter = new CashierInputFilter();
        InputFilter[] filters = {lengthfilter};
        editText.setFilters(filters);
        btnCancel = (TextView) v.findViewById(R.id.btn_cancel);
        btnOk = (TextView) v.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    /**
     * Cancel dismisses and then calls dialogListener.cancel() with no null check, so a listener
     * must be set before cancel is tapped.
     */
    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            dismiss();
            dialogListener.cancel();
        } else if (view == btnOk) {
            String number = editText.getText().toString();
            // With empty text or no listener, tapping OK does nothing and the dialog stays open.
            if (!TextUtil.isEmpty(number)) {
                if (dialogListener != null) {
                    // Only text that TextUtil.isNumeric accepts is parsed. If it equals zero the
                    // method returns, leaving the text and the dialog in place.
                    if (TextUtil.isNumeric(number)){
                        if (Double.parseDouble(number)==0){
                            return;
                        }
                    }
                    dialogListener.clickOK(number);
                    // Clearing the field means the next showing starts empty.
                    editText.setText("");
                    dismiss();
                }
            }
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the dialog. The focus
     * and keyboard request therefore run later, from that thread's message queue, after show has
     * returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    };

    public void showDialog() {
        show();
        handler.sendEmptyMessage(0);
    }

    public void setDialogListener(AddDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface AddDialogListener {
        void clickOK(String number);

        void cancel();
    }
}

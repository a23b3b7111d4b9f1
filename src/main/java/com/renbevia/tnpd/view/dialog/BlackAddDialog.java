/*
 * Offers two ways to add a phone number to a block list: picking from contacts or typing one in.
 * Each action goes through the listener and closes the dialog only when a listener is set. A typed
 * number must also pass validatePhonenNumber, which shows a toast and keeps the dialog open on
 * failure.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;

import xw.library.util.ScreenUtil;
import xw.library.util.TextUtil;

public class BlackAddDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvFromContact;
    TextView tvAdd;
    EditText editText;
    String phoneNumber;
    IAddBlackListClickListener  iAddBlackListClickListener;

    public BlackAddDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context =context;
        findView(context);
        setCanceledOnTouchOutside(true);
        // Width is 80% of the screen width, and the height wraps the content.
        getWindow().setLayout((int) (ScreenUtil.getInstance(context).getScreenWidth()*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void findView(Context context){
        View view = View.inflate(context, R.layout.dialog_add_black, null);
        tvFromContact = view.findViewById(R.id.tv_from_contact);
        tvAdd =view.findViewById(R.id.tv_add);
        editText = view.findViewById(R.id.et);
        tvFromContact.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        if(view == tvFromContact){
            if(iAddBlackListClickListener !=null){
                iAddBlackListClickListener.addFromContact();
                // Without a listener nothing happens and the dialog stays open.
                dismiss();
            }
        }else if(view == tvAdd){
            if(iAddBlackListClickListener !=null){
                // The number is stored in a field before validation because validatePhonenNumber
                // reads it from there.
                phoneNumber= editText.getText().toString();
               if(validatePhonenNumber()){
                   iAddBlackListClickListener.add(phoneNumber);
                   dismiss();
               }
            }
        }
    }

    /**
     * Checks for empty input first, then the library's phone-format test, with a different toast
     * for each failure; returns true only when both checks pass.
     */
    private boolean validatePhonenNumber(){
        if(TextUtil.isEmpty(phoneNumber)){
            Toast.makeText(context,"请输入电话号码",Toast.LENGTH_SHORT).show();
            return false;
        }else if(!TextUtil.isPhoneLegal(phoneNumber)){
            Toast.makeText(context,"请输入正确的电话号码",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

    public void setiAddBlackListClickListener(IAddBlackListClickListener iAddBlackListClickListener) {
        this.iAddBlackListClickListener = iAddBlackListClickListener;
    }

    public interface IAddBlackListClickListener{
        void addFromContact();
        void add(String phoneNumber);
    }


}

/*
 * Collects a real name, an ID number, a sex and three ID-card photos, then sends them in one POST
 * whose body carries the three image files. Tapping or long-pressing one of the three image views
 * makes it the target and opens a camera/album menu. The captured or picked image is scaled, saved
 * to a new file and shown in that view, and its path is stored as the view's tag. validate treats
 * a non-null tag as a supplied photo and copies the three tags into the card_img fields; only then
 * does apply send them. The target view and the camera file are saved and restored across
 * recreation, so a result that arrives after this activity was rebuilt still finds them.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class GeRenRenZhenActivity extends TnBaseActivity implements
        View.OnClickListener {
    /**
     * Request codes that route results in onActivityResult. The context menu item ids 1 and 2 used
     * in onContextItemSelected are separate values, numbered independently.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

    private EditText et_realname;
    private EditText et_card;
    private RadioGroup rg_sex;
    private RadioButton rb_x;
    private RadioButton rb_y;
    private ImageView iv_card_img_1;
    private ImageView iv_card_img_2;
    private ImageView iv_card_img_3;
    private TextView mTvAgreeFlag;
    private ImageView mIvAgreeFlag;
    private TextView mTvAgree;
    private Button btn_submit;

    /**
     * The image view last tapped. saveAndUpdateUI writes the chosen photo and its saved path into
     * it. It is assigned when an image view is tapped or long-pressed, and restored on recreation.
     */
    private ImageView onClickView;
    /**
     * The file the camera is told to write into; it is null until getImageFromCamera runs. Its
     * path is saved in onSaveInstanceState so onActivityResult can still read it after recreation.
     */
    private File tempFile;

    private String card_img_1;// 手持身份证照
    private String card_img_2;// 身份证正面照
    private String card_img_3;// 身份证反面照

    /**
     * Toggled by the agreement icon or its label. validate returns false while this is false.
     */
    private boolean isAggree = false;

    /**
     * Sent as the sex parameter: "1" for rb_x and "2" for rb_y. It keeps "1" until the group
     * reports a change, and a checked id that matches neither button leaves it unchanged.
     */
    private String sex = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geren_renzhen);
        initBackBtn();
        setTitle("个人认证");
        init();
        if (savedInstanceState != null) {
            String temp = savedInstanceState.getString("tempFile");
            if (temp != null) {
                tempFile = new File(temp);
            }
            // When no view id was saved, View.NO_ID is looked up and onClickView stays null. If a
            // result then reaches saveAndUpdateUI, it throws, and onActivityResult catches the
            // exception and reports it.
            onClickView = (ImageView) findViewById(savedInstanceState.getInt("onClickView", View.NO_ID));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only what a pending camera or album result needs: the camera output path and the
        // id of the target image view. Each key is omitted when its value is null.
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
        if (onClickView != null) {
            outState.putInt("onClickView", onClickView.getId());
        }
    }

    private void init() {
        et_realname = (EditText) findViewById(R.id.et_realname);
        et_card = (EditText) findViewById(R.id.et_card);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_x = (RadioButton) findViewById(R.id.rb_x);
        rb_y = (RadioButton) findViewById(R.id.rb_y);
        iv_card_img_1 = (ImageView) findViewById(R.id.iv_card_img_1);
        iv_card_img_2 = (ImageView) findViewById(R.id.iv_card_img_2);
        iv_card_img_3 = (ImageView) findViewById(R.id.iv_card_img_3);
        mTvAgreeFlag = (TextView) findViewById(R.id.tv_agree_flag);
        mIvAgreeFlag = (ImageView) findViewById(R.id.iv_agree_flag);
        mTvAgree = (TextView) findViewById(R.id.tv_agree);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == rb_x.getId()) {
                    sex = "1";
                } else if (checkedId == rb_y.getId()) {
                    sex = "2";
                }
            }
        });

        iv_card_img_1.setOnClickListener(this);
        iv_card_img_2.setOnClickListener(this);
        iv_card_img_3.setOnClickListener(this);
        // Registering the three image views lets a long press open the same menu that a tap opens
        // through showContextMenu.
        registerForContextMenu(iv_card_img_1);
        registerForContextMenu(iv_card_img_2);
        registerForContextMenu(iv_card_img_3);
        mTvAgreeFlag.setOnClickListener(this);
        mIvAgreeFlag.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (validate()) {
                    apply();
                }
                break;
            case R.id.tv_agree_flag:
            case R.id.iv_agree_flag:
                if (isAggree) {
                    mIvAgreeFlag.setImageResource(R.drawable.icon_radio_normal);
                    isAggree = false;
                } else {
                    mIvAgreeFlag.setImageResource(R.drawable.icon_agree_flag);
                    isAggree = true;
                }
                break;
            case R.id.tv_agree:
                Intent i = new Intent(this, AgreeActivity.class);
                startActivity(i);

                break;
            case R.id.iv_card_img_1:
            case R.id.iv_card_img_2:
            case R.id.iv_card_img_3:
                // The tapped view is recorded before the menu opens, so the later result knows
                // which photo slot to fill.
                onClickView = (ImageView) view;
                view.showContextMenu();
                break;
        }
    }

    /**
     * Checks in order and stops at the first gap with one message: name, ID number, the three
     * image tags, then agreement. Each image path is copied into its card_img field as soon as its
     * tag is found. Example: with name, ID and image 1 set but image 2 missing, card_img_1 is
     * updated and the method returns false. apply reads these fields, so it must run only after
     * this returns true.
     */
    private boolean validate() {
        boolean valid = false;

        if (TextUtils.isEmpty(et_realname.getText().toString())) {
            Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_card.getText().toString())) {
            Toast.makeText(this, "请填写身份证号", Toast.LENGTH_SHORT).show();
        } else if (iv_card_img_1.getTag() == null) {
            Toast.makeText(this, "请上传手持身份证照", Toast.LENGTH_SHORT).show();
        } else {
            card_img_1 = iv_card_img_1.getTag().toString();
            if (iv_card_img_2.getTag() == null) {
                Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
            } else {
                card_img_2 = iv_card_img_2.getTag().toString();
                if (iv_card_img_3.getTag() == null) {
                    Toast.makeText(this, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
                } else {
                    card_img_3 = iv_card_img_3.getTag().toString();
                    if (!isAggree) {
                        Toast.makeText(getApplicationContext(), "请勾选途鸟派单协议",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        valid = true;
                    }
                }
            }

        }

        return valid;
    }

    /**
     * The text values, the chosen sex and the session values from LocalParameter go as form
     * fields. The three paths become File parameters, so the files themselves are uploaded.
     */
    private void apply() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("city_code", LocalParameter.getInstance().getAdCode());
        params.addBodyParameter("realname", et_realname.getText().toString());
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("card", et_card.getText().toString());
        params.addBodyParameter("card_img_1", new File(card_img_1));
        params.addBodyParameter("card_img_2", new File(card_img_2));
        params.addBodyParameter("card_img_3", new File(card_img_3));

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.SINGLEPERSON, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            GeRenRenZhenActivity.this.stopDialog();
                            JSONObject obj = JSON
                                    .parseObject(responseInfo.result);
                            // Only status 10008 opens the confirmation dialog; the form stays
                            // filled on any other outcome.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                applyDailog(GeRenRenZhenActivity.this);
                            } else if (obj.getJSONObject("status").getIntValue(
                                    "code") == 10001) {
                                Toast.makeText(GeRenRenZhenActivity.this, "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                // The login screen is started from the application context, which
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else {
                                Toast.makeText(
                                        GeRenRenZhenActivity.this,
                                        obj.getJSONObject("status").getString(
                                                "msg"), Toast.LENGTH_SHORT)
                                        .show();

                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed, or that lacks a status object,
                            // lands here and shows a retry message. A network failure goes to
                            // onFailure instead.
                            e.printStackTrace();
                            Toast.makeText(GeRenRenZhenActivity.this, "提交失败,请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        GeRenRenZhenActivity.this.stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Modal dialog that outside touches do not close. Its OK button dismisses it and finishes this
     * activity.
     */
    public void applyDailog(Context c) {
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_ok);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "申请认证成功,工作人员会在3-5个工作日处理";
        mTvInfo.setText(info);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                downDialog.dismiss();
                finish();
            }
        });
        downDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Set here as well, because a long press reaches this method without going through
        // onClick.
        onClickView = (ImageView) v;
        // onContextItemSelected switches on these ids 1 and 2. It returns true for any item,
        // including unknown ids, so every selection is consumed.
        menu.add(0, 1, 0, "相机");
        menu.add(0, 2, 0, "相册");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                getImageFromCamera();
                break;
            case 2:
                getImageFromAlbum();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Needs mounted external storage, because the camera writes into a file under
     * PathConfig.TEMP_FILE_PATH named with the current time in milliseconds. Otherwise only a
     * message is shown, and tempFile keeps its previous value.
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            tempFile = new File(
                    PathConfig.TEMP_FILE_PATH + System.currentTimeMillis()
                            + ".jpg");
            Intent picIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
            startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Asks for any image picker. The result arrives in onActivityResult with the image's content
     * Uri as its data.
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A cancel is caught by the null Intent for the album, and by
        // an empty or absent file for the camera, since File.length() is 0 when the file does not
        // exist. An exception before saveAndUpdateUI leaves the image view and its tag as they
        // were, and a message is shown.
        try {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri originalUri = data.getData();
                    // The file path is read from the media store's DATA column. When that value is
                    // null, ToolUtils copies the image to a temporary file and the copy's path is
                    // used.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(originalUri, proj, null, null,
                            null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    if (path == null) {
                        path = ToolUtils.copyToTempFile(this, originalUri);
                    }

                    Bitmap bmap = ToolUtils.getSmallBitmap(path);
                    saveAndUpdateUI(bmap);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                if (tempFile != null && tempFile.length() > 0) {
                    Log.d("tempFile", "tempFile" + tempFile.getAbsolutePath());
                    Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
                            .getAbsolutePath());
                    saveAndUpdateUI(bmap);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "图片加载失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each photo gets its own file under PathConfig.SAVE_FILE_PATH, named with the current time.
     * Choosing again for a slot writes a new file and repoints that view's tag. The tag set here
     * is the path that validate later reads for upload.
     */
    private void saveAndUpdateUI(Bitmap photo) {
        String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis()
                + ".jpg";
        ToolUtils.saveBitmap2file(photo, path);
        onClickView.setImageBitmap(photo);
        onClickView.setTag(path);
    }
}

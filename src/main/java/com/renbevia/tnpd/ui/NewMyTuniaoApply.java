/*
 * Collects shop details and five photos for a binding request and uploads them as one multipart
 * POST. Tapping or long-pressing a photo slot records that slot in mIvClickView and opens a camera
 * or album menu. The chosen image comes back through onActivityResult; saveAndUpdateUI then saves
 * a scaled copy, shows it in the slot and stores its file path in the view's tag. validatePerson
 * reads the text fields and those tags in a fixed order, copies each tag path into a string field,
 * and only after it passes does applyPerson send the request. mIvClickView and tempFile are
 * written to the saved state, so they are still known if the activity is recreated while the
 * camera is open.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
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

public class NewMyTuniaoApply extends TnBaseActivity implements
        View.OnClickListener {
    private EditText et_person_name, et_person_card, et_dianpuname,
            et_dianpudizhi, et_lianxiphone;
    /**
     * Request codes for startActivityForResult. They differ from the context-menu item ids, where
     * 1 means camera and 2 means album.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    private ImageView img_sfzs, img_sfzz, img_sfzf, img_yy, img_dp,
            mIvClickView;
    /**
     * Photo file paths copied from the image views' tags by validatePerson and read by
     * applyPerson. They are set only when validation reaches each check.
     */
    private String imgsfzs, imgsfzz, imgsfzf, imgyy, imgdp;
    /**
     * The file the camera app writes its full-size picture into; onActivityResult reads it back
     * from here.
     */
    private File tempFile;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytuniao_apply);
        initBackBtn();
        setLeftImg(R.drawable.btn_title_back_selector);
        setTitle("绑定途鸟认证");
        findView();
        // Only the camera file path and the target slot id are restored. A saved id of 0 means no
        // slot was chosen, because 0 is never a valid view id.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("tempFile");
            if (tempPath != null) {
                tempFile = new File(tempPath);
            }
            int clickViewId = savedInstanceState.getInt("clickViewId", 0);
            if (clickViewId != 0) {
                // This lookup works because setContentView has already run, and the id always
                // belongs to one of the five slots.
                mIvClickView = (ImageView) findViewById(clickViewId);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
        if (mIvClickView != null) {
            outState.putInt("clickViewId", mIvClickView.getId());
        }
    }

    private void findView() {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_person_name = (EditText) findViewById(R.id.et_person_name);
        et_person_card = (EditText) findViewById(R.id.et_person_card);
        et_dianpuname = (EditText) findViewById(R.id.et_dianpuname);
        et_dianpudizhi = (EditText) findViewById(R.id.et_dianpudizhi);
        et_lianxiphone = (EditText) findViewById(R.id.et_lianxiphone);
        img_sfzs = (ImageView) findViewById(R.id.img_sfzs);
        img_sfzz = (ImageView) findViewById(R.id.img_sfzz);
        img_sfzf = (ImageView) findViewById(R.id.img_sfzf);
        img_yy = (ImageView) findViewById(R.id.img_yy);
        img_dp = (ImageView) findViewById(R.id.img_dp);
        btn_submit.setOnClickListener(this);
        img_sfzs.setOnClickListener(this);
        img_sfzz.setOnClickListener(this);
        img_sfzf.setOnClickListener(this);
        img_yy.setOnClickListener(this);
        img_dp.setOnClickListener(this);
        registerForContextMenu(img_sfzs); // 长按菜单响应函数注册
        registerForContextMenu(img_sfzz);
        registerForContextMenu(img_sfzf);
        registerForContextMenu(img_yy);
        registerForContextMenu(img_dp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sfzs:
            case R.id.img_sfzz:
            case R.id.img_sfzf:
            case R.id.img_yy:
            case R.id.img_dp:
                // The slot is recorded before the menu opens, so the picture that comes back later
                // is placed in the view that was tapped.
                mIvClickView = (ImageView) v;
                v.showContextMenu();
                break;
            case R.id.btn_submit:
                if (validatePerson()) {
                    applyPerson();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // 长按时也要记住菜单所属的图片
        mIvClickView = (ImageView) v;
        // Menu item ids 1 and 2 are matched by the switch in onContextItemSelected.
        menu.add(0, 1, 0, "相机");
        menu.add(0, 2, 0, "相册");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // 对应相机拍照
                getImageFromCamera();
                break;
            case 2:
                // 对应相册选择
                getImageFromAlbum();
                break;
            default:
                break;
        }
        // Returning true marks every selection as handled.
        return true;
    }

    /**
     * 从相机获取图片
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // The camera is launched only when external storage is mounted; otherwise a toast asks for
        // an SD card.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Each capture gets a new file named by the current time in milliseconds, for example
            // TEMP_FILE_PATH + "1700000000000.jpg".
            tempFile = new File(PathConfig.TEMP_FILE_PATH
                    + System.currentTimeMillis() + ".jpg");

            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the image to tempFile, so the result is
            // read from that file rather than from the returned intent.
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册获取图片
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 相片类型
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // resultCode is not checked. A cancelled pick is caught only by the null data check
            // below, and a cancelled capture by the file length check.
            if (requestCode == REQUEST_CODE_PICK_IMAGE) { // 返回相册图片
                if (null != data) {
                    // The returned content uri is resolved to a file path through its DATA column,
                    // and that path is then decoded at reduced size.
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 查询所选图片的媒体库记录
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    // 获取图片路径所在列的索引
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    // 最后根据索引值获取图片路径
                    String path = cursor.getString(column_index);
                    Bitmap bmap = ToolUtils.getSmallBitmap(path);

                    saveAndUpdateUI(bmap);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) { // 返回拍照图片
                // File.length() returns 0 for a missing or empty file, so a cancelled capture
                // leaves the slot unchanged.
                if (null != tempFile && tempFile.length() > 0) {
                    Log.d("tempFile", "tempFile" + tempFile.getAbsolutePath());
                    Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
                    saveAndUpdateUI(bmap);
                }
            }
        } catch (Exception e) {
            // Any failure while resolving or decoding, such as a null cursor, ends up here and
            // only shows a toast.
            Toast.makeText(getApplicationContext(), "获取图片失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 保存图片并更新所点击图片的缩略图
    @SuppressLint("NewApi")
    private void saveAndUpdateUI(Bitmap photo) {
        // The scaled bitmap is saved under a new millisecond-timestamp name in SAVE_FILE_PATH, and
        // that saved copy is what gets uploaded.
        String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis()
                + ".jpg";
        ToolUtils.saveBitmap2file(photo, path);
        // mIvClickView must already be set, either by onClick, onCreateContextMenu or the restore
        // in onCreate, or this call fails.
        mIvClickView.setImageBitmap(photo);
        // The tag is the only record that a slot has a photo. validatePerson treats a null tag as
        // "not uploaded" and reads the path from it.
        mIvClickView.setTag(path);// 把路径备份到tag中

    }

    /**
     * Stops at the first missing item and shows a toast for it. It checks the shop name, name, ID
     * number, address and phone first, then the five photos in screen order. It returns true only
     * when all ten are present. TextUtils.isEmpty rejects only empty text, so whitespace-only
     * input passes.
     */
    private boolean validatePerson() {
        boolean isPass = false;
        if (TextUtils.isEmpty(et_dianpuname.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入店铺名称",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_person_name.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入真实姓名",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_person_card.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入身份证号",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_dianpudizhi.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入店铺地址",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_lianxiphone.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入联系电话",
                    Toast.LENGTH_SHORT).show();
        } else if (img_sfzs.getTag() == null) {
            Toast.makeText(getApplicationContext(), "请上传手持身份证照",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Each path is copied as its check passes, so after a failed run some path fields may
            // hold values from this attempt.
            imgsfzs = img_sfzs.getTag().toString();
            if (img_sfzz.getTag() == null) {
                Toast.makeText(getApplicationContext(), "请上传正面身份证照",
                        Toast.LENGTH_SHORT).show();
            } else {
                imgsfzz = img_sfzz.getTag().toString();
                if (img_sfzf.getTag() == null) {
                    Toast.makeText(getApplicationContext(), "请上传反面身份证照",
                            Toast.LENGTH_SHORT).show();
                } else {
                    imgsfzf = img_sfzf.getTag().toString();
                    if (img_yy.getTag() == null) {
                        Toast.makeText(getApplicationContext(), "请上传营业执照",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        imgyy = img_yy.getTag().toString();
                        if (img_dp.getTag() == null) {
                            Toast.makeText(getApplicationContext(), "请上传店铺正面照",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            imgdp = img_dp.getTag().toString();
                            isPass = true;
                        }
                    }
                }

            }
        }
        return isPass;
    }

    /**
     * Must run only after validatePerson returns true, because it builds File objects from the
     * five path strings it sets. The session code is sent under the key ucode. Each File is added
     * as an upload part of the multipart body.
     */
    private void applyPerson() {
        showDialog();
        Log.d("msgdata", "imgsfzs" + imgsfzs);
        Log.d("msgdata", "imgsfzz" + imgsfzz);
        Log.d("msgdata", "imgsfzf" + imgsfzf);
        Log.d("msgdata", "imgyy" + imgyy);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("realname", et_person_name.getText().toString());
        params.addBodyParameter("card", et_person_card.getText().toString());
        params.addBodyParameter("shop_name", et_dianpuname.getText().toString());
        params.addBodyParameter("shop_address", et_dianpudizhi.getText()
                .toString());
        params.addBodyParameter("shop_tel", et_lianxiphone.getText().toString());
        params.addBodyParameter("card_img_1", new File(imgsfzs));
        params.addBodyParameter("card_img_2", new File(imgsfzz));
        params.addBodyParameter("card_img_3", new File(imgsfzf));
        params.addBodyParameter("shop_own_card_img_1", new File(imgyy));
        params.addBodyParameter("shop_img", new File(imgdp));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.MYBIND, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                // Code 10008 means the application was accepted; the dialog that
                                // follows closes this screen once the user confirms.
                                applyDailog(NewMyTuniaoApply.this);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "请重新登陆", Toast.LENGTH_SHORT)
                                        .show();
                                // Session rejected: the app's activities are closed and login is
                                // opened from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        obj.getJSONObject("status").getString(
                                                "msg"),
                                        Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike the list screen, a parse error here also tells the user that
                            // the request failed.
                            Toast.makeText(getApplicationContext(), "获取数据失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }


                    @Override
                    public void onFailure(HttpException exception, String message) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * 申请成功后的提示
     */
    public void applyDailog(Context c) {
        // Touches outside the dialog are ignored, so the OK button is the way to close it, and
        // that button also finishes the activity.
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_ok);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "申请认证成功,工作人员会在1-3个工作日处理";
        mTvInfo.setText(info);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                finish();
            }
        });
        downDialog.show();
    }




}

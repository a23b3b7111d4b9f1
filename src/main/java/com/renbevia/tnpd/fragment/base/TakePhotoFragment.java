package com.renbevia.tnpd.fragment.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renbevia.tnpd.oss.OssHttp;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.util.HashMap;

/**
 * Description: fragment 基类 that takes or picks a photo ({@link #getTakePhoto()}; the image
 * arrives in {@link #takeSuccess(TResult)}) and uploads files ({@link #ossHttp}; the result arrives
 * in {@link #onUpdate(HashMap)}).
 */
public abstract class TakePhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener, OssHttp.OnUpdateListener {
    /**
     * 上传
     */
    protected OssHttp ossHttp;

    private TakePhoto takePhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTakePhoto().onCreate(savedInstanceState);
        ossHttp = new OssHttp(getActivity(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取TakePhoto实例 (requests start from this fragment, so its onActivityResult gets them)
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /**
     * A new file for the camera to write to, in the app's external cache (its internal cache when
     * there is none).
     */
    public Uri getImageUri() {
        File root = activity.getExternalCacheDir();
        if (root == null) {
            root = activity.getCacheDir();
        }
        File dir = new File(root, "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
    }

    /**
     * A new object name for an upload in the prefix's folder (OssHttp adds the file's extension).
     */
    public String getImageName(String prefix) {
        return ossHttp.getFileName(prefix);
    }

    @Override
    public void takeSuccess(TResult result) {

    }

    @Override
    public void takeFail(TResult result, String msg) {
        showToast(msg);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void onUpdate(HashMap<String, String> map) {

    }
}

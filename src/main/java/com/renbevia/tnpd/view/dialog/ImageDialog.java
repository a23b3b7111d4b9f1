/*
 * Shows a list of image paths in a swipeable banner half the screen height tall. The Banner widget
 * gets the paths and a loader that fetches each one into its ImageView with Glide, and is started
 * once both are set. All of this setup happens in the constructor.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import xw.library.util.ScreenUtil;

public class ImageDialog extends Dialog {
    Context context;
    Banner banner;

    public ImageDialog(@NonNull Context context,List<String> images) {
        super(context,R.style.DialogTheme);
        this.context =context;
        findView(context,images);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // E.g. a 1920 px tall screen gives (int)(1920*0.5) = 960 px.
        params.height = (int) (ScreenUtil.getInstance(context).getScreenHeight()*0.5);
        getWindow().setAttributes(params);
    }

    private void findView(Context context,List<String> images){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image,null);
        setContentView(view);
        banner = view.findViewById(R.id.banner);
        setBanner(images);
    }

    private void setBanner(List<String> images){
        banner.setImages(images);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        // Called last so the banner starts with the images and the loader already in place.
        banner.start();
    }


}

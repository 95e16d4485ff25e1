/*
 * Shows a single image fetched by id through Universal Image Loader, with a progress dialog while
 * it loads. The id arrives as the "video_id" intent extra and is appended to
 * URLConstants.URL_IMAGE. A missing id or "-1" stops after a toast, leaving the header but no
 * image. The loading listener shares one dialog field: the dialog is created lazily when loading
 * starts and is dismissed on completion, failure or cancellation.
 */
package com.telraria.app.android.user.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.config.URLConstants;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ViewPicActivity extends BaseActivity{

    /**
     * Created on the first onLoadingStarted and reused afterwards, so repeated loads reshow one
     * dialog instead of stacking new ones.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.view_pic_detail);
        final ImageView img = (ImageView) findViewById(R.id.img);
        HeaderUtil.initLeftButton(this, -1);
        HeaderUtil.initTitleText(this, "图片预览");

        String  img_id = getIntent().getStringExtra("video_id");
        // -1 is treated the same as an absent extra; the activity stays open rather than
        // finishing.
        if(img_id == null || img_id.equals("-1")){
            UiUtil.showLongToast("参数错误");
            return;
        }
        ImageLoader.getInstance().displayImage(URLConstants.URL_IMAGE + img_id, img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                if(dialog == null){
                    dialog = ProgressDialog.show(ViewPicActivity.this, "提示", "加载中...");
                }
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }
            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // Failure and cancellation each show a toast after closing the dialog, while
                // completion only closes it.
                UiUtil.showLongToast("加载图片失败");
            }
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bmp) {
                dialog.dismiss();
            }
            @Override
            public void onLoadingCancelled(String uri, View view) {
                if(dialog != null){
                    dialog.dismiss();
                }
                UiUtil.showLongToast("加载图片取消");
            }
        });
    }
}

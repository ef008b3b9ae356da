/*
 * Builds a step card image and shares it. shareStepCard fetches the account stats,
 * loadAvatarAndShare loads the avatar, loadBackgroundAndShare loads the background, and
 * drawShareCard draws the avatar, user id, distance, time, calories and a QR code onto that
 * background. Each loading stage falls back to a bundled image on failure and hands control on
 * from a Glide callback. The finished bitmap goes to a listener if one is given; otherwise it is
 * saved to a file and sent to the chosen app with an explicit ACTION_SEND intent.
 */
package com.ch.bubuduo.config;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.android.base.controller.BaseController;
import com.android.base.glide.GlideLoader;
import com.android.base.glide.RoundCornerTransform;
import com.android.base.helper.LoginHelper;
import com.android.base.helper.StorageHelper;
import com.android.base.helper.ToastUtils;
import com.android.base.utils.Callback;
import com.android.base.utils.CloseUtils;
import com.android.base.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.model.ShareInfo;
import com.ch.bubuduo.remote.model.VmAccount;
import com.ch.bubuduo.remote.model.VmStepMessage;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.utils.AppFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareHelper {

    /**
     * The channel "wechat", "qq" or "qzone" maps to share index 1, 3 or 4 for drawShareCard; any
     * other channel, or a null account, ends without sharing. bgImage and shareH5 travel in
     * ShareInfo to the background step and the QR step.
     */
    public static void shareStepCard(BaseController f, String channel,String bgImage,String shareH5) {
        UserApi.getInstance().getMessage().subscribe(new BaseObserver<VmAccount>(null) {

            @Override
            public void onSuccess(VmAccount vmAccount) {
                shareWithAccount(vmAccount);
            }

            public void shareWithAccount(VmAccount vmAccount) {
                if (vmAccount != null) {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.calori = vmAccount.calorie;
                    shareInfo.distance = vmAccount.distance;
                    shareInfo.userHeadImg = vmAccount.photoUrl;
                    shareInfo.time = vmAccount.stepTime;
                    shareInfo.userid = vmAccount.userId;
                    shareInfo.shareH5=shareH5;
                    shareInfo.bgimage=bgImage;
                    // A switch on a String throws NullPointerException if channel is null.
                    switch (channel) {
                        case "wechat":
                            // Checks that the target app is installed and shows a toast if it is
                            // not, since an explicit intent to a missing app throws
                            // ActivityNotFoundException.
                            if (LoginHelper.isWechatInstalled()) {
                                loadAvatarAndShare(f, shareInfo, 1, null);
                            } else {
                                ToastUtils.show("未安装微信");
                            }
                            break;
                        case "qq":
                            if (LoginHelper.isQqInstalled()) {
                                loadAvatarAndShare(f, shareInfo, 3, null);
                            } else {
                                ToastUtils.show("未安装QQ");
                            }
                            break;
                        case "qzone":
                            if (LoginHelper.isQqInstalled()) {
                                loadAvatarAndShare(f, shareInfo, 4, null);
                            } else {
                                ToastUtils.show("未安装QQ");
                            }
                            break;
                    }
                }
            }

        });
    }

    /**
     * Loads the avatar at 50x50 with rounded corners using the application context, so the load is
     * not tied to f's lifecycle. An empty URL or a failed load uses the default_avatar resource
     * instead, so the chain always goes on to the background step.
     */
    public static void loadAvatarAndShare(BaseController f, ShareInfo shareInfo, int index, Callback<Bitmap> listener) {
        if (StringUtils.isNotEmpty(shareInfo.userHeadImg)) {
            //已经设置头像
            GlideLoader.with(App.getInstance()).asBitmap()
                    .load(shareInfo.userHeadImg)
                    .apply(new RequestOptions().override(50, 50).transform(new RoundCornerTransform(40)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            //头像下载成功
                            loadBackgroundAndShare(f, shareInfo, bitmap, index, listener);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            loadBackgroundAndShare(f, shareInfo, BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.default_avatar), index, listener);
                        }
                    });
        } else {
            //默认头像
            loadBackgroundAndShare(f, shareInfo, BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.default_avatar), index, listener);
        }
    }


    /**
     * Follows the same pattern for the background: a custom bgimage is loaded as a bitmap, and an
     * empty URL or a failed load uses share_default_bg.png through LoginHelper.loadBitmap.
     */
    public static void loadBackgroundAndShare(Fragment f, ShareInfo shareInfo, Bitmap avatarBitmap, int index, Callback<Bitmap> listener) {
        if (!TextUtils.isEmpty(shareInfo.bgimage)) {
            //自定义背景
            ImageUtils.loadBitmapInto(App.getInstance(),shareInfo.bgimage
                    , new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            //背景下载成功
                            drawShareCard(f, shareInfo, bitmap, avatarBitmap, index, listener);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            drawShareCard(f, shareInfo, LoginHelper.loadBitmap("share_default_bg.png"), avatarBitmap, index, listener);
                        }
                    });
        } else {
            //默认背景
            drawShareCard(f, shareInfo, LoginHelper.loadBitmap("share_default_bg.png"), avatarBitmap, index, listener);
        }
    }

    private static void drawShareCard(Fragment f, ShareInfo shareInfo, Bitmap bgBitmap, Bitmap avatarBitmap, int index, Callback<Bitmap> listener) {
        // Ends silently when there is no background or no host, so neither the listener nor a
        // share runs.
        if (bgBitmap == null || f == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //头像
        Bitmap avatarTemp = ImageUtils.scaleBitmap(avatarBitmap, 50, 50);
        bgBitmap = ImageUtils.overlayBitmap(bgBitmap, avatarTemp, 30, 20);
        //用户ID
        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#FE706C"));
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, String.valueOf(shareInfo.userid), 88, 55, paint);
        //文字（距离，时间，卡路里）
        VmStepMessage vmStepData = new VmStepMessage();
        vmStepData.calorie = shareInfo.calori;
        vmStepData.distance = shareInfo.distance;
        vmStepData.stepTime = shareInfo.time;
        // One paint is shared by every draw, so the size and color set here carry through until
        // changed: the values are drawn white at size 20, then the labels at size 13.
        paint.setTextSize(20);
        paint.setColor(Color.parseColor("#FFFFFF"));
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, vmStepData.getDistanceText(), 46, 106, paint);
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, vmStepData.getTimeText(), 151, 106, paint);
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, vmStepData.getCalorieText(), 268, 106, paint);
        paint.setTextSize(13);
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, "步行里程", 54, 138, paint);
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, "步行时间", 162, 138, paint);
        bgBitmap = ImageUtils.drawTextOnBitmap(bgBitmap, "卡路里", 276, 138, paint);
        //二维码
        bgBitmap = ImageUtils.overlayQrCode(bgBitmap, shareInfo.shareH5, 110, 237, 443);
        // A non-null listener receives the finished bitmap, and no share intent is sent.
        if (listener != null) {
            listener.call(bgBitmap);
        } else {
            // Every index saves to share_0.png, replacing the previous card; index 3 and index 4
            // both go to the qqComponent target, and any other index drops the bitmap.
            switch (index) {
                case 1:
                    shareImageToWechat(f, saveShareImage(bgBitmap, 0));
                    break;
                case 3:
                    shareImageToQq(f, saveShareImage(bgBitmap, 0));
                    break;
                case 4:
                    shareImageToQq(f, saveShareImage(bgBitmap, 0));
                    break;
            }
        }

    }

    public static void shareImageToWechat(Fragment f, File file) {
        startShareIntent(f, file, wechatComponent());
    }

    public static void shareImageToQq(Fragment f, File file) {
        startShareIntent(f, file, qqComponent());
    }

    public static ComponentName wechatComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static ComponentName qqComponent() {
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void startShareIntent(Fragment f, File file, ComponentName cn) {
        if (f == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(),
                    AppFileProvider.class.getName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setComponent(cn);
        f.startActivityForResult(intent, 101);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to sharePic/share_<index>.png under the storage
     * root, so index 0 gives share_0.png. The File is returned in every case, including when the
     * stream could not be opened.
     */
    public static File saveShareImage(Bitmap bitmap, int index) {
        String fileDir = StorageHelper.of(App.getInstance())
                .getRootDir().getPath()
                + File.separator + "sharePic";// 获取根目录
        File dirFile = new File(fileDir);//目标文件所在目录是否存在
        if (!dirFile.exists()) {//判断文件是否存在
            dirFile.mkdir();//创建目录
        }
        final File file = new File(fileDir + File.separator + "share_" + index + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fos);
        }
        return file;
    }

}

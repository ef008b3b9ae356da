/*
 * Loads images through Glide and composes share images on the CPU. Every Drawable load goes
 * through requestImage, which sets the ALL disk cache strategy, and may then turn off animation
 * before targeting a view. Each bitmap helper returns a new ARGB_8888 bitmap rather than drawing
 * in place, so callers chain them by reassigning the result. overlayQrCode joins createQrCode,
 * which writes a QR image to a fixed file, with overlayBitmap.
 */
package com.ch.bubuduo.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.android.base.glide.GlideLoader;
import com.android.base.helper.StorageHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ch.bubuduo.application.App;
import com.dtr.zxing.encode.QrCodeEncoder;

import java.io.File;

public class ImageUtils {

    public static RequestBuilder<Drawable> requestImage(Fragment fragment, String imageUrl) {
        return applyCacheStrategy(GlideLoader.with(fragment).load(imageUrl));
    }

    public static void loadImage(Fragment fragment, String imageUrl, ImageView imageView, boolean noCache) {
        // Skips the load when the fragment has no attached activity, because Glide ties the
        // request to a live host's lifecycle.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        RequestBuilder<Drawable> requestBuilder = requestImage(fragment, imageUrl);
        // noCache only decides animation: when it is false, dontAnimate stops the crossfade, and
        // disk caching stays ALL either way.
        if (noCache) {
            requestBuilder.into(imageView);
        } else {
            requestBuilder.apply(new RequestOptions().dontAnimate()).into(imageView);
        }
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView, boolean noCache) {
        RequestBuilder<Drawable> requestBuilder = requestImage(context, imageUrl);
        if (noCache) {
            requestBuilder.into(imageView);
        } else {
            requestBuilder.apply(new RequestOptions().dontAnimate()).into(imageView);
        }
    }

    public static void loadImageSized(Fragment fragment, String imageUrl, ImageView imageView, boolean noCache, int placeholder, int fallback) {
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        RequestBuilder<Drawable> requestBuilder = requestImage(fragment, imageUrl);
        if (requestBuilder != null) {
            RequestOptions options = new RequestOptions();
            // As Glide defines them, the placeholder shows while loading, and the fallback is used
            // when imageUrl is null.
            if (!noCache) {
                options = options.dontAnimate();
            }
            requestBuilder.apply(options.placeholder(placeholder).fallback(fallback)).into(imageView);
        }
    }

    public static RequestBuilder<Drawable> requestImage(Context context, String imageUrl) {
        return applyCacheStrategy(GlideLoader.with(context).load(imageUrl));
    }

    public static void loadBitmapInto(Context context, String path, SimpleTarget<Bitmap> viewTarget) {
        GlideLoader.with(context).asBitmap().load(path).into(viewTarget);
    }

    private static RequestBuilder<Drawable> applyCacheStrategy(RequestBuilder<Drawable> builder) {
        return builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
    }

    public static void loadBitmapInto(Activity activity, String path, SimpleTarget<Bitmap> viewTarget) {
        if (activity == null) {
            return;
        }
        // isDestroyed exists only from API 17, so older devices check isFinishing instead; Glide
        // throws when a load starts for a destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        } else {
            if (activity.isFinishing()) {
                return;
            }
        }
        GlideLoader.with(activity).asBitmap().load(path).into(viewTarget);
    }

    /**
     * Draws bg at the origin and fg with its top-left corner at (x, y), clipped to bg's size;
     * returns null if either input is null.
     */
    public static Bitmap overlayBitmap(Bitmap bg, Bitmap fg, float x, float y) {
        if (bg != null && fg != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            //又创建一个和背景一样大小的Bitmap
            Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bg, 0, 0, paint);
            canvas.drawBitmap(fg, x, y, paint);
            canvas.save();
            canvas.restore();
            return result;
        }
        return null;
    }

    /**
     * The given paint's flags are replaced with anti-aliasing alone, and its current size and
     * color are used for the text, with y as the text baseline.
     */
    public static Bitmap drawTextOnBitmap(Bitmap bg, String content, float x, float y, Paint paint) {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, paint);
        canvas.drawText(content, x, y, paint);//绘制文本
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 100x200 bitmap scaled to
     * 50x50 uses factors 0.5 and 0.25.
     */
    public static Bitmap scaleBitmap(Bitmap bg, int width, int height) {
        int oldWidth = bg.getWidth();
        int oldHeight = bg.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / oldWidth, (float) height / oldHeight);
        return Bitmap.createBitmap(bg, 0, 0,
                oldWidth, oldHeight, matrix, true);
    }

    /**
     * A width or height of zero becomes 220. The image always goes to qrImage/qrImage.jpg under
     * the storage root, so each call overwrites the last one; returns that path on success,
     * otherwise null.
     */
    public static String createQrCode(String url, int width, int height) {
        if (width == 0) {
            width = 220;
        }
        if (height == 0) {
            height = 220;
        }
        String fileDir = StorageHelper.of(App.getInstance())
                .getRootDir().getPath()
                + File.separator + "qrImage";// 获取根目录
        File dirFile = new File(fileDir);//目标文件所在目录是否存在
        if (!dirFile.exists()) {//判断文件是否存在
            dirFile.mkdir();//创建目录
        }
        String bmpPath = fileDir + File.separator + "qrImage.jpg";
        if (QrCodeEncoder.createQrImage(url, width, height, bmpPath)) {
            return bmpPath;
        } else {
            return null;
        }
    }

    /**
     * Makes a square QR code of qrWidth pixels placed at (x, y); if the file can't be decoded,
     * BitmapFactory returns null, and the overlay result is then null too.
     */
    public static Bitmap overlayQrCode(Bitmap bg, String shareH5, int qrWidth, int x, int y) {
        String qrImagePath = ImageUtils.createQrCode(shareH5, qrWidth, qrWidth);
        Bitmap qrBitmap = BitmapFactory.decodeFile(qrImagePath);
        return overlayBitmap(bg, qrBitmap, x, y);
    }


}

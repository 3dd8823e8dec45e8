/*
 * Gives the picture picker an image loader built on Glide, with separate loading for plain images,
 * the preview, folder covers and grid thumbnails. createEngine returns a new engine on each call.
 * The preview loads a bitmap so that its size can decide which of the two given views shows it,
 * and it reports loading start and end to the optional callback.
 */
package cn.telvenia.zdstob.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 图片加载引擎（Glide 实现）
 */
public class GlideEngineProvider {

    /**
     * Each call creates a new engine instance.
     */
    public static ImageEngine createEngine() {
        return new GlideEngine();
    }

    private static class GlideEngine implements ImageEngine {

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Loaded at the view's own size, with no override or crop.
            Glide.with(context).load(url).into(imageView);
        }

        /**
         * Preview image. A long image goes to longImageView, which can zoom and scroll it, and
         * imageView is hidden; any other image goes to imageView.
         */
        @Override
        public void loadImage(Context context, String url, final ImageView imageView,
                              final SubsamplingScaleImageView longImageView,
                              final OnImageCompleteCallback callback) {
            // Loaded as a bitmap so that its width and height are known in setResource.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new ImageViewTarget<Bitmap>(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // The callback is optional, and each use of it checks for null.
                            if (callback != null) {
                                callback.onShowLoading();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (callback != null) {
                                // A failed load hides the loading indicator too, so it is not left
                                // spinning.
                                callback.onHideLoading();
                            }
                        }

                        @Override
                        protected void setResource(Bitmap resource) {
                            // Loading is hidden before the null check, so a null result still
                            // clears it.
                            if (callback != null) {
                                callback.onHideLoading();
                            }
                            if (resource == null) {
                                return;
                            }
                            // MediaUtils.isLongImg decides from the width and height alone.
                            boolean isLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            // Exactly one of the two views is visible afterwards.
                            longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                            if (isLongImage) {
                                // The long view gets quick-scale and zoom, a 100 ms double-tap
                                // zoom and center-crop as its minimum scale.
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                // Opens with center point (0,0) and orientation 0.
                                longImageView.setImage(ImageSource.bitmap(resource),
                                        new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    });
        }

        /**
         * Album cover thumbnail.
         */
        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Decoded at 180×180 and cropped to fill.
            Glide.with(context)
                    .load(url)
                    .override(180, 180)
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Thumbnail in the picker grid.
         */
        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            // Decoded at 200×200, slightly larger than the folder cover, and cropped to fill.
            Glide.with(context)
                    .load(url)
                    .override(200, 200)
                    .centerCrop()
                    .into(imageView);
        }
    }
}

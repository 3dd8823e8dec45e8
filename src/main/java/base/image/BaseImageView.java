package base.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片控件基类，本地资源直接显示，路径或网址用 Glide 加载
 */
public class BaseImageView extends AppCompatImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a drawable resource. A Glide load still running for this view is cleared first, so
     * it cannot replace the resource when a list item is reused.
     */
    public void showImageResource(int resId) {
        Glide.with(this).clear(this);
        setImageResource(resId);
    }

    /**
     * Loads a local file path or a URL. placeholder -1 means none; radius is in dp and rounds the
     * corners when above 0.
     */
    public void loadImage(String path, int placeholder, int radius) {
        RequestOptions options = new RequestOptions();
        if (placeholder != -1) {
            options = options.placeholder(placeholder);
        }
        if (radius > 0) {
            int radiusPx = (int) (radius * getResources().getDisplayMetrics().density + 0.5f);
            options = options.transform(new RoundedCorners(radiusPx));
        }
        Glide.with(this).load(path).apply(options).into(this);
    }
}

package qsbk.app.millionaire.utils.imagecache;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * Loads goods and game images into drawee views through Fresco, each decoded no larger than
 * the place it is shown in.
 */
public class GoodsImageLoader {

    public static void displayDetailsGoodsImage(SimpleDraweeView view, String url) {
        display(view, url, new ResizeOptions(ScreenUtils.dp2Px(360), ScreenUtils.dp2Px(240)));
    }

    public static void displayGameIconImage(SimpleDraweeView view, String url) {
        display(view, url, new ResizeOptions(ScreenUtils.dp2Px(120), ScreenUtils.dp2Px(120)));
    }

    public static void clearAllMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Passing the old controller lets Fresco reuse it when a recycled view is bound again.
     */
    private static void display(SimpleDraweeView view, String url, ResizeOptions size) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(size)
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}

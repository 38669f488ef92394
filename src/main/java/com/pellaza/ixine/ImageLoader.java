/*
 * Keeps one loader for the app, built on the application context, with a single background thread
 * for decoding and a memory cache sized in bytes. load answers from the cache or queues a decode.
 * The result comes back through the main-thread handler, which caches it and sets it on the
 * request's view only if the view's tag still equals the request's path.
 */
package com.pellaza.ixine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the app's assets. A cached picture is returned at once; any other is decoded
 * off the main thread, cached, and set on the request's view if the view still waits for it.
 */
public class ImageLoader
{
    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * The limit is an eighth of the heap in bytes, e.g. 8 MB of a 64 MB heap; sizeOf counts each
     * bitmap's bytes, so a 480×320 ARGB picture takes 614,400.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable)
        {
            return drawable.getBitmap().getByteCount();
        }
    };

    private ImageLoader(Context context)
    {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls cannot make two loaders.
     */
    public static synchronized ImageLoader getInstance(Context context)
    {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public BitmapDrawable load(final String assetPath, final ImageRequest request)
    {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        decoder.execute(() -> {
            final BitmapDrawable drawable = decode(assetPath);
            mainHandler.post(() -> {
                if (drawable == null) {
                    return;
                }
                // This runs on the main thread, so the cache and the view are touched there; a
                // failed decode is not cached and is tried again on the next load.
                cache.put(assetPath, drawable);
                if (request.path.equals(request.imageView.getTag())) {
                    request.imageView.setImageDrawable(drawable);
                    request.imageView.setTag(null);
                }
            });
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath)
    {
        try (InputStream input = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream gives null for data it cannot read, and a missing asset ends in the
            // IOException branch; both give the caller null.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

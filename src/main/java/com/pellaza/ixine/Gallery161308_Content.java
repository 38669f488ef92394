/*
 * Shows one gallery photo at full size. The intent's position picks a file name, and ImageLoader
 * either returns the cached picture at once or decodes it later and sets it on the view that the
 * tag marks as waiting.
 */
package com.pellaza.ixine;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo's detail screen: the photo at the "index_position" that the index puts, at full size.
 */
public class Gallery161308_Content extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_content_main);
        setTitle(R.string.Gallery161308_activity_title);

        // A missing extra opens the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String photo = "Gallery161308/gallery_809952_728754_161308/"
                + getResources().getStringArray(R.array.Gallery161308_photo_files)[position];
        ImageView photoView = findViewById(R.id.photo);
        photoView.setTag(photo);
        BitmapDrawable imgDrawable = ImageLoader.getInstance(this).load(photo, new ImageRequest(photoView, photo));
        // On a cache hit no decode is queued, so the tag is cleared here.
        if (imgDrawable != null) {
            photoView.setImageDrawable(imgDrawable);
            photoView.setTag(null);
        }
    }
}

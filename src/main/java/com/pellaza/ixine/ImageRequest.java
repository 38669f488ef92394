package com.pellaza.ixine;

import android.widget.ImageView;

/**
 * A request to show an asset's picture in a view. The view's tag holds the path while the request
 * is pending; a view that has since been bound to another path keeps its picture.
 */
public class ImageRequest
{
    final ImageView imageView;
    final String path;

    public ImageRequest(ImageView imageView, String path)
    {
        this.imageView = imageView;
        // When the decode returns, the path is compared by equals against the view's tag.
        this.path = path;
    }
}

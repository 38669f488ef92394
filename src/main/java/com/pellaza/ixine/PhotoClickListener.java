/*
 * Called with the position of the photo that was tapped.
 */
package com.pellaza.ixine;

public interface PhotoClickListener
{
    void onItemClick(int position);
}

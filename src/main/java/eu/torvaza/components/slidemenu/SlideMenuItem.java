/*
 * Plain holder for one slide menu entry: a title, an optional icon given as either a bitmap or a
 * drawable, and an optional click listener.
 */
package eu.torvaza.components.slidemenu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Slide Menu Item
 */
public class SlideMenuItem
{
    //======================== PUBLIC VARIABLES ========================//
    public String Title;
    public Bitmap IconBitmap;
    public Drawable IconDrawable;

    /**
     * Null marks the entry as a section header in the slide menu list.
     */
    public View.OnClickListener OnClick;

    //======================== CONSTRUCTORS ========================//
    public SlideMenuItem(String title)
    {
        // Title-only items have no listener, so they display as headers.
        this.Title = title;
    }

    public SlideMenuItem(String title, Drawable icon, View.OnClickListener onClick)
    {
        this.Title = title;
        this.IconDrawable = icon;
        this.OnClick = onClick;
    }

    public SlideMenuItem(String title, Bitmap icon, View.OnClickListener onClick)
    {
        this.Title = title;
        this.IconBitmap = icon;
        this.OnClick = onClick;
    }
}

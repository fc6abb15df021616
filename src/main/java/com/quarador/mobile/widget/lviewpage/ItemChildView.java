/*
 * Holds two TextView references for a list item, set and read through plain accessors; the image
 * slot is also typed as TextView.
 */
package com.quarador.mobile.widget.lviewpage;

import android.widget.TextView;

public class ItemChildView
{
    private TextView textView = null;

    private TextView imageView = null;

    public TextView getTextView()
    {
        return textView;
    }

    public void setTextView(TextView textView)
    {
        this.textView = textView;
    }

    public TextView getImageView()
    {
        return imageView;
    }

    public void setImageView(TextView imageView)
    {
        this.imageView = imageView;
    }
}

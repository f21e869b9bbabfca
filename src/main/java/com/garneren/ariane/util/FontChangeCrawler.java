/*
 * Loads one font from the assets once, then applies it by walking a view tree depth-first.
 */
package com.garneren.ariane.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one font asset on every TextView (buttons and fields included) under a ViewGroup.
 */
public class FontChangeCrawler {
    private final Typeface typeface;

    public FontChangeCrawler(AssetManager assets, String assetsFontFileName) {
        // The font is loaded once here and reused for every view the crawler changes.
        typeface = Typeface.createFromAsset(assets, assetsFontFileName);
    }

    public void replaceFonts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Groups are checked first and walked recursively, so TextViews at any depth are
            // reached. Views that are neither a group nor a TextView are left alone.
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}

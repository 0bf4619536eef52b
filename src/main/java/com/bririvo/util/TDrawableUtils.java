/*
 * Places one icon from a drawable resource on one side of a text view, whether that view is a
 * Button, EditText or other TextView. Each public setter loads the drawable through getDrawable,
 * which gives it bounds, and passes it to setCompoundDrawables for its side, with null for the
 * other three. A null view, or a view that is not a TextView, is left unchanged.
 */
package com.bririvo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @Description 给控件设置上下左右 icon
 */
public class TDrawableUtils {
    /**
     * setCompoundDrawables sets all four sides at once, so the nulls here clear any icon already
     * shown on top, right or bottom; the other three setters clear the unused sides the same way.
     */
    public static void setBtnDrawableLeft(Context context, View contentView, int resid) {
        if (contentView != null) {
            // Button and EditText both extend TextView, so every text view ends up with the same
            // call whichever branch it meets.
            if (contentView instanceof Button) {
                ((Button) contentView).setCompoundDrawables(getDrawable(context, resid),
                        null, null, null);
            } else if (contentView instanceof TextView) {
                ((TextView) contentView).setCompoundDrawables(getDrawable(context, resid),
                        null, null, null);
            } else if (contentView instanceof EditText) {
                ((EditText) contentView).setCompoundDrawables(getDrawable(context, resid),
                        null, null, null);
            }
        }
    }

    public static void setBtnDrawableTop(Context context, View contentView, int resid) {
        if (contentView != null) {
            if (contentView instanceof Button) {
                ((Button) contentView).setCompoundDrawables(null, getDrawable(context, resid),
                        null, null);
            } else if (contentView instanceof TextView) {
                ((TextView) contentView).setCompoundDrawables(null, getDrawable(context, resid),
                        null, null);
            } else if (contentView instanceof EditText) {
                ((EditText) contentView).setCompoundDrawables(null, getDrawable(context, resid),
                        null, null);
            }
        }
    }

    public static void setBtnDrawableRight(Context context, View contentView, int resid) {
        if (contentView != null) {
            if (contentView instanceof Button) {
                ((Button) contentView).setCompoundDrawables(null, null,
                        getDrawable(context, resid), null);
            } else if (contentView instanceof TextView) {
                ((TextView) contentView).setCompoundDrawables(null, null,
                        getDrawable(context, resid), null);
            } else if (contentView instanceof EditText) {
                ((EditText) contentView).setCompoundDrawables(null, null,
                        getDrawable(context, resid), null);
            }
        }
    }

    public static void setBtnDrawableBottom(Context context, View contentView, int resid) {
        if (contentView != null) {
            if (contentView instanceof Button) {
                ((Button) contentView).setCompoundDrawables(null, null, null,
                        getDrawable(context, resid));
            } else if (contentView instanceof TextView) {
                ((TextView) contentView).setCompoundDrawables(null, null, null,
                        getDrawable(context, resid));
            } else if (contentView instanceof EditText) {
                ((EditText) contentView).setCompoundDrawables(null, null, null,
                        getDrawable(context, resid));
            }
        }
    }

    /**
     * setCompoundDrawables draws each drawable within its own bounds, which are empty on a freshly
     * loaded drawable, so they are set here to its minimum width and height; without them the icon
     * takes no space. An unknown resid makes Resources throw NotFoundException.
     */
    private static Drawable getDrawable(Context context, int resid) {
        Drawable d = context.getResources().getDrawable(resid);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        return d;
    }
}

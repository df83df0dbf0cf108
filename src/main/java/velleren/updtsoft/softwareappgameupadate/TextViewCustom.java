package velleren.updtsoft.softwareappgameupadate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always draws with the bundled "updatetext.ttf" font. Every constructor applies
 * it, so the font holds whether the view is built in code or inflated from XML.
 */
@SuppressLint("AppCompatCustomView")
public class TextViewCustom extends TextView {
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TextViewCustom(Context context) {
        super(context);
        createFont();
    }

    /**
     * Constructor that is called when inflating a view from XML, supplying
     * attributes that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    /**
     * Loads the font from assets on every call, so each instance gets its own Typeface rather than
     * sharing one.
     */
    private void createFont() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "updatetext.ttf");
        setTypeface(myTypeface);
    }



    /**
     * Gives other views the same font. It loads a new Typeface each call and does not reuse this
     * view's own.
     */
    public Typeface getCommonTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "updatetext.ttf");
    }

}

package com.miribex.potomix;

/**
 * The app's styleables, as the views read them.
 */
public class AppStyleables {

    public static class ViewStyleables {
        /** ExpandableLayout: index 0 the header layout, index 1 the content layout. */
        public static final int[] ExpandableLayout = R.styleable.ExpandableLayout;
    }
}

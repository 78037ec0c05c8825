package attrs;

import com.prideren.app.R;

/**
 * The custom widgets' attribute arrays, declared in res/values/attrs.xml, where the order of each
 * styleable gives the indexes the widgets read.
 */
public final class StyleableAttrs {

    /** FlatButton and RaisedButton. */
    public static final int[] Button = R.styleable.Button;

    public static final int[] CheckableLanguageCard = R.styleable.CheckableLanguageCard;

    public static final int[] TemplateHeaderView = R.styleable.TemplateHeaderView;

    /** LinearProgressView. */
    public static final int[] DroidProgressView = R.styleable.DroidProgressView;

    private StyleableAttrs() {
    }
}

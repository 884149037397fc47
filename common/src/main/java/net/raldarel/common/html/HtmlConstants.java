/*
 * Holds shared string constants for building HTML pages: ready-made tags that load scripts and
 * stylesheets, bare script paths, event-handler attribute names, one attribute name and the names
 * of input kinds. Every member is static and final, so nothing here keeps state.
 */
package net.raldarel.common.html;

public class HtmlConstants {
    
    //LIBRARIES
    public static final String JAVA_SCRIPT = "<script type=\"text/javascript\" src=\"/javascript/javascript.js\"></script>";
    /**
     * A complete script tag that can be appended straight into page markup.
     */
    public static final String EDITABLE_SELECT_JS = "<script type=\"text/javascript\" src=\"/javascript/editableselect.js\"></script>";
    /**
     * Two script tags in one string; the ?2 query stays part of the requested URL.
     */
    public static final String AUTO_COMPLETE_JS = "<script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/actb.js?2\"></script><script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/common.js\"></script>";
    /**
     * A bare path rather than a tag, like the next constant, so it must be placed inside a script
     * element's src.
     */
    public static final String JQUERY = "/javascript/jQuery.js";
    public static final String ANYTIME_JS = "/javascript/anytimec.js?1";
    /**
     * A full external URL rather than a site-relative path.
     */
    public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api/js?key=YOUR_API_KEY";
    /**
     * Adds two stylesheet links, the shadowbox script, and an inline script that builds one
     * configuration object and passes it to Shadowbox.init, so every option is fixed inside this
     * string.
     */
    public static final String SHOCK_WAVE_JS = "<link href=\"/styles/shadowbox.css\" rel=\"stylesheet\" type=\"text/css\" media='screen'/><link href=\"/styles/extras.css\" rel=\"stylesheet\" type=\"text/css\" media='screen'/><script type='text/javascript' src='/javascript/shadowbox.js'></script><script type=\"text/javascript\">var shadowbox_conf = {animate: true,animateFade: true,animSequence: \"sync\",autoDimensions: false,modal: false,showOverlay: true,overlayColor: \"#000\",overlayOpacity: 0.8,flashBgColor: \"#00000\",autoplayMovies: true,showMovieControls: true,slideshowDelay: 0,resizeDuration: 0.35,fadeDuration: 0.35,displayNav: true,continuous: false,displayCounter: true,counterType: \"default\",counterLimit: 10,viewportPadding: 20,handleOversize: \"resize\",handleUnsupported: \"link\",initialHeight: 160,initialWidth: 320,enableKeys: true,skipSetup: false,flashParams: {bgcolor:\"#000000\", allowFullScreen:true},flashVars: {},flashVersion: \"9.0.0\"};Shadowbox.init(shadowbox_conf);</script>";
    /**
     * Null, unlike every other constant here; StringBuilder.append writes it as the four
     * characters null.
     */
    public static final String RTE = null;
    /**
     * The first two handler names are camel case and the next two are lower case; HTML attribute
     * names ignore case either way.
     */
    public static final String ON_CLICK = "onClick";
    public static final String ON_CHANGE = "onChange";
    public static final String ON_BLUR = "onblur";
    public static final String ON_FOCUS = "onfocus";
    
    //ATTRIBUTES
    public static final String DISABLED = "disabled";

    //TYPES
    public static final String AUTOCOMPLETE = "autoComplete";
    /**
     * Each kind name is a distinct string; PASSWORD and HIDDEN equal the HTML input type values of
     * the same words.
     */
    public static final String SELECT = "select";
    public static final String EDITABLE_SELECT = "editableSelect";
    public static final String PASSWORD = "password";
    public static final String DATE_TIME = "dateTime";
    public static final String HTML_EDITOR = "htmlEditor";
    public static final String BOOLEAN_LIST = "booleanList";
    public static final String CC_MONTH_SELECT = "ccMonthSelect";
    public static final String CC_YEAR_SELECT = "ccYearSelect";
    public static final String ZIP_CODE = "zipCode";
    public static final String HIDDEN = "hidden";
    
    
}

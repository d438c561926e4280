/*
 * Reads optional resources from the app's own package by name, falling back to caller defaults,
 * and turns color strings into Android colors, backgrounds, icon views and WebView content. Every
 * method works through the one Context given to the constructor, so all lookups use that context's
 * package, resources and current configuration. The check methods resolve a name to a resource id
 * and the fetch methods read the value behind it. changeToCustomLocale rewrites that context's
 * resource configuration, so it must run before any string lookup that should see the custom
 * locale.
 */
package com.ixvora.ixvora.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvora.ixvora.internal.BitmapImageTask;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UIUtils {

    /**
     * Log tag passed to every IRLogger call in this class.
     */
    private final String TAG = "IR-UIU";
    /**
     * Supplies resources, package name, assets, main looper and view construction for every
     * method; a null context fails on first use.
     */
    Context context;

    public UIUtils(Context c){
        this.context = c;
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the context's package;
     * callers treat 0 as "not configured". The three methods below follow the same rule for
     * string, integer and color resources.
     */
    public int checkForDrawableResource(String imageName){
        return context.getResources()
                .getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public int checkForStringResource(String stringName){
        return context.getResources()
                .getIdentifier(stringName, "string", context.getPackageName());
    }

    public int checkForIntegerResource(String dimenId){
        return context.getResources()
                .getIdentifier(dimenId, "integer", context.getPackageName());
    }

    private int checkForColorResource(String colorId){
        return context.getResources()
                .getIdentifier(colorId, "color", context.getPackageName());
    }

    /**
     * Shows a long toast with the "ir_err_msg" string, or the built-in message when that resource
     * is missing or empty. When mainThread is true the toast is posted to the main looper, so this
     * can be called from a background thread. When false it is shown directly, and the calling
     * thread must have a looper for Toast to work.
     */
    public void displayErrorMsg(boolean mainThread){
        String errMsg = "Something went wrong";
        try{
            errMsg = fetchString("ir_err_msg", errMsg);
        }catch (Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = "+e, 0);
        }

        if(mainThread){
            final String finalErrMsg = errMsg;
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, finalErrMsg, Toast.LENGTH_LONG).show();
                }
            });
        }else{
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The "ir_fontStyle" string names a font file path inside the assets folder. A missing
     * resource, an empty value or any failure to load the asset all yield Typeface.DEFAULT, so
     * this never throws.
     */
    public Typeface setFontTypeface(){
        Typeface typeface;
        try{
            int fontId = context.getResources()
                    .getIdentifier("ir_fontStyle", "string", context.getPackageName());
            if(fontId != 0){
                String fontStyle = context.getString(fontId);
                if(!fontStyle.isEmpty()){
                    typeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
                }else{
                    typeface = Typeface.DEFAULT;
                }
            }else{
                typeface = Typeface.DEFAULT;
            }
        }catch (Exception e){
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Parses "rgba(r,g,b,a)" into {alpha, r, g, b} with alpha scaled to 0..255, the argument order
     * Color.argb expects. The string must hold four comma-separated numbers between the first "("
     * and last ")", or parsing throws. Channels may have fractions, which are truncated.
     */
    public int[] rgba_calculate(String colorCode){

        int[]rgb = new int[4];
        String []rgbCode;
        int r,g,b;
        double alpha;
        double originalFloat;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

        // Example: "rgba(255,0,0,0.5)" yields the parts "255", "0", "0" and "0.5";
        // Double.parseDouble ignores surrounding spaces.
        rgbCode = colorCode.substring(colorCode.indexOf("(") + 1, colorCode.lastIndexOf(")")).split(",");
        r = (int)Double.parseDouble(rgbCode[0]);
        g = (int)Double.parseDouble(rgbCode[1]);
        b = (int)Double.parseDouble(rgbCode[2]);
        originalFloat = Double.parseDouble(rgbCode[3]);
        // The alpha is turned into a percentage and rounded to two decimals before scaling. For
        // 0.5: 50.0, formatted "50.00", then 255 * 50.0 / 100 = 127.5, truncated to 127.
        alpha = originalFloat * 100;
        // DecimalFormat uses the root locale's "." separator, so Double.parseDouble reads it back
        // whatever the device's locale.
        originalFloat = Double.parseDouble(df.format(alpha).trim());
        alpha= (255 * originalFloat)/100;
        rgb[0] = (int)alpha;
        rgb[1] = r;
        rgb[2] = g;
        rgb[3] = b;
        return rgb;
    }


    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. Example:
     * 8dp at density 2.625 gives 21.0 + 0.5 = 21.5, truncated to 21.
     */
    public int dpToPixel(int dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)( (dp * density) + 0.5f);
    }

    /**
     * Returns the default when the resource is missing, is empty, or cannot be read. Any exception
     * is logged and swallowed.
     */
    public String fetchString(String strId, String defaultStrValue){
        String strValue = defaultStrValue;
        try{
            int strResourceId = checkForStringResource(strId);
            if(strResourceId != 0){
                String finalValue = context.getResources().getString(strResourceId);
                if(!finalValue.isEmpty()){
                    strValue = finalValue;
                }
            }else{
                strValue = defaultStrValue;
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = "+e, 0);
        }
        return strValue;
    }

    /**
     * Unlike the two-argument version, this returns null when the resource is missing and returns
     * an empty value as-is.
     */
    public String fetchString(String strId){
        String strVal=null;
        try{
            int strResourceId = checkForStringResource(strId);
            if(strResourceId != 0){
                strVal = context.getResources().getString(strResourceId);
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = "+e, 0);
        }
        return strVal;
    }

    /**
     * Matching is exact and case-sensitive. An unknown value keeps the default. A missing resource
     * makes fetchString return null, and the switch on null throws a NullPointerException. The
     * catch logs it and returns the default.
     */
    public int getFontStyle(String fontId, int defaultFontType){
        int fontStyle = defaultFontType;
        try {
            String fontStyleStr = fetchString(fontId);
            switch (fontStyleStr){
                case "bold":
                    fontStyle = Typeface.BOLD;
                    break;
                case "italic":
                    fontStyle = Typeface.ITALIC;
                    break;
                case "normal":
                    fontStyle = Typeface.NORMAL;
                    break;
                case "bold-italic":
                    fontStyle = Typeface.BOLD_ITALIC;
                    break;
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
        }
        return fontStyle;
    }

    /**
     * Returns the default when no integer resource of that name exists. Zero and negative values
     * are returned as they are.
     */
    public int fetchInt(String dimenId, int defaultIntValue){
        int dimenValue = defaultIntValue;

        try{
            int dimenResourceId = checkForIntegerResource(dimenId);
            if(dimenResourceId != 0){
                dimenValue = context.getResources().getInteger(dimenResourceId);
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = "+e, 0);
        }

        return dimenValue;
    }

    /**
     * Like fetchInt, but a resource value of 0 or below is ignored. Example: a resource set to -3
     * with default 10 returns 10.
     */
    public int fetchPositiveInt(String dimenId, int defaultIntValue){
        int finalValue;
        int dimenValue = defaultIntValue;
        try{
            int dimenResourceId = checkForIntegerResource(dimenId);
            if(dimenResourceId != 0){
                finalValue = context.getResources().getInteger(dimenResourceId);
                if(finalValue > 0){
                    dimenValue = finalValue;
                }
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = "+e, 0);
        }

        return dimenValue;
    }

    /**
     * The default is parsed before the try block, so an invalid default code throws
     * IllegalArgumentException to the caller. A bad resource id is caught and logged instead.
     */
    public int fetchColor(String colorId, String defaultColorCode){
        int colorValue = Color.parseColor(defaultColorCode);
        try{
            int colorResourceId = checkForColorResource(colorId);
            if(colorResourceId != 0){
                colorValue = context.getResources().getColor(colorResourceId);
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = "+e, 0);
        }
        return colorValue;
    }

    /**
     * Only the first character chooses the format: "r" for rgba and "#" for hex. Empty or other
     * input returns -1 without touching the view. Parsing errors propagate to the caller. Only
     * failures while applying the color are swallowed, such as a view that is not a TextView when
     * isText is true.
     */
    public int setColors(String sColor, View view, boolean isText){
        int backGroundColor;
        int alpha;
        int r,g,b;
        float alphaFloat;
        String rgbCode;
        List<String> rgbCodes;

        if(sColor.length() != 0){
            switch (sColor.substring(0, 1)) {
                case "r":
                    // Assumes the string starts with exactly "rgba(" (5 characters) and ends with
                    // ")". Example: "rgba(255,0,0,0.5)" yields "255,0,0,0.5".
                    rgbCode = sColor.substring(5, sColor.length()-1);
                    rgbCodes = Arrays.asList(rgbCode.split(","));
                    // Channels are trimmed, so a space after a comma ("rgba(1, 2, 3, 0.5)") is
                    // allowed.
                    alphaFloat = Float.parseFloat(rgbCodes.get(3));
                    // Integer.parseInt does not accept spaces or fractions, so channels must be
                    // whole numbers here, unlike rgba_calculate.
                    r = Integer.parseInt(rgbCodes.get(0).trim());
                    g = Integer.parseInt(rgbCodes.get(1).trim());
                    b = Integer.parseInt(rgbCodes.get(2).trim());
                    // Example: alpha 0.5 gives (int)(127.5) = 127.
                    alpha =(int) (alphaFloat * 255);
                    backGroundColor = Color.argb(alpha, r, g, b);
                    try {
                        if(!isText){
                            view.setBackgroundColor(backGroundColor);
                        }else{
                            ((TextView)view).setTextColor(backGroundColor);
                        }

                    } catch (Exception ignored) {

                    }
                    break;

                case "#":
                    // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException otherwise. That exception is raised here, outside
                    // the try block.
                    backGroundColor = Color.parseColor(sColor);
                    try {
                        if(!isText){
                            view.setBackgroundColor(Color.parseColor(sColor));
                        }else {
                            ((TextView)view).setTextColor(Color.parseColor(sColor));
                        }

                    } catch (Exception ignored) {

                    }
                    break;

                default:
                    return -1;
            }
        }else{
            return -1;
        }

        return backGroundColor;
    }

    /**
     * Reads the "ir_custom_locale" preference and, if it holds a real value, makes it the locale
     * of this context's resources. Later resource lookups through the same context then resolve in
     * that language.
     */
    public void changeToCustomLocale(){
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Custom Locale!!", 1);
        String customLocale = null;
        try{
            customLocale = new IRPreferenceManager(context).readP().getString("ir_custom_locale", null);
        }catch (Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error9 = "+e, 0);
        }

        try {
            // The literal text "null" is treated like an absent value, alongside null and empty.
            if(customLocale != null && !customLocale.isEmpty() && !customLocale.equals("null")){
                Locale locale;
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // The whole stored string becomes the language code, e.g. "fr"; no region part is
                // split out.
                locale = new Locale(customLocale);
                config.setLocale(locale);
                // Mutates the context's shared Resources in place, so every component reading
                // resources through it sees the change. Both failures are logged and leave the
                // locale unchanged.
                resources.updateConfiguration(config, displayMetrics);
                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Custom Locale added!!", 1);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error8 = "+e, 0);
        }
    }


    /**
     * The "ir_screenBackgroundImg" string is tested in a fixed order: an image file name or path,
     * then a drawable resource name, then an rgba code, then a hex code. Anything else, or a
     * missing resource, falls back to the "ir_share_screen_background_color" color, which defaults
     * to white.
     */
    public void setBackground(final LinearLayout linearLayout){
        int backgroundId = checkForStringResource("ir_screenBackgroundImg");
        if(backgroundId != 0){
            String imgOrColorCode = context.getString(backgroundId);
            int backgroundResourceId = checkForDrawableResource(imgOrColorCode);
            if (imgOrColorCode.endsWith(".jpg") || imgOrColorCode.endsWith(".png") || imgOrColorCode.endsWith(".jpeg") || imgOrColorCode.endsWith(".gif")) {
                // The value is handed to BitmapImageTask, and the background is set only when the
                // task calls back with a bitmap.
                new BitmapImageTask(bitmap -> linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap)))
                        .execute(imgOrColorCode);
            }else if(backgroundResourceId != 0){
                linearLayout.setBackgroundDrawable(context.getResources().getDrawable(backgroundResourceId));
            }else if(imgOrColorCode.startsWith("rgba(")){
                // A malformed rgba string throws from rgba_calculate; nothing here catches it.
                int[] backgroundColor = rgba_calculate(imgOrColorCode);
                linearLayout.setBackground(new ColorDrawable(Color.argb(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])));
            }else if(imgOrColorCode.startsWith("#")){
                // Only six-digit hex is accepted. "#FF0000" (length 7) gives red, while
                // "#80FF0000" logs a warning and uses the fallback color.
                if(imgOrColorCode.length() == 7){
                    linearLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(imgOrColorCode)));
                }else{
                    IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                    linearLayout.setBackgroundColor(fetchColor("ir_share_screen_background_color", "#ffffff"));
                }
            }else{
                linearLayout.setBackgroundColor(fetchColor("ir_share_screen_background_color", "#ffffff"));
            }
        }else{
            linearLayout.setBackgroundColor(fetchColor("ir_share_screen_background_color", "#ffffff"));
        }
    }


    /**
     * Takes the flag from the JSON "actionbar_enabled" value when a JSON object is given. A
     * missing or non-integer key falls back to the "ir_showActionbarOnScreen" integer resource,
     * which defaults to 1. Only the value 1 enables the action bar; 0 or 2 both return false.
     */
    public boolean isSetActionbar(JSONObject actionbarEnabled){
        int actionbar = 0;
        try{
            actionbar = (actionbarEnabled != null) ?
                    actionbarEnabled.getInt("actionbar_enabled") : fetchInt("ir_showActionbarOnScreen", 1);
        }catch(JSONException e){
            actionbar = fetchInt("ir_showActionbarOnScreen", 1);
        }
        return actionbar == 1;
    }

    public void loadWebViewData(int prettyTemplate, String imgUrl, String message, String extraText, WebView mWebView, String htmlTemplate){
        final String VIEW_PORT = "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.5/css/bootstrap.min.css\">"
                +"<style>body{background: transparent;}</style>"
                +"<div class=\"text-center\">";
        boolean isDrawable = false;
        boolean isUrl = true;
        String htmlCode;
        // Template mode 1 builds a centered card from an image, a heading and a paragraph. Any
        // other value loads htmlTemplate unchanged.
        if(prettyTemplate == 1) {
            String image;
            String message_text;
            String html_irr_cam1 = VIEW_PORT;
            if (imgUrl != null && !imgUrl.isEmpty()) {
                // A value ending in an image extension is treated as a URL. Any other value is
                // tried as a drawable name, and an unknown name adds no image.
                if (imgUrl.endsWith(".jpg") || imgUrl.endsWith(".jpeg") || imgUrl.endsWith(".png") || imgUrl.endsWith(".gif")) {
                    image = "\n<img src=\"" + imgUrl + "\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                    isUrl = true;
                    html_irr_cam1 += image;
                } else {
                    int drawableResourceId = checkForDrawableResource(imgUrl);
                    if (drawableResourceId != 0) {
                        // Load Resource from drawable folder
                        image = "\n<img src= \"file:///android_res/drawable/" + imgUrl + "\" "
                                + "style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                        // isUrl starts as true and is cleared only here, so pages without an
                        // image, or with a URL image, load with a null base URL.
                        isUrl = false;
                        isDrawable = true;
                        html_irr_cam1 += image;
                    }
                }
            }

            if (message != null && !message.isEmpty()) {
                // The message and extra text are inserted verbatim into the markup.
                image = "\n<h3><br />" + message + "</h3>";
                html_irr_cam1 += image;
            }
            if (extraText != null && !extraText.isEmpty()) {
                message_text = "\n<p class=\"lead\">" + extraText + "</p>";
                html_irr_cam1 += message_text;
            }
            html_irr_cam1 += "\n</div>";
            htmlCode = html_irr_cam1;
            if(isUrl){
                mWebView.loadDataWithBaseURL(null, htmlCode, "text/html", "UTF-8", null);
            }else if(isDrawable){
                String image_path = "file:///android_res/drawable/";
                mWebView.loadDataWithBaseURL(image_path, htmlCode, "text/html", "utf-8", null);
            }

        }else{
            mWebView.loadDataWithBaseURL(null, htmlTemplate, "text/html", "utf-8", null);
        }

        // Returning false cancels each draw pass while the WebView is unmeasured. Once it has a
        // non-zero height, the listener installs a client that switches the view to WRAP_CONTENT
        // after the page finishes, so it resizes to its content. It then removes itself, and later
        // draws proceed normally.
        mWebView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Wait until the WebView has been measured
                        if (mWebView.getMeasuredHeight() != 0) {
                            // setWebViewClient replaces any client set on this WebView earlier.
                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    mWebView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    mWebView.requestLayout();
                                }
                            });
                            mWebView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                        }
                        return false;
                    }
                });
    }


    /**
     * Returns false both when the bool resource is missing and when reading it fails.
     */
    public boolean fetchBoolean(String resourceName){
        boolean value = false;

        try{
            int resID = context.getResources().getIdentifier(resourceName , "bool", context.getPackageName());
            if(resID != 0){
                value = context.getResources().getBoolean(resID);
            }
        }catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error10 = "+e, 0);
        }

        return value;
    }


    /**
     * Builds a fresh ImageView with an 8dp margin on every side, layout weight 1, a transparent
     * background and the given image. Its size is getHeightWidth() pixels, used directly and not
     * converted from dp.
     */
    public ImageView setCustomIcons(ImageView mImage,int resId){
        int iconSpacingSetOnScreen = dpToPixel(8);                  //Spacing between icon and all four sides
        mImage = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        imageParams.setMargins(iconSpacingSetOnScreen, iconSpacingSetOnScreen, iconSpacingSetOnScreen, iconSpacingSetOnScreen);
        imageParams.height = getHeightWidth();
        imageParams.width = getHeightWidth();
        mImage.setLayoutParams(imageParams);
        mImage.setBackgroundColor(0);
        mImage.setImageResource(resId);

        return mImage;
    }

    /**
     * Returns 48 multiplied by the density rounded down to the nearest 0.5, in pixels. For
     * example, density 1.0 gives 48, 2.0 gives 96, and 2.625 gives 120. Densities below 1.0, or
     * 4.5 and above, get 72.
     */
    public int getHeightWidth(){
        float density = context.getResources().getDisplayMetrics().density;
        int dispDensity;
        if(density >= 1.0 && density < 1.5 )
        {
            dispDensity = 48;
        }
        else if(density >= 1.5 && density < 2.0 )
        {
            dispDensity = 72;
        }
        else if(density >= 2.0 && density < 2.5 )
        {
            dispDensity = 96;
        }
        else if(density >= 2.5 && density < 3.0 )
        {
            dispDensity = 120;
        }
        else if(density >= 3.0 && density < 3.5 )
        {
            dispDensity = 144;
        }
        else if(density >= 3.5 && density < 4.0 )
        {
            dispDensity = 168;
        }
        else if(density >= 4.0 && density < 4.5 )
        {
            dispDensity = 192;
        }
        else
        {
            dispDensity = 72;
        }
        return dispDensity;
    }

    /**
     * Builds the same margined, weighted ImageView as setCustomIcons, but without an image or
     * background color.
     */
    public ImageView getCustomImage() {
        ImageView mImage;
        int iconSpacingSetOnScreen = dpToPixel(8);                  //Spacing between icon and all four sides
        mImage = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        imageParams.setMargins(iconSpacingSetOnScreen, iconSpacingSetOnScreen, iconSpacingSetOnScreen, iconSpacingSetOnScreen);
        float density = context.getResources().getDisplayMetrics().density;


        // Every density branch assigns getHeightWidth(), which does its own density bucketing, so
        // the size comes from that method for any density.
        if(density >= 1.0 && density < 1.5 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 1.5 && density < 2.0 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 2.0 && density < 2.5 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 2.5 && density < 3.0 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 3.0 && density < 3.5 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 3.5 && density < 4.0 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else if(density >= 4.0 && density < 4.5 )
        {
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        else{
            imageParams.height = getHeightWidth();
            imageParams.width = getHeightWidth();
        }
        mImage.setLayoutParams(imageParams);
        return mImage;
    }
}

/*
 * Builds the custom title bar view for a screen from string resources. It recolors the status bar,
 * then lays out a horizontal strip holding two weighted spacers, a title, an optional close
 * control and a fixed right margin. Each look setting is looked up by name through UIUtils. Color
 * strings are accepted only as "rgba(...)" or a seven-character "#RRGGBB"; otherwise a default
 * color or white is used. Background and close images can be named drawable resources or paths
 * ending in .jpg, .png, .jpeg or .gif, which BitmapImageTask fetches asynchronously and applies
 * when the bitmap arrives. Pressing the close control notifies IxvoRaApiCore.onUIBuildListener if
 * one is registered, then finishes the owning activity.
 */
package com.ixvora.ixvora.ui;

import static com.ixvora.ixvora.internal.IRLogger.ir_log;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvora.ixvora.IRInterfaces.BitmapAsyncResponse;
import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.BitmapImageTask;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.utils.UIUtils;

/**
 * Tied to one activity: its window gets the status bar color, its resources supply every setting,
 * and it is the activity finished when the close control is pressed.
 */
public class IRCustomActionbar {

    Activity context;
    UIUtils uiUtils;
    /**
     * Holds whichever close control was built last. It stays null when no ir_actionbarButtonTitle
     * string resource exists, and then no close control is added to the bar.
     */
    private View closeView;
    /**
     * Tint string for the close control. It is read through fetchString when a non-empty button
     * title is set, and read again from the resource before the text button is styled.
     */
    private String btnTintColor;
    private ImageButton closeImageButton;

    /**
     * Starts true and is cleared by each branch that sets its own background. If it is still true
     * after the checks, the ir_actionbarDefaultBg color is applied.
     */
    private Boolean setActionbarDefaultBg = true;
    final String TAG = "IR-CAb";

    public IRCustomActionbar(Activity context){
        this.context = context;
        uiUtils = new UIUtils(context);
    }

    /**
     * Returns the built bar, which IRInActiveCampaign adds at the top of its layout. The
     * translucent status flag is cleared first because a window with that flag ignores
     * setStatusBarColor.
     */
    View actionbarView() {
        // Clear the translucent status bar flag
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Change status bar color
        context.getWindow().setStatusBarColor(uiUtils.fetchColor("ir_statusBarColor", "#4cae4c"));
        // One typeface is shared by the title and the text close button.
        Typeface customFont = uiUtils.setFontTypeface();

        // Titlebar layout
        LinearLayout titleLL = new LinearLayout(context);
        // Bar height is 55 dp converted to pixels, while the padding set next is in raw pixels.
        titleLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, uiUtils.dpToPixel(55)));
        titleLL.setOrientation(LinearLayout.HORIZONTAL);
        titleLL.setPadding(20,30,20,30);

        // Background image / color
        String colorcode;
        Boolean checkImg = false;
        Boolean checkImg_flag = false;
        // A return of 0 means the ir_actionbarBackground string resource is absent. The whole
        // background block is then skipped and the bar gets no background of its own.
        int resourceId = uiUtils.checkForStringResource("ir_actionbarBackground");

        if (resourceId != 0) {
            colorcode = context.getString(resourceId);
            // check if hardcoded bg file is provided or not
            int drawableResId = uiUtils.checkForDrawableResource(colorcode);

            // An empty string sets no background itself and leaves the flag as it was, so on a
            // first call the default color is applied below.
            if (colorcode == null || colorcode.isEmpty()) {
                checkImg = false;
            } else {
                // The extension test runs before the drawable check, so any value ending in one of
                // these extensions goes to BitmapImageTask regardless of drawableResId.
                if (colorcode.endsWith(".jpg") || colorcode.endsWith(".png") || colorcode.endsWith(".jpeg") || colorcode.endsWith(".gif")) {
                    checkImg = true;
                    checkImg_flag = true;
                }else if(drawableResId != 0) {
                    checkImg = true;
                }else {
                    if (colorcode.startsWith("rgba(")) {
                        setActionbarDefaultBg = false;
                        // The four parsed numbers are passed to Color.argb in array order, so
                        // index 0 becomes the alpha.
                        int[] rgbaArray = uiUtils.rgba_calculate(colorcode);
                        titleLL.setBackground(new ColorDrawable(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3])));
                    } else if (colorcode.startsWith("#")) {
                        setActionbarDefaultBg = false;
                        // only #RRGGBB is accepted, otherwise the default bg is used
                        if (colorcode.length() == 7) {
                            // Example: "#3F51B5" has length 7 and is parsed; "#FFF" or "#FF3F51B5"
                            // fail the length check and get the default color.
                            titleLL.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorcode)));
                        } else {
                            setActionbarDefaultBg = true;
                        }
                    } else {
                        setActionbarDefaultBg = true;
                    }
                }
            }
            // checkImg_flag separates image paths, which are downloaded, from drawable resources,
            // which are loaded directly.
            if (checkImg) {
                if (checkImg_flag) {
                    setActionbarDefaultBg = false;
                    // The download is asynchronous, so the bar is returned first and the
                    // background appears only when processFinish delivers the bitmap.
                    new BitmapImageTask(new BitmapAsyncResponse() {
                        @Override
                        public void processFinish(Bitmap bitmap) {
                            titleLL.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }).execute(colorcode);
                }else{
                    // A failure while loading the drawable is only logged at error level and is
                    // not rethrown.
                    try {
                        setActionbarDefaultBg = false;
                        titleLL.setBackgroundDrawable(context.getResources().getDrawable(drawableResId));
                    } catch(Exception e) {
                        ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                    }
                }
            }
            // Reached for empty strings, unrecognised formats and wrong-length hex codes. The same
            // hex-format warning is logged in each case before the default color is set.
            if (setActionbarDefaultBg == true) {
                ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                titleLL.setBackgroundDrawable(new ColorDrawable(uiUtils.fetchColor("ir_actionbarDefaultBg", "#3F51B5")));
            }
        }

        titleLL.setGravity(Gravity.CENTER_VERTICAL);
        // weightSum 1.0 with spacer weights 0.6 and 0.4 splits the width left over after the
        // title, close control and 25-pixel right margin. The title therefore sits 60% of that
        // free width from the left edge.
        titleLL.setWeightSum(1.0f);

        // Empty view to left of Title TextView
        View leftSpace = new View(context);
        LinearLayout.LayoutParams leftSpace_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f);
        leftSpace.setLayoutParams(leftSpace_param);

        // Title of Screen
        TextView titleTV = new TextView(context);
        titleTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // "Refer and Earn" is the fallback value passed to fetchString for the ir_actionbarTitle
        // key.
        titleTV.setText(uiUtils.fetchString("ir_actionbarTitle", "Refer and Earn"));

        RelativeLayout.LayoutParams titleTV_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTV_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // These RelativeLayout params replace the params set four lines above.
        titleTV.setLayoutParams(titleTV_param);
        // setTextSize(float) takes scaled pixels, so the value, 15 by fallback, is in sp.
        titleTV.setTextSize(uiUtils.fetchPositiveInt("ir_actionbarTitleFontSize", 15));

        String check_actionbarTitleColor = "";
        Boolean check_actionbarTitleColor_rgba = false;
        boolean check_actionbarTitleColor_invalid = true;

        resourceId = uiUtils.checkForStringResource("ir_actionbarTitleColor");

        if (resourceId != 0) {
            check_actionbarTitleColor = context.getResources().getString(resourceId);
            boolean check_actionbarTitleColor_value = false;
            if (check_actionbarTitleColor.isEmpty() || check_actionbarTitleColor.equals(null)) {
                check_actionbarTitleColor_value = false;
            } else {
                check_actionbarTitleColor_value = true;
            }

            // Same accepted formats as the background: an "rgba(" prefix or a seven-character
            // "#RRGGBB". Anything else, including an empty string, logs the warning and uses
            // ir_actionbarDefaultTitleColor.
            if (check_actionbarTitleColor_value == true) {
                if (check_actionbarTitleColor.startsWith("rgba(")) {
                    check_actionbarTitleColor_rgba = false;
                    check_actionbarTitleColor_invalid = false;
                    int[] rgbaArray = uiUtils.rgba_calculate(check_actionbarTitleColor);
                    titleTV.setTextColor(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]));
                } else{
                    if (check_actionbarTitleColor.startsWith("#") && check_actionbarTitleColor.length() == 7) {
                        check_actionbarTitleColor_rgba = false;
                        check_actionbarTitleColor_invalid = false;
                        titleTV.setTextColor(Color.parseColor(check_actionbarTitleColor));
                    } else {
                        check_actionbarTitleColor_invalid = true;
                    }
                }
            } else{
                check_actionbarTitleColor_invalid = true;
            }
            if (check_actionbarTitleColor_invalid == true) {
                ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                titleTV.setTextColor(uiUtils.fetchColor("ir_actionbarDefaultTitleColor", "#4cae4c"));
            }
        }else{
            // With no title color resource at all, the hard-coded color is used directly and no
            // warning is logged.
            titleTV.setTextColor(Color.parseColor("#4cae4c"));
        }

        // Style comes from ir_actionbarTitleStyle, bold by fallback; the text close button reuses
        // the same key.
        titleTV.setTypeface(customFont, uiUtils.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD));

        // Empty view to right of Title TextView
        View rightSpace = new View(context);
        LinearLayout.LayoutParams right_space_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);
        rightSpace.setLayoutParams(right_space_param);

        // check_btn turns false only when tinting a drawable close image throws, which forces the
        // text button to be built as well.
        boolean check_btn = true;
        boolean check_resourceFile = false;
        // No ir_actionbarButtonTitle resource means no close control at all. Its value serves both
        // as the image reference and as the button text.
        resourceId = uiUtils.checkForStringResource("ir_actionbarButtonTitle");
        // close view on right of titleBar
        if (resourceId != 0) {
            String actionbarButtonTitle = context.getResources().getString(resourceId);

            // check if img is present then return true else false
            Boolean check_actionbarButtonTitle = false;
            int closeBtn_drawableResId = 0;
            if (actionbarButtonTitle.isEmpty() || actionbarButtonTitle.equals(null)) {
                check_actionbarButtonTitle = false;
            } else {
                // returns the drawable resource id if png/jpg/gif is available otherwise returns 0
                closeBtn_drawableResId = uiUtils.checkForDrawableResource(actionbarButtonTitle);
                // A drawable resource is checked before the extension here, the reverse of the
                // background order.
                if (closeBtn_drawableResId != 0) {
                    check_actionbarButtonTitle = true;
                    check_resourceFile = true;
                }else{
                    // Image paths leave check_resourceFile false, so the image is downloaded
                    // instead of loaded from resources.
                    if (actionbarButtonTitle.endsWith(".jpg") || actionbarButtonTitle.endsWith(".png") || actionbarButtonTitle.endsWith(".gif") || actionbarButtonTitle.endsWith(".jpeg")) {
                        check_actionbarButtonTitle = true;
                    }
                }
                // Skipped for an empty title, which leaves btnTintColor unchanged until the
                // text-button branch reads the resource again.
                btnTintColor = uiUtils.fetchString("ir_actionbarCloseBtnTintColor");
            }
            // If an image (drawable resource or url) is given, show it in an ImageButton
            if (check_actionbarButtonTitle == true) {
                closeImageButton = new ImageButton(context);
                closeImageButton.setAdjustViewBounds(true);
                RelativeLayout ibParentLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams ibParentLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Width and height default to 50 pixels through fetchPositiveInt and are also set
                // as the button's minimum size.
                ibParentLayoutParam.width = uiUtils.fetchPositiveInt("ir_actionbarCloseBtnWidth", 50);
                ibParentLayoutParam.height = uiUtils.fetchPositiveInt("ir_actionbarCloseBtnHeight", 50);
                ibParentLayout.setLayoutParams(ibParentLayoutParam);
                closeImageButton.setMinimumWidth(ibParentLayoutParam.width);
                closeImageButton.setMinimumHeight(ibParentLayoutParam.height);
                // The centering rule is added to params that end up on closeImageButton itself at
                // the end of this block.
                ibParentLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                // show img from url
                if (check_resourceFile == false) {
                    BitmapAsyncResponse delegate = new BitmapAsyncResponse() {
                        @Override
                        public void processFinish(Bitmap bitmap) {
                            closeImageButton.setImageBitmap(bitmap);
                        }
                    };

                    BitmapImageTask bitmapImageTask = new BitmapImageTask(delegate);
                    bitmapImageTask.execute(actionbarButtonTitle);
                    // A "#RRGGBB" value is parsed, and any other "#" value warns and uses white.
                    // An "rgba(" value is parsed, and any other non-empty text uses white. A null
                    // or empty value leaves the image untinted. SRC_ATOP recolors only where the
                    // image is opaque.
                    if (btnTintColor != null && !btnTintColor.isEmpty()) {
                        if (btnTintColor.startsWith("#")) {
                            if (btnTintColor.length() == 7) {
                                closeImageButton.setColorFilter(Color.parseColor(btnTintColor), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                                closeImageButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }
                        }else if(btnTintColor.startsWith("rgba(")){
                            int[] rgbaArray = uiUtils.rgba_calculate(btnTintColor);
                            closeImageButton.setColorFilter(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]), PorterDuff.Mode.SRC_ATOP);
                        }else{
                            closeImageButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else if (check_resourceFile == true) {
                    // get drawable file and set as button background
                    Drawable d = context.getResources().getDrawable(closeBtn_drawableResId);
                    // The resource image becomes the button background, so the tint below goes on
                    // the Drawable rather than on the ImageButton.
                    closeImageButton.setBackgroundDrawable(d);
                    // Any exception while tinting clears check_btn, so the text button below
                    // replaces this image button as closeView.
                    try{
                        if (btnTintColor != null && !btnTintColor.isEmpty()) {
                            if (btnTintColor.startsWith("#")) {
                                if (btnTintColor.length() == 7) {
                                    d.setColorFilter(Color.parseColor(btnTintColor), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                                    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                            }else if(btnTintColor.startsWith("rgba(")){
                                int[] rgbaArray = uiUtils.rgba_calculate(btnTintColor);
                                d.setColorFilter(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]), PorterDuff.Mode.SRC_ATOP);
                            }else{
                                d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }catch (Exception e){
                        // fall back to the text button
                        check_btn = false;
                    }
                }
                // The listener is read from IxvoRaApiCore at click time, not at build time, so one
                // registered after the bar exists is still notified. The activity finishes either
                // way.
                closeImageButton.setOnClickListener(v -> {
                    OnUIBuild onUIBuildListener = IxvoRaApiCore.onUIBuildListener;
                    if (onUIBuildListener != null) {
                        onUIBuildListener.onCloseButtonClick();
                    }
                    context.finish();
                });
                closeImageButton.setLayoutParams(ibParentLayoutParam);
                closeView = closeImageButton;
            }
            // Runs when the title names no image, or when tinting a drawable image failed.
            if (check_actionbarButtonTitle == false || check_btn == false) {
                // If normal close button is to be added
                Button closeBtn = new Button(context);
                closeBtn.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout closeBtn_parentlayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams closeBtn_parentlayout_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                closeBtn_parentlayout.setLayoutParams(closeBtn_parentlayout_param);

                // The width comes from fetchInt and the height from fetchPositiveInt, with defaults of
                // 150 pixels, which differ from the 50 used for the image button.
                closeBtn_parentlayout_param.width = uiUtils.fetchInt("ir_actionbarCloseBtnWidth", 150);
                closeBtn_parentlayout_param.height = uiUtils.fetchPositiveInt("ir_actionbarCloseBtnHeight", 150);
                closeBtn.setMinimumWidth(closeBtn_parentlayout_param.width);
                closeBtn.setMinimumHeight(closeBtn_parentlayout_param.height);

                closeBtn_parentlayout_param.addRule(RelativeLayout.CENTER_IN_PARENT);

                closeBtn.setAllCaps(false);
                closeBtn.setTextSize(uiUtils.fetchPositiveInt("ir_actionbarCloseBtnFontSize", 15));

                // The tint is read directly from the resource here, overriding any value fetched
                // earlier.
                int resourceId_close_c = uiUtils.checkForStringResource("ir_actionbarCloseBtnTintColor");

                if (resourceId_close_c != 0) {
                    btnTintColor = context.getString(resourceId_close_c);
                }
                // Same tint rules as the image button, applied to the text color; null or empty
                // keeps the Button's own text color.
                if (btnTintColor != null && !btnTintColor.isEmpty()) {
                    if (btnTintColor.startsWith("#")) {
                        if (btnTintColor.length() == 7) {
                            closeBtn.setTextColor(Color.parseColor(btnTintColor));
                        } else {
                            ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                            closeBtn.setTextColor(Color.WHITE);
                        }
                    }else if(btnTintColor.startsWith("rgba(")){
                        int[] rgbaArray = uiUtils.rgba_calculate(btnTintColor);
                        closeBtn.setTextColor(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]));
                    }else{
                        closeBtn.setTextColor(Color.WHITE);
                    }
                }
                // Use "Done" if the text is empty or longer than 15 chars
                if (actionbarButtonTitle.length() <= 15 && actionbarButtonTitle.length() > 0) {
                    closeBtn.setText(actionbarButtonTitle);
                } else {
                    closeBtn.setText("Done");
                    ir_log(IRLogger.LogLevel.WARN, TAG, "Text Length Warning :: Done button text cannot be more than 15 characters.", 1);
                }
                closeBtn.setTypeface(customFont, uiUtils.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD));
                closeBtn.setOnClickListener(v -> {
                    OnUIBuild onUIBuildListener = IxvoRaApiCore.onUIBuildListener;
                    if (onUIBuildListener != null) {
                        onUIBuildListener.onCloseButtonClick();
                    }
                    context.finish();
                });
                closeBtn.setLayoutParams(closeBtn_parentlayout_param);
                closeView = closeBtn;
            }
        }

        // Empty view to right of closeBtn <Button>
        View rightSideView = new View(context);
        // A fixed 25-pixel gap after the close control, outside the weighted spacers.
        LinearLayout.LayoutParams rightSideView_param = new LinearLayout.LayoutParams(25, ViewGroup.LayoutParams.MATCH_PARENT);
        rightSideView.setLayoutParams(rightSideView_param);

        // Add views to titleLL layout
        titleLL.addView(leftSpace);
        titleLL.addView(titleTV);
        titleLL.addView(rightSpace);
        // The order of addView calls fixes the left-to-right order: spacer, title, spacer, close
        // control when present, margin.
        if (closeView != null) titleLL.addView(closeView);
        titleLL.addView(rightSideView);

        return titleLL;
    }
}

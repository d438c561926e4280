package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.utils.IRUtils;
import com.ixvora.ixvora.utils.UIUtils;

/**
 * Shows the stored thank-you message once per referrer and campaign. The prefs are polled off the
 * main thread, and the dialog is posted back to the main looper.
 */
public class WelcomeMessageAsync {

    IRPreferenceManager prefsMgr;
    Context context;
    private String message = "";

    boolean isWelcomeMsgAlreadyShown = false; //For the current referrer

    public WelcomeMessageAsync(Context context){
        this.context = context;
        prefsMgr = new IRPreferenceManager(context);
    }

    public void startAsync(){
        Thread thread = new Thread(new Runnable() {
            public void run(){

                //keep checking for some times (maximum 3 times) if the welcome msg is params is not found
                for(int i=0;i<3;i++) {
                    message = prefsMgr.readP().getString("thankYouMessage", null);
                    if (message != null && !message.isEmpty()) {
                        break;
                    } else {
                        try {
                            Thread.sleep(1000); //waiting for 1 sec before checking again if the message is available
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                /**
                 * Fetching the current referrer & then cutting it to get the 1st three parameters
                 * It will be used to verify between the referrer of thankyou message
                 */
                String currentReferrer = null;
                String splitReferrer = null;
                currentReferrer = prefsMgr.readP().getString("referrer", null);
                if(currentReferrer!=null){
                    // The first three dash-separated parts are joined back together. For example,
                    // "a-b-c-d" becomes "a-b-c"; a referrer with fewer parts is kept whole.
                    String[] splittedRef = currentReferrer.split("-");
                    for(int i=0;i<3 && i<splittedRef.length;i++){
                        if (splitReferrer == null || splitReferrer.isEmpty()) {
                            splitReferrer = splittedRef[i];
                        } else {
                            splitReferrer = splitReferrer.concat("-"+splittedRef[i]);
                        }
                    }
                }

                //fetching campaignId to check welcome msg was already shown or not
                String campaignId = new IRUtils(context).splitString(currentReferrer, 2,"-");

                //Fetching the current referrer of welcome msg
                String prefsReferrer = prefsMgr.readP().getString("irThankYouMsgReferrer", null);

                // The "already shown" flag counts only when the stored message referrer matches
                // the current one. A new referrer shows the message again.
                if(prefsReferrer!=null && !prefsReferrer.isEmpty() && prefsReferrer.equals(splitReferrer)) {
                    isWelcomeMsgAlreadyShown = prefsMgr.readP().getBoolean("irIsWelcomeMsgShownAndClosed-" + campaignId, false);
                }

                if (!isWelcomeMsgAlreadyShown) {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            if(message!=null && !message.isEmpty()) {
                                if(!((Activity) context).isFinishing()) {
                                    //Remove the message from the prefs to ensure that it will be shown only once to the user
                                    prefsMgr.removeP("thankYouMessage");
                                    ViewGroup viewGroup = new RelativeLayout(context);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                                    WebView web = new WebView(context);
                                    web.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);

                                    viewGroup.addView(web, params);

                                    UIUtils uiUtils = new UIUtils(context);
                                    uiUtils.changeToCustomLocale();
                                    String closeText = uiUtils.fetchString("ir_alert_close_text","Close");

                                    new AlertDialog.Builder(context)
                                            .setView(viewGroup)
                                            .setPositiveButton(closeText,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Set only when Close is tapped. Dismissing the
                                                            // dialog another way leaves the flag unset.
                                                            prefsMgr.writeP("irIsWelcomeMsgShownAndClosed-"+campaignId, true);
                                                        }
                                                    })
                                            .create()
                                            .show();
                                }
                            }
                        }
                    });
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO,"IR-WMA","Welcome message already shown once to the user with the current referrer..",0);
                }
            }
        });
        thread.start();
    }
}

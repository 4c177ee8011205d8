/*
 * Shows a dialog asking the user to rate the app and opens store listings for given package names.
 * A boolean "isRated" is kept in a private SharedPreferences file named after the package, and the
 * dialog's rate button is the only code here that sets it. isAppRated combines that flag with a
 * network check. Each store request tries the market scheme first and falls back to the web
 * listing.
 */
package com.renlara.photoeditor.pip;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.renlara.photoeditor.R;

public class AdScreen {

    Dialog dialog;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Context context;
    /**
     * "Rate it" saves the flag before dismissing and opening this app's own listing, while "not
     * now" only dismisses, so the flag stays false and isAppRated keeps returning false while
     * online.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.rate_it:
                    editor.putBoolean("isRated",true).apply();
                    dialog.dismiss();
                    selectAppPackage(context.getPackageName());
                    break;
                case R.id.not_now:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Builds the dialog once and reuses it on each rateDialogHandler call; the transparent window
     * background lets only the drawn content of rate_dialog show.
     */
    public AdScreen(Context context) {

        this.context = context;


        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.rate_dialog);
        dialog.findViewById(R.id.rate_it).setOnClickListener(clickListener);
        dialog.findViewById(R.id.not_now).setOnClickListener(clickListener);



        // The editor is created once here and shared by the click listener for its writes.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }




    /**
     * Only checks that an active network exists, not that it can reach any server.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Maps index 0 to 5 to a fixed package name; any other index opens nothing.
     */
    public void openPlayStore(int index) {
        switch (index) {
            case 0:
                selectAppPackage("com.renlara.photoeditor");
                break;

            case 1:

                selectAppPackage("com.renlara.selfieplus");
                break;

            case 2:

                selectAppPackage("com.renlara.resizer");
                break;
            case 3:

                selectAppPackage("com.renlara.photoloop");
                break;

            case 4:

                selectAppPackage("com.renlara.picedtior");
                break;
            case 5:


                selectAppPackage("com.renlara.paintlab");
                break;

        }

    }

    /**
     * The market URI opens an installed store app; if no activity handles it, the same id is
     * opened as a web URL in whatever handles http links.
     */
    public void selectAppPackage(String packageName) {

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // The flags open the listing in a separate task that is kept out of history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));

        }

    }


    public void rateDialogHandler() {

        dialog.show();
    }

    /**
     * With no active network this returns true whatever the stored flag says; online it returns
     * the flag, false until "Rate it" has been tapped.
     */
    public boolean isAppRated() {


        boolean isRated = sharedPreferences.getBoolean("isRated", false);
        if (!isNetworkConnected()) {
            return true;

        }
        return isRated;
    }


}

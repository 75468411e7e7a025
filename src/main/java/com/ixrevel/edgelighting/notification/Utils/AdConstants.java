/*
 * Holds ad-related state shared across the app, plus the consent dialog used for ad
 * personalization. The ad unit and publisher strings come from native methods in native-lib, which
 * is loaded in a static block when the class initializes. showPersonalizeDialog asks the user to
 * choose personalized or non-personalized ads and reports the choice through
 * AdsTwoButtonDialogListener. setnpa copies the Consent SDK's stored status into npaflag, and
 * privacyuriparse opens the privacy page from the dialog's link.
 */
package com.ixrevel.edgelighting.notification.Utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixrevel.edgelighting.notification.EdgeDisclosure;
import com.ixrevel.edgelighting.notification.R;

public class AdConstants {

    static {
        // Static initialization runs in textual order, and this block sits above the field
        // initializers. That order loads the library before strADFULL and the other native calls
        // run; with the block moved below them, those calls would throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public static String AD_Banner ="";

    public static String AD_Full = strADFULL();
    public static String AD_Native = strADNative();

    /**
     * A one-element array built from the native publisher string.
     */
    public static String[] publisherIds = new String[] {strPUBLISHERID()};

    /**
     * Set by setnpa: true for non-personalized consent, false for personalized.
     */
    public static boolean npaflag =false;
    public static int adCount=0;
    public static int adLimit=1;

    /**
     * The dialog cannot be cancelled from outside, so it closes only through OK or Cancel. Cancel
     * dismisses the dialog before calling onCancel, while OK calls onOk before dismissing.
     */
    public static void showPersonalizeDialog(final boolean isConsentSaved, final Context context,
                                             String title, String desc1, String desc2, String desc3,
                                             final AdsTwoButtonDialogListener twoButtonDialogListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog_addmob);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvtitle = dialog.findViewById(R.id.txtTitle);
        TextView tvdesc1 = dialog.findViewById(R.id.txtDesc1);
        TextView tvdesc2 = dialog.findViewById(R.id.txtDesc2);
        TextView tvdesc3 = dialog.findViewById(R.id.txtDesc3);

        final RadioButton radioPersonalized = dialog.findViewById(R.id.radioPersonalized);
        RadioButton radioNonPersonalized = dialog.findViewById(R.id.radioNonPersonalized);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnOk = dialog.findViewById(R.id.btnOk);


        tvtitle.setText(title);
        tvdesc1.setText(desc1);
        tvdesc2.setText(desc2);
        tvdesc3.setText(desc3);



        TextView txtprivacy = dialog.findViewById(R.id.txtprivacy);

        // The link text embeds the app name read from resources.
        String s = "Learn how" + " " + context.getResources().getString(R.string.app_name) + " " + "and our partners collect and use data.";
        txtprivacy.setText(s);

        txtprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyuriparse(EdgeDisclosure.strPrivacyUri, context);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                twoButtonDialogListener.onCancel();
            }
        });
        // When no consent is saved yet, the radios are preset from the current Consent SDK status.
        // With any status other than the two matched here, neither radio is preset.
        if (!isConsentSaved) {
            radioNonPersonalized.setChecked(ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED);
            radioPersonalized.setChecked(ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than the personalized radio being checked reports false,
                // including no radio checked.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioPersonalized) {
                    twoButtonDialogListener.onOk(true);
                } else {
                    twoButtonDialogListener.onOk(false);
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Opens the URL as a separate document without history. If no activity handles it, the method
     * retries once with the disclosure privacy URI and no flags, and only logs if that also fails.
     */
    public static void privacyuriparse(String url, Context context) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EdgeDisclosure.strPrivacyUri)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Statuses other than PERSONALIZED and NON_PERSONALIZED leave npaflag unchanged, so it keeps
     * its previous value (false at class load).
     */
    public static void setnpa(Context context) {

        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED){
            npaflag = false;
        }
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED){
            npaflag =true;
        }

        Log.d("consentStatus setting", ""+ConsentInformation.getInstance(context).getConsentStatus());
    }



    private static native String strADBANNER();

    private static native String strADFULL();

    private static native String strADNative();

    private static native String strPUBLISHERID();

}

/*
 * Collects a mobile number and a country dial code in a dialog, checks the number's length and
 * posts both to the forgot-password service. showDialogNewProcess builds and wires the views.
 * Tapping the code opens CommonCountryDialog, whose result lands in getCountryCode; typing toggles
 * the submit button; submitting stores isd_code and value and calls executeQuery. The reply comes
 * back through getWebResponse, which saves the returned user id to preferences and passes number,
 * code and id to the MobileEmailCallBack. The dialog views and the AlertDialog are static, so
 * every instance shares them and a newer dialog overwrites an older one's references.
 */
package com.telranix.android.sealink.utils.commonMobEmailAuth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONObject;

import static com.telranix.android.sealink.utils.CommonUtilities.TYPE_FACE;
import static com.telranix.android.sealink.utils.CommonUtilities.VIEW_TYPE;
import static com.telranix.android.sealink.utils.CommonUtilities._Log;
import static com.telranix.android.sealink.utils.CommonUtilities.hideKeyboard;
import static com.telranix.android.sealink.utils.CommonUtilities.hideLoading;
import static com.telranix.android.sealink.utils.CommonUtilities.logs;
import static com.telranix.android.sealink.utils.CommonUtilities.setTypeface;
import static com.telranix.android.sealink.utils.CommonUtilities.showLoading;
import static com.telranix.android.sealink.utils.CommonUtilities.showSnack;
import static com.telranix.android.sealink.utils.CommonUtilities.showSnackIcon;

public class CommonMobileEmailDialog implements View.OnClickListener, CommonCountryDialog.CountryCodeCallBack, OnWebServiceResult {

    /**
     * Static, so these references outlive the dialog and are shared with any other instance.
     */
    public static RelativeLayout dialog_parent;
    public static RelativeLayout relative_countryCode;
    public static RelativeLayout relative_mobile;
    public static RelativeLayout relative_email;
    public static LinearLayout linear_show_hide_mobile;
    public static LinearLayout linear_show_hide_email;

    ImageView mobile_icon, email_icon;
    EditText entertext_dilog, eText;
    TextView text_autoVerify, mobile_text, email_text, countryCode;

    /*Dialog new process forgot password*/
    public static AlertDialog dialog;
    private View dialogView;
    private Button posButton;

    /**
     * A separate Dialog used only as the loading indicator while the request runs.
     */
    private final Dialog customProcessing;
    private final MobileEmailCallBack callbackListener;
    private final Context context;

    public CommonMobileEmailDialog(MobileEmailCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
        customProcessing = new Dialog(context);
    }

    public void showDialogNewProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialogforgotpassword_new_process, null);
        text_autoVerify = dialogView.findViewById(R.id.text_autoVerify);
        dialog_parent = dialogView.findViewById(R.id.dialog_parent);
        posButton = dialogView.findViewById(R.id.dialog_pos_btn);
        posButton.setText("Submit");
        // The button starts disabled, and only the text watcher below can enable it.
        posBtnEnableDisable(0);

        relative_countryCode = dialogView.findViewById(R.id.relative_countryCode);
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        relative_countryCode.setOnClickListener(this);

        entertext_dilog = dialogView.findViewById(R.id.entertext);
        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With +91, exactly 10 characters enable submit; with any other code, 5 to 15 do.
                // For example, with +44 four characters keep it disabled and five enable it.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10)
                    posBtnEnableDisable(1);
                else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")
                        && (s.length() > 4 && s.length() <= 15))
                    posBtnEnableDisable(1);
                else posBtnEnableDisable(0);

                // The length cap is reapplied on every change so it follows the code currently
                // shown: 10 for +91, 15 otherwise.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    int maxLength = 10;
                    entertext_dilog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    int maxLength = 15;
                    entertext_dilog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                _Log(logs.e, "afterTextChanged ", "s " + s.length());
            }
        });

        builder.setView(dialogView);
        dialog = builder.create();
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkHideKeyboard();
                // The code is read from the label at submit time and kept in the field, so
                // getWebResponse can pass the same code back.
                isd_code = countryCode.getText().toString().trim();
                // Repeats the watcher's length rules as a guard at submit. For example, +91 with 9
                // characters after trimming shows the invalid-number message and sends no request.
                if (entertext_dilog.getText().toString().trim().length() > 0) {
                    if (isd_code.equalsIgnoreCase("+91")) {
                        _Log(logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        if (entertext_dilog.getText().toString().trim().length() > 10 || entertext_dilog.getText().toString().trim().length() < 10) {
                            checkHideKeyboard();
                            showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            return;
                        }
                    } else {
                        _Log(logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        if (entertext_dilog.getText().toString().trim().length() < 5 || entertext_dilog.getText().toString().trim().length() > 15) {
                            checkHideKeyboard();
                            showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            return;
                        }
                    }
                    // Stored in the field for the same reason as isd_code: the response handler
                    // returns it to the caller.
                    value = entertext_dilog.getText().toString().trim();
                    executeQuery(value, isd_code);
                } else {
                    showSnack(dialogView, "Please enter mobile number");
                }
            }
        });

        setTypeface(context, text_autoVerify, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        setTypeface(context, countryCode, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        setTypeface(context, entertext_dilog, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        setTypeface(context, posButton, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, Typeface.NORMAL);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Passing null is allowed here because the reveal branch never uses the dialog
                // argument.
                revealShow(dialogView, true, null);
            }
        });
        dialog.show();
    }

    /**
     * 0 disables the button with a grey background; any other value enables it with the drawable
     * background.
     */
    private void posBtnEnableDisable(int flag) {
        if (flag == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    private void checkHideKeyboard() {
        // Requires the constructor's context to be an Activity; any other Context fails this cast.
        hideKeyboard((Activity) context);
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a new CommonCountryDialog, which reads the country list from assets
        // again.
        if (view.getId() == R.id.relative_countryCode)
            new CommonCountryDialog(this, context).openDialog();
    }

    @Override
    public void getCountryCode(String code) {
        _Log(logs.e, "MobileEmailCallBack ", "getCountryCode= " + code);
        // The label is updated before the field is cleared. The text watcher fired by setText("")
        // then already sees the new code and sets the matching length cap.
        countryCode.setText(code);
        entertext_dilog.setText("");
        // A number valid for the old code may break the new code's rules, hence the cleared field
        // and disabled button.
        posBtnEnableDisable(0);
    }

    /**
     * Implementers must also provide View.OnClickListener's onClick.
     */
    public interface MobileEmailCallBack extends View.OnClickListener {
        void getMobileEmailValue(String value, String isdCode, String userId);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean flag) {
        // The loader is hidden first, whatever the outcome.
        hideLoading(customProcessing);
        try {
            // An empty body or the literal "problem" is treated as a network failure.
            if (result.isEmpty() || result.equalsIgnoreCase("problem"))
                showSnackIcon(dialog_parent, Constants.NO_NETWORK);
            else {
                // Only the forgot-password reply is handled; other service types pass through
                // without effect.
                switch (Objects.requireNonNull(service_type)) {
                    case FORGOT_PASSWORD:
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                hideLoading(customProcessing);
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int succ = jsonObject.getInt("success");
                            // Only a success value of 1 continues; any other value shows the
                            // server's message instead.
                            if (succ == 1) {
                                // TRACK_OTP_VALUE is set to 0 when a dial code was sent and to 1
                                // when isd_code is empty.
                                if (!isd_code.equalsIgnoreCase("")) {
                                    SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 0);
                                } else SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 1);

                                SharedPrefManager.setPrefVal(context, "user_id", jsonObject.getString("user_id"));

                                // id stays empty if the reply has no user_id. Otherwise it holds
                                // the integer in decimal form, so 42 becomes "42".
                                String id = "";
                                if (jsonObject.has("user_id")) {
                                    int user_id = jsonObject.getInt("user_id");
                                    id += user_id;
                                }
                                // Called before the dialog closes, so the caller gets the values
                                // while the server's message is still showing.
                                callbackListener.getMobileEmailValue(value, isd_code, id);

                                // The message stays until the user taps Ok, which dismisses the
                                // dialog.
                                Snackbar snackbar = Snackbar.make(dialog_parent, jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                snackbar.show();

                            } else showSnackIcon(dialog_parent, jsonObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            _Log(logs.e, "CommonMobileEmailDialog ", "Exception= " + e);
                        }
                        checkHideKeyboard();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /*Circular Animation*/
    public void revealShow(View viewRoot, boolean reveal, final AlertDialog dialog) {
        // The view must already be laid out, since its width and height set the circle. It is
        // called from onShow for that reason.
        final View view = viewRoot.findViewById(R.id.reveal);
        int w = view.getWidth();
        int h = view.getHeight();

        // Half the diagonal, so a circle centred in the view reaches its corners. With integer
        // division first, a width of 400 and height of 300 give sqrt(40000 + 22500) = 250.
        float max_radius = (float) Math.sqrt((w * w) / 4 + (h * h) / 4);
        if (reveal) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, max_radius);
            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {
            // The hide path shrinks the circle from full size to zero and dismisses the given
            // dialog when it ends, so it needs a non-null dialog.
            Animator anim_2 = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2
                    , max_radius, 0);
            anim_2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim_2.start();
        }
    }

    /**
     * Both are set on submit and read in getWebResponse, so they always belong to the latest
     * request.
     */
    String isd_code = "";
    String value = "";

    public void executeQuery(String value, String code) {
        checkHideKeyboard();
        // Without a connection only a message is shown and no loader appears, so nothing waits for
        // getWebResponse.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Sends the stored user_id preference along with the entered number and the dial code.
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("username", value);
            formBuilder.add("isd_code", code);
            // The reply arrives through getWebResponse, tagged FORGOT_PASSWORD.
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/common_services/module_forgot_password.php/forgot_password", formBuilder,
                    CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, CommonMobileEmailDialog.this);
            callAddr.execute();
            // The loader is shown after the request starts; getWebResponse hides it.
            showLoading(customProcessing, context, null, false);
        } else {
            showSnackIcon(dialog_parent, Constants.NO_NETWORK);
        }
    }
}

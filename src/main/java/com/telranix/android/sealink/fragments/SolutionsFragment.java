/*
 * Fetches the solution document link for the current test and shows it either in a WebView or as a
 * server message. onAttach stores the context, and onCreateView inflates and configures the views
 * and reads the test values saved in shared preferences. Each onStart then calls getSolution,
 * which sends a form-encoded request through CallAddr; CallAddr reports back to getWebResponse
 * with type GET_SOLUTION. A success value of 1 passes the returned link to startWebView, and a
 * success value of 0 shows the message text instead. The customProcessing dialog is shared by all
 * of these steps: it is shown before the request and hidden on the message path, on a failure, or
 * once the page finishes loading.
 */
package com.telranix.android.sealink.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SolutionsFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    TextView sol_txt, test_name, text_header;
    Button soln_guide_btn, btn_action;
    CallAddr service;
    /**
     * One loading dialog is reused by every step, so whichever step ends the load must hide it.
     */
    private Dialog customProcessing;
    String que_link, testname;
    int test_id, que_count;
    ProgressBar progressbar;
    WebView web;
    RelativeLayout top_layer, no_internet_root;
    View rootView;
    ImageView home;
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept in a field because onStart, setProgressBar and the click handlers
        // inside the WebView client all use it instead of calling getContext.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.solution_tab, container, false);
        customProcessing = new Dialog(getContext());
        progressbar = rootView.findViewById(R.id.progressbar);
        // Passing false hides the dialog that was just created, so nothing appears until
        // getSolution shows it.
        setProgressBar(false);
        web = rootView.findViewById(R.id.web);
        // JavaScript is enabled for the loaded page, and pinch zoom works while the on-screen zoom
        // buttons stay hidden.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setLoadWithOverviewMode(true);
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        // test_id is sent in the request; the saved int values are read with the same helper as
        // the lot id in getSolution.
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");
        top_layer = rootView.findViewById(R.id.soln_top_layer);
        soln_guide_btn = (Button) rootView.findViewById(R.id.soln_guide_btn);
        soln_guide_btn.setOnClickListener(this);
        // The guide layer and the message text both start hidden, and the text only appears when
        // the server answers with success 0.
        top_layer.setVisibility(View.GONE);

        sol_txt = (TextView) rootView.findViewById(R.id.sol_txt);
        sol_txt.setVisibility(View.GONE);
        CommonUtilities.setTypeface(getActivity(), sol_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.changeStatusbar(getActivity());
        no_internet_root = rootView.findViewById(R.id.no_internet_root_view);
        btn_action = rootView.findViewById(R.id.btn_action);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the fragment fetches the solution again.
        getSolution(context);
    }

    public void getSolution(Context ctx) {
        FormBody.Builder request = new FormBody.Builder();
        request.add("action", "solution_pdf");
        request.add("user_id", SharedPrefManager.getPrefVal(ctx, "user_id"));
        request.add("test_id", test_id + "");
        request.add("order_id", SharedPrefManager.getPrefVal(ctx, "order_id"));
        // Int preferences are turned into strings by concatenating with an empty string, because
        // form fields are strings; for example a lot id of 12 is sent as "12".
        request.add("lot_id", SharedPrefManager.getIntPrefVal(ctx, "tab_lot_id") + "");
        // When offline, only a toast is shown and this path sets up no retry button.
        if (NetworkStatus.getInstance(ctx).isConnectedToInternet()) {
            CallAddr service = new CallAddr(ctx, CommonUtilities.getDomainOneUrl(ctx) + "/app/common_services/module_student_records.php/solution_pdf", request, CommonUtilities.SERVICE_TYPE.GET_SOLUTION, this);
            // The dialog stays up after the request returns when the answer is success 1;
            // onPageFinished hides it once the page has loaded.
            CommonUtilities.showLoading(customProcessing,ctx, service, "Loading...", false, false);
            service.execute();
        } else {
            CommonUtilities.showToast(ctx, "Check your internet connection");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(final String urll) {
        // A new client is set on each call and replaces any earlier one.
        web.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded in the same view and true is returned, so any link tapped on
                // the page opens inside this WebView.
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView webView, int errorCode, String description, final String failingUrl) {
                // The error page is replaced with a blank page and the retry layer is shown; its
                // button reloads failingUrl only if the device is online, and otherwise the tap
                // does nothing.
                web.loadUrl("about:blank");
                CommonUtilities._Log(CommonUtilities.logs.e, "ok", "dev");
                no_internet_root.setVisibility(View.VISIBLE);
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            web.loadUrl(failingUrl);
                            CommonUtilities.showLoading(customProcessing, context,"Loading...", false);
                            no_internet_root.setVisibility(View.GONE);
                        }
                    }
                });
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // Any exception thrown while hiding the dialog is ignored, so finishing a page
                    // never fails because of it.
                    CommonUtilities.hideLoading(customProcessing);
                } catch (Exception exception) {
                    // Do Nothing
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });
        web.loadUrl(urll);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isfinal) {
        switch (type) {
            case GET_SOLUTION:
                try {
                    JSONObject main_obj = new JSONObject(result);
                    // The value of "success" decides the view: 0 shows the HTML message and hides
                    // the WebView, 1 loads data.solution_pdf, and any other value leaves the
                    // screen unchanged.
                    if (main_obj.getInt("success") == 0) {
                        sol_txt.setText(Html.fromHtml(main_obj.getString("message")));
                        sol_txt.setVisibility(View.VISIBLE);
                        web.setVisibility(View.GONE);
                        CommonUtilities.hideLoading(customProcessing);
                    } else if (main_obj.getInt("success") == 1) {
                        JSONObject data_obj = main_obj.getJSONObject("data");
                        sol_txt.setVisibility(View.GONE);
                        web.setVisibility(View.VISIBLE);
                        web.getSettings().setDisplayZoomControls(false);
                        // The loading dialog stays up until onPageFinished hides it.
                        startWebView(data_obj.getString("solution_pdf"));
                    }
                } catch (Exception few) {
                    CommonUtilities.hideLoading(customProcessing);
                    no_internet_root.setVisibility(View.VISIBLE);
                    btn_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSolution(context);
                            no_internet_root.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * true shows the shared dialog without a service attached, and false hides it.
     */
    public void setProgressBar(boolean status) {
        if (status) {
            CommonUtilities.showLoading(customProcessing, context, null, "Loading...", false, false);
        } else {
            CommonUtilities.hideLoading(customProcessing);
        }
    }
}

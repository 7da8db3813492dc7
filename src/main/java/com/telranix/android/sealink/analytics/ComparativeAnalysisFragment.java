/*
 * Shows how the signed-in user's test result compares with a topper's result. getData posts the
 * user id and the test, attempt and category ids from the fragment arguments to a comparison
 * service, passing this fragment as the result listener. getWebResponse then turns the JSON reply
 * into a five-row table, two circular images, two percentile bars and a column chart that loadHtml
 * draws in a WebView. onCreateView must run first, because both methods use the views and the
 * loading dialog it sets up. The scroll container stays hidden until a reply with success 1 or 2
 * arrives, and a subscription panel replaces the output when the user is not subscribed or when
 * success is 2.
 */
package com.telranix.android.sealink.analytics;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.loadimages.Loader;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {
    View rootView;
    Loader loader;
    ProgressBar progress_web;
    ScrollView parent;
    ImageView imageView1, imageView2;
    ProgressBar progressBar2, progressBar3;
    /**
     * Each row layout reuses the ids tv_1, tv_2 and tv_3 for the label, the user's value and the
     * topper's value, so each row's text views are looked up inside that row rather than in
     * rootView.
     */
    TextView first_tv_1, first_tv_2, first_tv_3, second_tv_1, second_tv_2, second_tv_3, third_tv_1,
            third_tv_2, third_tv_3, fourth_tv_1, fourth_tv_2, fourth_tv_3, fifth_tv_1, fifth_tv_2, fifth_tv_3, subscribe_txt_msg;
    View first_row, second_row, third_row, fourth_row, fifth_row;
    ImageView no_network;
    RelativeLayout subscribed;
    Button subscribe_btn;
    /**
     * The dialog is created in onCreateView, shown by getData, and hidden at the start of
     * getWebResponse.
     */
    private Dialog customProcessing;
    WebView web_view;
    LinearLayout output;

    public ComparativeAnalysisFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comparative_analysis, container, false);
        customProcessing = new Dialog(getContext());
        loader = new Loader(getActivity());
        parent = (ScrollView) rootView.findViewById(R.id.parent);
        // The container stays hidden until getWebResponse gets a reply with success 1 or 2.
        parent.setVisibility(View.GONE);
        progress_web = (ProgressBar) rootView.findViewById(R.id.progress_web);
        imageView1 = (ImageView) rootView.findViewById(R.id.img_1);
        imageView2 = (ImageView) rootView.findViewById(R.id.img_2);
        subscribed = (RelativeLayout) rootView.findViewById(R.id.subscribed);
        output = (LinearLayout) rootView.findViewById(R.id.output);
        subscribe_txt_msg = (TextView) rootView.findViewById(R.id.text_msg);
        subscribe_btn = (Button) rootView.findViewById(R.id.subscribe_btn);

        no_network = (ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the no-network image calls getData again, so the image also acts as a retry
        // button.
        no_network.setOnClickListener(view -> getData());
        // The first row is the header: all three cells are bold, and the two value columns use a
        // dark text colour.
        first_row = (View) rootView.findViewById(R.id.first_row);
        first_tv_1 = (TextView) first_row.findViewById(R.id.tv_1);
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2 = (TextView) first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3 = (TextView) first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));
        second_row = (View) rootView.findViewById(R.id.second_row);
        second_tv_1 = (TextView) second_row.findViewById(R.id.tv_1);
        second_tv_2 = (TextView) second_row.findViewById(R.id.tv_2);
        second_tv_3 = (TextView) second_row.findViewById(R.id.tv_3);
        // Only the second row carries progress bars; getWebResponse fills them with the two
        // percentile values.
        progressBar2 = (ProgressBar) second_row.findViewById(R.id.progress_2);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = (ProgressBar) second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);
        // Each bar receives the result of its own getDrawable call rather than sharing one
        // drawable object.
        Drawable customDraw2 = ContextCompat.getDrawable(requireActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(customDraw2);
        Drawable customDraw3 = ContextCompat.getDrawable(requireActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(customDraw3);
        third_row = (View) rootView.findViewById(R.id.third_row);
        third_tv_1 = (TextView) third_row.findViewById(R.id.tv_1);
        third_tv_2 = (TextView) third_row.findViewById(R.id.tv_2);
        third_tv_3 = (TextView) third_row.findViewById(R.id.tv_3);
        fourth_row = (View) rootView.findViewById(R.id.fourth_row);
        fourth_tv_1 = (TextView) fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2 = (TextView) fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3 = (TextView) fourth_row.findViewById(R.id.tv_3);
        fifth_row = (View) rootView.findViewById(R.id.fifth_row);
        fifth_tv_1 = (TextView) fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2 = (TextView) fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3 = (TextView) fifth_row.findViewById(R.id.tv_3);
        web_view = (WebView) rootView.findViewById(R.id.web_view);
        // JavaScript must be enabled because the page built by loadHtml draws its chart with
        // script.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The web spinner is hidden only when the chart page finishes loading.
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getData() {
        // The network check, preferences and request all need the activity, so nothing happens
        // while the fragment is detached.
        if (getActivity() == null) return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            // Without arguments, only user_id is sent. With arguments, a missing key still adds a
            // field, because "" + null yields the text "null".
            if (getArguments() != null) {
                builder.add("test_id", "" + getArguments().getString("test_id"));
                // The argument is read under "ttakenId" but sent as "ttakenid".
                builder.add("ttakenid", "" + getArguments().getString("ttakenId"));
                builder.add("category_id", "" + getArguments().getString("main_cat_id"));
            }
            // The FRIENDS_COMPARISON tag comes back as the type in getWebResponse, which acts only
            // on that type.
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon",
                    builder, CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON, this);
            // All three state views are hidden before the request, so a retry starts from a blank
            // screen, and only the reply decides what reappears.
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            // The loading dialog is shown before execute, and getWebResponse hides it when the
            // reply arrives.
            CommonUtilities.showLoading(customProcessing, getActivity(), addr, "Loading..", false, false);
            addr.execute();
        } else {
            // When offline, the no-network image is the only state view left visible.
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean flag) {
        if (getActivity() == null) return;
        // The dialog is hidden before the isDetached check, so it is dismissed even when the rest
        // of the reply is ignored.
        CommonUtilities.hideLoading(customProcessing);
        if (isDetached()) return;
        // The reply is handled only while the pager's current item is index 4. Otherwise the
        // dialog is gone, but every state view stays hidden.
        if (GeneralAnalysis.analysisPager.getCurrentItem() == 4) {
            // An empty reply shows an error dialog, and its button dismisses the shared dialog and
            // closes the activity.
            if (result.isEmpty()) {
                CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", view -> {
                    CommonUtilities.dialog.dismiss();
                    getActivity().finish();
                }, 1);
            } else if (type == CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON) {
                try {
                    JSONObject res = new JSONObject(result);
                    // Only success values 1 and 2 reveal the content; any other value falls
                    // through to the message dialog below.
                    if (res.getInt("success") == 1 || res.getInt("success") == 2) {
                        parent.setVisibility(View.VISIBLE);
                        // Because of short-circuit evaluation, user_subscribed is read only when
                        // success is 1. A value of 0 shows the locked panel with the server
                        // message and a button.
                        if (res.getInt("success") != 2 && res.getInt("user_subscribed") == 0) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(res.getString("message")));
                            // The button opens a dialog with the unlock_test string resource and
                            // sends no request.
                            subscribe_btn.setOnClickListener(view -> CommonUtilities.showDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test)));
                        } else if (res.getInt("success") == 2) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(res.getString("message")));
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                            subscribe_btn.setVisibility(View.GONE);
                        } else {
                            subscribed.setVisibility(View.GONE);
                            output.setVisibility(View.VISIBLE);
                            JSONObject object = res.getJSONObject("image");
                            // The "you" image URL is loaded with a centre crop and a placeholder
                            // used for both loading and error. setResource wraps the bitmap in a
                            // circular drawable before showing it.
                            Glide.with(getActivity()).load(object.getString("you")).centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView1) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The bitmap is dropped if the activity is finishing, so no
                                    // drawable is built for a closing screen. requireActivity
                                    // throws if the fragment has already been detached.
                                    if (requireActivity().isFinishing()) {
                                        return;
                                    }
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(requireActivity().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imageView1.setImageDrawable(circularBitmapDrawable);
                                }
                            }.getView());
                            // This repeats the same circular loading for the topper's image into
                            // the second view.
                            Glide.with(getActivity()).load(object.getString("topper")).centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView2) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    if (requireActivity().isFinishing()) {
                                        return;
                                    }
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(requireActivity().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imageView2.setImageDrawable(circularBitmapDrawable);
                                }
                            }.getView());
                            first_tv_1.setText("NAME");
                            first_tv_2.setText("YOU");
                            // Only the topper's name comes from the reply; the user's column
                            // header is fixed text.
                            first_tv_3.setText(res.getString("topper_name"));

                            second_tv_1.setText("Percentile");
                            // Percentiles are read as integers and shown with a percent sign, so
                            // {"you":87} displays as 87%.
                            second_tv_2.setText(res.getJSONObject("percentile").getInt("you") + "%");
                            second_tv_3.setText(res.getJSONObject("percentile").getInt("topper") + "%");
                            // The bar updates are posted to the handler's queue, so they run after
                            // this callback returns, reading the same res object again.
                            Handler handler = new Handler();
                            handler.post(() -> {
                                try {
                                    progressBar2.setProgress(res.getJSONObject("percentile").getInt("you"));
                                    progressBar3.setProgress(res.getJSONObject("percentile").getInt("topper"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            third_tv_1.setText("Score");
                            // Score, average time and accuracy are read as strings and shown
                            // exactly as the server formats them.
                            third_tv_2.setText(res.getJSONObject("score").getString("you"));
                            third_tv_3.setText(res.getJSONObject("score").getString("topper"));

                            fourth_tv_1.setText("Avg. Time");
                            fourth_tv_2.setText(res.getJSONObject("avg_time").getString("you"));
                            fourth_tv_3.setText(res.getJSONObject("avg_time").getString("topper"));

                            fifth_tv_1.setText("Accuracy");
                            fifth_tv_2.setText(res.getJSONObject("accuracy").getString("you"));
                            fifth_tv_3.setText(res.getJSONObject("accuracy").getString("topper"));

                            // The two graph strings are inserted as rows of the chart data table.
                            loadHtml(res.getJSONObject("graph").getString("you"), res.getJSONObject("graph").getString("topper"));
                        }
                    } else {
                        // Any other success value shows the server message as a dialog, and its
                        // button closes the activity.
                        CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(res.getString("message")), view -> {
                            CommonUtilities.dialog.dismiss();
                            requireActivity().finish();
                        }, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a chart page around the two rows. The you and topper strings are inserted verbatim
     * between brackets as JavaScript array rows, so each must hold a label followed by three
     * numbers for Attempt, Correct and Score. For example, 'You',40,32,96 becomes
     * ['You',40,32,96].
     */
    public void loadHtml(String you, String topper) {
        String html = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          [" + you + "],\n" +
                "          [" + topper + "]\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // The page is loaded with an empty base URL and no encoding, with a <br/> appended after
        // the closing html tag. onPageFinished then hides progress_web.
        web_view.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }
}

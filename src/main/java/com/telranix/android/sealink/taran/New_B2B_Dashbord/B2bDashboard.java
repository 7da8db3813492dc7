package com.telranix.android.sealink.taran.New_B2B_Dashbord;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.List;

/** The student dashboard that a log-in lands on: the centre and the user from the log-in preferences. */
public class B2bDashboard extends AppCompatActivity {
    public static DBHelper dbhelper;
    private ImageView profilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_dashboard);
        if (dbhelper == null)
            dbhelper = new DBHelper(this);
        dbhelper.open();
        TextView centerName = findViewById(R.id.center_name);
        TextView userName = findViewById(R.id.user_name);
        ImageView centerLogo = findViewById(R.id.center_logo);
        profilePic = findViewById(R.id.profile_pic);
        centerName.setText(SharedPrefManager.getPrefVal(this, "center_name"));
        userName.setText(SharedPrefManager.getPrefVal(this, "name"));
        CommonUtilities.imageGlide(this, centerLogo, SharedPrefManager.getPrefVal(this, "logo"));
        refreshImage(SharedPrefManager.getPrefVal(this, "profile_pic"));
    }

    public void refreshImage(String imageUrl) {
        CommonUtilities.imageGlide(this, profilePic, imageUrl);
    }

    /** Opens the feature a dashboard tile or section names; uses only the context and dialog it is given. */
    public void my_Click(String title, List<Rc_Footer_Model> rc_footer_models, Context ctx, Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}

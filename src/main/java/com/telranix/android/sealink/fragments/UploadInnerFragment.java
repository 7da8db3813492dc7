/*
 * Shows one sheet's number, its stored image and whether it is uploaded, and lets the user
 * photograph the sheet with the camera app. The camera writes the photo into a file shared through
 * a FileProvider. When the camera returns a non-empty file, the fragment shows that file and swaps
 * the done mark for a progress bar. It then hands the file path to its CustomFragmentManager,
 * first to update the list and then to upload the sheet. progressCompleted later swaps the
 * progress bar back to the done mark. The photo file's path is kept in the saved state so a
 * recreated fragment still knows where the camera wrote.
 */
package com.telranix.android.sealink.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.UploadSheetBean;

import java.io.File;

/** One page of UploadSheetFragment's sheet pager: take (or retake) the sheet's photo, which then uploads. */
public class UploadInnerFragment extends Fragment {
    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    static final int REQUEST_CAMERA = 21;

    private CustomFragmentManager customFragmentManager;
    private TextView tv_sheet_number;
    private ImageView sheet_image, done;
    private ProgressBar progressbar;
    private String sheetNumberText;
    /**
     * Set just before the camera starts and read when its result comes back, which can be after
     * the fragment is recreated; onSaveInstanceState and onCreate carry its path across.
     */
    private File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("photo_file_path") != null)
            photoFile = new File(savedInstanceState.getString("photo_file_path"));
        // Keeps a manager already given through setCustomFragmentManager; otherwise uses the
        // parent fragment, but only if it implements the interface.
        if (customFragmentManager == null && getParentFragment() instanceof CustomFragmentManager)
            customFragmentManager = (CustomFragmentManager) getParentFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString("photo_file_path", photoFile.getAbsolutePath());
    }

    public void setCustomFragmentManager(CustomFragmentManager customFragmentManager) {
        this.customFragmentManager = customFragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_inner_fragment, container, false);
        tv_sheet_number = view.findViewById(R.id.tv_sheet_number);
        sheet_image = view.findViewById(R.id.sheet_image);
        done = view.findViewById(R.id.done);
        progressbar = view.findViewById(R.id.progressbar);
        Button take_picture = view.findViewById(R.id.take_picture);
        UploadSheetBean bean = getArguments() == null ? null : (UploadSheetBean) getArguments().getSerializable("data");
        if (bean != null) {
            // The bean's sheet number counts from zero, so "0" shows as "Sheet 1"; a value that is
            // not an integer throws NumberFormatException here.
            sheetNumberText = "Sheet " + (Integer.parseInt(bean.getSheetNumber()) + 1);
            // Loads nothing when image_url is null or the literal "new", leaving the layout's
            // image.
            if (!"new".equals(bean.getImage_url()) && bean.getImage_url() != null)
                Glide.with(this).load(bean.getImage_url()).into(sheet_image);
            // Only an upload_status of "1" shows the done mark; any other value, null included,
            // hides it.
            done.setVisibility("1".equals(bean.getUpload_status()) ? View.VISIBLE : View.GONE);
        }
        // Text given through setTv_sheet_number before the view existed is applied here.
        if (sheetNumberText != null)
            tv_sheet_number.setText(sheetNumberText);
        take_picture.setOnClickListener(v -> {
            photoFile = UploadFragmentNew.newPhotoFile(getActivity());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full image to photoFile through this content URI; the
            // authority must match a FileProvider declared for the app, and the write-grant flag
            // lets the camera app write to it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.telranix.android.sealink.provider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        });
        sheet_image.setOnClickListener(v -> customFragmentManager.showButtons());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero-length file means the camera wrote nothing, so a cancelled or failed capture
        // changes nothing on screen.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && photoFile != null && photoFile.length() > 0) {
            Glide.with(this).load(photoFile).into(sheet_image);
            done.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
            customFragmentManager.updateList(photoFile.getAbsolutePath());
            customFragmentManager.uploadSingleSheet(photoFile.getAbsolutePath());
        }
    }

    public void setTv_sheet_number(String text) {
        sheetNumberText = text;
        // Before onCreateView the text is only stored; onCreateView applies it.
        if (tv_sheet_number != null)
            tv_sheet_number.setText(text);
    }

    /** The sheet's upload finished. */
    public void progressCompleted() {
        // Uses views made in onCreateView, so it expects the view to exist already.
        progressbar.setVisibility(View.GONE);
        done.setVisibility(View.VISIBLE);
    }

    public interface CustomFragmentManager {
        void addFragment();

        void updateList(String imageUrl);

        void uploadSingleSheet(String fileUrl);

        void showButtons();
    }
}

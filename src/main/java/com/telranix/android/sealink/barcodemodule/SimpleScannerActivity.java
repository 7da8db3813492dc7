/*
 * Shows a camera preview and feeds each frame to ML Kit's barcode scanner. The first barcode with
 * a readable value is returned to the caller as the "code" extra with RESULT_OK, and the activity
 * finishes. CameraX's lifecycle controller starts and stops the camera with this activity, and the
 * scanner is closed in onDestroy.
 */
package com.telranix.android.sealink.barcodemodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

/** The camera scanner: reads a barcode or QR code and returns its text as the result extra "code". */
public class SimpleScannerActivity extends AppCompatActivity {
    private BarcodeScanner scanner;
    private LifecycleCameraController cameraController;

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_scanner);
        PreviewView previewView = findViewById(R.id.scanner_preview);
        // A client with default options, so every barcode format ML Kit supports is tried.
        scanner = BarcodeScanning.getClient();
        cameraController = new LifecycleCameraController(this);
        // The analyzer runs on the main thread, so setResult and finish can be called directly
        // from the listeners.
        cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(this), (ImageAnalysis.Analyzer) image -> {
            if (image.getImage() == null) {
                // Every frame must be closed, even one with no image, or CameraX stops delivering
                // new frames.
                image.close();
                return;
            }
            // Passing the frame's rotation lets ML Kit read codes whatever way the device is held.
            scanner.process(InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees()))
                    .addOnSuccessListener(barcodes -> {
                        for (Barcode barcode : barcodes) {
                            // isFinishing stops frames already in flight from setting a second
                            // result after one code has been accepted.
                            if (barcode.getRawValue() != null && !isFinishing()) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "SimpleScanner", "code " + barcode.getRawValue());
                                setResult(RESULT_OK, new Intent().putExtra("code", barcode.getRawValue()));
                                finish();
                                return;
                            }
                        }
                    })
                    .addOnCompleteListener(task -> image.close());
        });
        // Binding to the activity's lifecycle starts the camera when it resumes and releases it
        // when it stops.
        cameraController.bindToLifecycle(this);
        previewView.setController(cameraController);
    }

    @Override
    protected void onDestroy() {
        // Frees the scanner's resources.
        scanner.close();
        super.onDestroy();
    }
}

// Stand-in for androidx.camera:camera-mlkit-vision's MlKitAnalyzer, which Maven Central does not serve: it runs each ML Kit
// detector on a camera frame and hands their results to the consumer on the executor. Only the members the app calls.
package androidx.camera.mlkit.vision;

import android.graphics.Bitmap;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.mlkit.vision.interfaces.Detector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<Detector<?>> detectors;
    /**
     * Only stored and returned here; unlike CameraX's analyzer, this stub never maps detector
     * results into the target coordinate system, so view-referenced output is not transformed.
     */
    private final int targetCoordinateSystem;
    private final Executor executor;
    private final Consumer<Result> consumer;

    public MlKitAnalyzer(List<Detector<?>> detectors, int targetCoordinateSystem, Executor executor, Consumer<Result> consumer) {
        this.detectors = detectors;
        this.targetCoordinateSystem = targetCoordinateSystem;
        this.executor = executor;
        this.consumer = consumer;
    }

    @Override
    public void analyze(ImageProxy image) {
        Bitmap frame = image.toBitmap();
        int rotation = image.getImageInfo().getRotationDegrees();
        long timestamp = image.getImageInfo().getTimestamp();
        image.close();
        detect(0, frame, rotation, new Result(new HashMap<>(), timestamp, new HashMap<>()));
    }

    /** Runs detector i and then the following ones; gives the result to the consumer when all have answered. */
    private void detect(int i, Bitmap frame, int rotation, Result result) {
        if (i == detectors.size()) {
            executor.execute(() -> consumer.accept(result));
            return;
        }
        Detector<?> detector = detectors.get(i);
        detector.process(frame, rotation).addOnCompleteListener(executor, task -> {
            if (task.isSuccessful()) {
                result.values.put(detector, task.getResult());
            } else {
                result.throwables.put(detector, task.getException());
            }
            detect(i + 1, frame, rotation, result);
        });
    }

    @Override
    public int getTargetCoordinateSystem() {
        return targetCoordinateSystem;
    }

    /** The detectors' results for one frame. */
    public static final class Result {
        private final Map<Detector<?>, Object> values;
        private final long timestamp;
        private final Map<Detector<?>, Throwable> throwables;

        public Result(Map<Detector<?>, Object> values, long timestamp, Map<Detector<?>, Throwable> throwables) {
            this.values = values;
            this.timestamp = timestamp;
            this.throwables = throwables;
        }

        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }
    }
}

/*
 * Runs a TensorFlow Lite detector over bitmaps and reports the boxes it finds to a listener.
 * setupInterpreter must run first: it closes any earlier interpreter, picks a delegate or thread
 * count, reads and decrypts the model asset, builds the Interpreter, records the input and output
 * tensor sizes and fills the label list. detectObjects does nothing until those sizes are nonzero.
 * It then normalizes the frame, runs the model into the shared output arrays, keeps up to five
 * boxes above the threshold, applies non-max suppression and passes the result and elapsed
 * milliseconds to the listener. The output arrays are reused on every call, so overlapping calls
 * would share them.
 */
package detector;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import model.Detection;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.Tensor;
import org.tensorflow.lite.gpu.CompatibilityList;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;

public final class ObjectDetector {
    private final Context context;
    private final DetectorListener detectorListener;
    private final String webAuthKey;
    private final String connectKey;
    private final String cipherTransform;
    private final byte[] iv;
    private final String modelAssetName;
    private final String labelsText;
    private final ImageProcessor imageProcessor;
    /**
     * Receives output tensor 0: five boxes of four floats, which detectObjects reads as top, left,
     * bottom, right.
     */
    private final float[][][] outputLocations = {new float[5][4]};
    /**
     * Class ids arrive as floats; detectObjects truncates each one and adds one to get a label
     * index.
     */
    private final float[][] outputClasses = {new float[5]};
    private final float[][] outputScores = {new float[5]};
    /**
     * Keys are output tensor indexes, and the interpreter writes each output into the array mapped
     * to its index.
     */
    private final Map<Integer, Object> outputMap;
    /**
     * Set by setupInterpreter; while any of these four sizes is zero, detectObjects returns
     * without running the model.
     */
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    /**
     * Filled by splitting labelsText on commas at the end of setupInterpreter.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * A detection is kept only if its score is strictly greater than this value.
     */
    private float scoreThreshold = 0.1f;
    private Interpreter interpreter;
    /**
     * Read by setupInterpreter when acceleration is on: 1 selects the GPU when supported and four
     * threads otherwise, 2 NNAPI, 3 XNNPACK, 4 four threads; any other value adds no option.
     */
    private int delegateType = 1;

    public static final Companion Companion = new Companion(null);

    private static final DataType tensorDataType = DataType.FLOAT32;

    /**
     * wallKey becomes the cipher transformation, openChannelId the model asset name and
     * applicationShareId the comma-separated label text; webAuthKey supplies the decryption key
     * bytes.
     */
    public ObjectDetector(
            Context context,
            DetectorListener detectorListener,
            String webAuthKey,
            String connectKey,
            String wallKey,
            String openChannelId,
            String applicationShareId) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(detectorListener, "detectorListener");
        Intrinsics.checkNotNullParameter(webAuthKey, "webAuthKey");
        Intrinsics.checkNotNullParameter(connectKey, "connectKey");
        Intrinsics.checkNotNullParameter(wallKey, "wallKey");
        Intrinsics.checkNotNullParameter(openChannelId, "openChannelId");
        Intrinsics.checkNotNullParameter(applicationShareId, "applicationShareId");
        this.context = context;
        this.detectorListener = detectorListener;
        this.webAuthKey = webAuthKey;
        this.connectKey = connectKey;
        this.cipherTransform = wallKey;
        this.modelAssetName = openChannelId;
        this.labelsText = applicationShareId;
        // Initialization vector for decrypting the model asset
        this.iv = new byte[] {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        // Resizes to 640x640, then maps each channel through (v - 128) / 128, so 0 becomes -1.0
        // and 255 becomes 0.9921875, and finally casts to FLOAT32.
        this.imageProcessor = new ImageProcessor.Builder()
                .add(new ResizeOp(640, 640, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
                .add(new NormalizeOp(128.0f, 128.0f))
                .add(new CastOp(tensorDataType))
                .build();

        // Index 3 gets its own one-element array so that every output the model writes has a
        // destination.
        this.outputMap = MapsKt.mapOf(
                TuplesKt.to(0, outputLocations),
                TuplesKt.to(1, outputClasses),
                TuplesKt.to(2, outputScores),
                TuplesKt.to(3, new float[1])
        );
    }

    // Keeps the highest-scoring boxes and drops any box overlapping a kept one by more than 0.5 IoU.
    private List nonMaxSuppression(List list) {
        // isRemoved is indexed by position in the sorted list, so each flag refers to the same
        // element as sortedDetections.get(j).
        List res = new ArrayList<>();
        // ScoreComparator sorts by descending score; with scores 0.9 and 0.8 at IoU 0.6, only the
        // 0.9 box survives.
        List sortedDetections = CollectionsKt.sortedWith(list, new ScoreComparator());
        boolean[] isRemoved = new boolean[list.size()];

        int size = sortedDetections.size();
        for (int i = 0; i < size; i++) {
            if (isRemoved[i]) continue;

            Detection detection = (Detection) sortedDetections.get(i);
            res.add(detection);

            for (int j = i + 1; j < size; j++) {
                Detection nextDetection = (Detection) sortedDetections.get(j);
                if (!isRemoved[j] && intersectionOverUnion(detection.getBoundingBox(), nextDetection.getBoundingBox()) > 0.5f) {
                    isRemoved[j] = true;
                }
            }
        }

        return res;
    }

    /**
     * Overlap is clamped to zero for disjoint boxes: [0,0,2,2] and [1,1,3,3] share area 1 out of a
     * union of 4 + 4 - 1 = 7, giving about 0.143. Two zero-area boxes give NaN, which never passes
     * the 0.5 test.
     */
    private float intersectionOverUnion(RectF rectF, RectF rectF2) {
        float left = Math.max(rectF.left, rectF2.left);
        float top = Math.max(rectF.top, rectF2.top);
        float right = Math.min(rectF.right, rectF2.right);
        float bottom = Math.min(rectF.bottom, rectF2.bottom);
        float intersectionWidth = Math.max(0.0f, right - left);
        float intersectionHeight = Math.max(0.0f, bottom - top);
        float intersectionArea = intersectionWidth * intersectionHeight;
        float unionArea = (rectF.right - rectF.left) * (rectF.bottom - rectF.top) +
                (rectF2.right - rectF2.left) * (rectF2.bottom - rectF2.top) - intersectionArea;
        return intersectionArea / unionArea;
    }

    /**
     * Releases the interpreter's native resources and clears the field, so detectObjects skips
     * frames until setupInterpreter runs again.
     */
    private void closeInterpreter() {
        Interpreter interpreter = this.interpreter;
        if (interpreter != null) {
            interpreter.close();
        }
        this.interpreter = null;
    }

    /**
     * Reads the whole asset into memory, decrypts it and copies the plaintext into a direct buffer
     * in native byte order, the form the Interpreter constructor takes.
     */
    private ByteBuffer loadModelFile(AssetManager assetManager) {
        try {
            byte[] data;
            try (InputStream inputStream = assetManager.open(this.modelAssetName)) {
                Intrinsics.checkNotNullExpressionValue(inputStream, "manager.open(openChannelId)");

                // available() only sizes the read chunk; the loop collects the full content in
                // outputStream, which replaces data afterwards.
                data = new byte[inputStream.available()];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, bytesRead);
                }
                data = outputStream.toByteArray();
            } catch (IOException e) {
                // The IOException is logged and rethrown, and the outer catch passes it on
                // unchanged.
                e.printStackTrace();
                throw e;
            }

            Cipher cipher = Cipher.getInstance(this.cipherTransform);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(this.iv);
            byte[] keyBytes = this.webAuthKey.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(keyBytes, "this as java.lang.String).getBytes(charset)");
            // The transformation string also serves as the key algorithm name, and the key length
            // must be one the chosen cipher accepts, or init throws.
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, this.cipherTransform);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] decryptedBytes = cipher.doFinal(data);

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(decryptedBytes.length);
            byteBuffer.order(ByteOrder.nativeOrder());
            byteBuffer.put(decryptedBytes);

            return byteBuffer;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions without wrapping them, so setupInterpreter can surface
            // an IOException or GeneralSecurityException that it does not declare.
            throw sneakyThrow(thrown);
        }
    }

    // Calls setupInterpreter with useAcceleration defaulting to true when bit 0 of the mask is set.
    public static void setupInterpreter$default(ObjectDetector detector, boolean useAcceleration, int mask, Object marker) {
        // Bit 0 of mask means no argument was given, so true is used.
        detector.setupInterpreter((mask & 1) != 0 ? true : useAcceleration);
    }

    public final void detectObjects(Bitmap frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        if (this.interpreter == null) {
            return;
        }
        if (inputWidth == 0) {
            return;
        }
        if (inputHeight == 0) {
            return;
        }
        if (outputWidth == 0) {
            return;
        }
        if (outputHeight == 0) {
            return;
        }
        long startTime = SystemClock.uptimeMillis();
        // The frame is first scaled to the model's input size; imageProcessor then resizes it
        // again to 640x640 before normalizing.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(frame, inputWidth, inputHeight, false);
        TensorImage tensorImage = new TensorImage(DataType.FLOAT32);
        tensorImage.load(resizedBitmap);
        ByteBuffer imageBuffer = imageProcessor.process(tensorImage).getBuffer();
        Interpreter interpreter = this.interpreter;
        if (interpreter != null) {
            interpreter.runForMultipleInputsOutputs(new ByteBuffer[] {imageBuffer}, outputMap);
        }
        ArrayList results = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // A class value of 0.0 selects labels.get(1), so the first comma-separated entry is
            // never used as a label. An index past the list throws IndexOutOfBoundsException.
            int labelIndex = (int) outputClasses[0][i] + 1;
            if (outputScores[0][i] > scoreThreshold) {
                float[] box = outputLocations[0][i];
                // RectF takes left, top, right, bottom, so the model's top/left/bottom/right order
                // is rearranged here.
                RectF boundingBox = new RectF(box[1], box[0], box[3], box[2]);
                String label = labels.get(labelIndex);
                float score = outputScores[0][i];
                results.add(new Detection(boundingBox, label, score));
            }
        }
        // The reported time covers preprocessing, inference and filtering, but not non-max
        // suppression.
        long inferenceTime = SystemClock.uptimeMillis() - startTime;
        List finalResults = nonMaxSuppression(results);
        detectorListener.onResults(finalResults, inferenceTime);
    }

    public final void setThreshold(double threshold) {
        // Narrowed to float; it takes effect on the next detectObjects call.
        scoreThreshold = (float) threshold;
    }

    /**
     * Closes any earlier interpreter before loading the model, so only one is open at a time.
     */
    public final void setupInterpreter(boolean useAcceleration) {
        if (this.interpreter != null) {
            closeInterpreter();
        }
        Interpreter.Options options;
        if (useAcceleration) {
            CompatibilityList compatibilityList = new CompatibilityList();
            options = new Interpreter.Options();
            int delegateType = this.delegateType;
            if (delegateType != 1) {
                if (delegateType == 2) {
                    options.addDelegate(new NnApiDelegate());
                } else if (delegateType == 3) {
                    options.setUseXNNPACK(true);
                } else if (delegateType == 4) {
                    options.setNumThreads(4);
                }
            } else if (compatibilityList.isDelegateSupportedOnThisDevice()) {
                GpuDelegate.Options delegateOptions = compatibilityList.getBestOptionsForThisDevice();
                options.addDelegate(new GpuDelegate(delegateOptions));
            } else {
                options.setNumThreads(4);
            }
        } else {
            options = new Interpreter.Options();
            options.setNumThreads(4);
        }
        AssetManager assets = context.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "context.assets");
        ByteBuffer model = loadModelFile(assets);
        // The interpreter is stored before its shapes are read; if a shape is missing the method
        // returns, leaving the sizes from any earlier setup and loading no labels.
        Tensor inputTensor = (this.interpreter = new Interpreter(model, options)).getInputTensor(0);
        int[] outputShape = null;
        int[] inputShape;
        if (inputTensor != null) {
            inputShape = inputTensor.shape();
        } else {
            inputShape = null;
        }
        if (inputShape == null) {
            return;
        }
        Interpreter interpreter = this.interpreter;
        if (interpreter != null) {
            Tensor outputTensor = interpreter.getOutputTensor(0);
            if (outputTensor != null) {
                outputShape = outputTensor.shape();
            }
        }
        if (outputShape == null) {
            return;
        }
        // For shape [1, 640, 640, 3] both sizes are 640; for [1, 3, 320, 320] index 1 is 3, so
        // width and height are taken from indexes 2 and 3 instead.
        int width = inputWidth = inputShape[1];
        int height = inputHeight = inputShape[2];
        // A channel count in the second position means the width and height follow it
        if (width == 3) {
            inputWidth = height;
            inputHeight = inputShape[3];
        }
        outputWidth = outputShape[1];
        outputHeight = outputShape[2];
        // Labels are appended, not replaced.
        labels.addAll(StringsKt.split(labelsText, new String[] {","}, false, 0));
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause; the
     * declared return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Compares o2 with o1 to give descending score order, so 0.9 sorts before 0.4.
     */
    private static class ScoreComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return ComparisonsKt.compareValues(((Detection) o2).getScore(), ((Detection) o1).getScore());
        }
    }

    /**
     * Holds no state; it only exists as the static Companion instance.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

    /**
     * Called on the thread that ran detectObjects, with the detections left after non-max
     * suppression.
     */
    public interface DetectorListener {
        void onResults(List<Object> results, long inferenceTime);
    }
}

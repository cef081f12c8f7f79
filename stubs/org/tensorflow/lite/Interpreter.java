// Stand-in for TensorFlow Lite's Interpreter, an engine whose native runtime has no build for a
// Linux JVM. It runs no network: it reads a stand-in model (README, "The stand-in model") and
// scores each of the model's boxes by the brightness of the input under it. Only the members that
// the detector calls, under TensorFlow Lite's own names and signatures.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Interpreter implements AutoCloseable {
  private final int[] inputShape;
  /** Each box as top, left, bottom, right (0..1) and class. */
  private final float[][] boxes;

  /**
   * Little-endian: bytes 0-3 any, 4-7 "TFL3", int32 rank and the input's dims, int32 N, then N
   * times five float32 (top, left, bottom, right, class).
   */
  public Interpreter(ByteBuffer model, Options options) {
    ByteBuffer in = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    in.rewind();
    byte[] identifier = new byte[4];
    if (in.limit() >= 8) {
      in.position(4);
      in.get(identifier);
    }
    if (!"TFL3".equals(new String(identifier, StandardCharsets.US_ASCII))) {
      throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
    }
    inputShape = new int[in.getInt()];
    for (int i = 0; i < inputShape.length; i++) {
      inputShape[i] = in.getInt();
    }
    boxes = new float[in.getInt()][5];
    for (float[] box : boxes) {
      for (int i = 0; i < box.length; i++) {
        box[i] = in.getFloat();
      }
    }
  }

  public Tensor getInputTensor(int inputIndex) {
    return tensor(inputShape, inputIndex);
  }

  /** Output 0, the boxes, has shape [1, N, 4]; 1 (classes) and 2 (scores) [1, N]; 3 (count) [1]. */
  public Tensor getOutputTensor(int outputIndex) {
    int[][] shapes = {{1, boxes.length, 4}, {1, boxes.length}, {1, boxes.length}, {1}};
    return tensor(shapes[outputIndex], outputIndex);
  }

  /**
   * Input 0 is the image, [1, height, width, channels] floats in -1..1. Writes output 0 the boxes,
   * 1 the classes, 2 each box's score (the mean of (value + 1) / 2 over the input under the box)
   * and 3 the count, each as far as the given array holds.
   */
  public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
    FloatBuffer image = ((ByteBuffer) inputs[0]).asFloatBuffer();
    int count = tensor(inputShape, 0).numElements();
    if (image.remaining() != count) {
      throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (input 0) with "
          + 4 * count + " bytes from a Java Buffer with " + 4 * image.remaining() + " bytes.");
    }
    float[][] locations = ((float[][][]) outputs.get(0))[0];
    float[] classes = ((float[][]) outputs.get(1))[0];
    float[] scores = ((float[][]) outputs.get(2))[0];
    int written = Math.min(boxes.length, Math.min(locations.length, Math.min(classes.length, scores.length)));
    for (int i = 0; i < written; i++) {
      System.arraycopy(boxes[i], 0, locations[i], 0, 4);
      classes[i] = boxes[i][4];
      scores[i] = brightness(image, boxes[i]);
    }
    ((float[]) outputs.get(3))[0] = boxes.length;
  }

  private float brightness(FloatBuffer image, float[] box) {
    int height = inputShape[1];
    int width = inputShape[2];
    int channels = inputShape[3];
    int top = Math.max(0, Math.round(box[0] * height));
    int left = Math.max(0, Math.round(box[1] * width));
    int bottom = Math.min(height, Math.round(box[2] * height));
    int right = Math.min(width, Math.round(box[3] * width));
    double sum = 0;
    int values = 0;
    for (int y = top; y < bottom; y++) {
      for (int x = left; x < right; x++) {
        for (int c = 0; c < channels; c++) {
          sum += (image.get((y * width + x) * channels + c) + 1) / 2;
          values++;
        }
      }
    }
    return values == 0 ? 0f : (float) (sum / values);
  }

  private static Tensor tensor(int[] shape, int index) {
    return new Tensor() {
      public DataType dataType() {
        return DataType.FLOAT32;
      }

      public int numDimensions() {
        return shape.length;
      }

      public int numBytes() {
        return 4 * numElements();
      }

      public int numElements() {
        int elements = 1;
        for (int dim : shape) {
          elements *= dim;
        }
        return elements;
      }

      public int[] shape() {
        return shape.clone();
      }

      public int[] shapeSignature() {
        return shape.clone();
      }

      public int index() {
        return index;
      }

      public String name() {
        return "tensor" + index;
      }

      public QuantizationParams quantizationParams() {
        return new QuantizationParams(0f, 0);
      }

      public ByteBuffer asReadOnlyBuffer() {
        return ByteBuffer.allocate(numBytes()).asReadOnlyBuffer();
      }
    };
  }

  @Override
  public void close() {}

  /** The stand-in runs on the calling thread with no delegate, whatever is set here. */
  public static class Options {
    public Options setNumThreads(int numThreads) {
      return this;
    }

    public Options setUseXNNPACK(boolean useXNNPACK) {
      return this;
    }

    public Options addDelegate(Delegate delegate) {
      return this;
    }
  }
}

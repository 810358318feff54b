/*
 * Runs a TensorFlow Lite detection model on a bitmap and returns its output as ObjectDetector
 * results. create loads the model and sizes one reusable input buffer for a square inputSize
 * image. The buffer takes one byte per channel when quantized, or a four-byte float otherwise.
 * detect fills that buffer from the bitmap's RGB pixels, runs the interpreter into four output
 * arrays, and turns the first detection slot into a Recognition with a pixel-space box.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TfLiteDetector implements ObjectDetector {

  private boolean quantized;
  private org.tensorflow.lite.Interpreter interpreter;
  private int inputSize;
  private int[] pixels;
  private ByteBuffer imgData;
  private float[] numDetections;
  private float[][][] outputLocations;
  private float[][] outputClasses;
  private float[][] outputScores;

  private TfLiteDetector() {
  }

  /**
   * Interpreter construction failures are rethrown unchecked. For inputSize 300 the input buffer
   * is 270,000 bytes when quantized and 1,080,000 bytes when float.
   */
  public static ObjectDetector create(File model, int inputSize, boolean quantized) {
    TfLiteDetector d = new TfLiteDetector();
    d.inputSize = inputSize;
    try {
      d.interpreter = new org.tensorflow.lite.Interpreter(model);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    d.quantized = quantized;
    d.imgData = ByteBuffer.allocateDirect(1 * d.inputSize * d.inputSize * 3 * (quantized ? 1 : 4));
    d.imgData.order(ByteOrder.nativeOrder());
    d.pixels = new int[d.inputSize * d.inputSize];

    d.interpreter.setNumThreads(4);
    d.outputLocations = new float[1][10][4]; 
    d.outputClasses = new float[1][10]; 
    d.outputScores = new float[1][10];
    d.numDetections = new float[1];
    return d;
  }

  @Override
  public List<Recognition> detect(Bitmap bitmap) {
    // The pixel array holds inputSize*inputSize ints and is read row by row with that stride, so
    // the bitmap is expected to be exactly inputSize square.
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // 数据采样
    imgData.rewind();
    for (int i = 0; i < inputSize; ++i) {
      for (int j = 0; j < inputSize; ++j) {
        int pixelValue = pixels[i * inputSize + j];
        if (quantized) {
          // Quantized model
          imgData.put((byte) ((pixelValue >> 16) & 0xFF));
          imgData.put((byte) ((pixelValue >> 8) & 0xFF));
          imgData.put((byte) (pixelValue & 0xFF));
        } else { /* 浮点模型 */
          // Float models get each channel centred and scaled as (v-128)/128, so 0 maps to -1.0 and
          // 255 to about 0.992.
          imgData.putFloat((((pixelValue >> 16) & 0xFF) - 128.0f) / 128.0f);
          imgData.putFloat((((pixelValue >> 8) & 0xFF) - 128.0f) / 128.0f);
          imgData.putFloat(((pixelValue & 0xFF) - 128.0f) / 128.0f);
        }
      }
    }
    // 识别结果
    outputLocations = new float[1][10][4]; 
    outputClasses = new float[1][10]; 
    outputScores = new float[1][10];
    numDetections = new float[1];

    Object[] inputArray = {imgData}; 
    Map<Integer, Object> outputMap = new HashMap<>(); 
    // Output 0 receives boxes, 1 classes, 2 scores and 3 the detection count.
    outputMap.put(0, outputLocations); 
    outputMap.put(1, outputClasses); 
    outputMap.put(2, outputScores); 
    outputMap.put(3, numDetections); 

    interpreter.runForMultipleInputsOutputs(inputArray, outputMap);

    java.util.List<Recognition> recognitions = new ArrayList<>(10);
    for (int i = 0; i < 1; ++i) {
      // 初始化矩形的四个点
      RectF detection = new RectF(
          outputLocations[0][i][1] * inputSize,
          outputLocations[0][i][0] * inputSize,
          outputLocations[0][i][3] * inputSize,
          outputLocations[0][i][2] * inputSize);
      recognitions.add(new Recognition("" + i, "会员购箱子", outputScores[0][i], detection));
    }
    return recognitions;
  }

}

/*
 * Holds a four-cornered shape as eight floats in x1,y1 to x4,y4 order and converts it to and from
 * Corners and a PerspectiveTransform. Scaling and translating return a new Quad and leave this one
 * unchanged. The min/max accessors give the integer bounding box that width, height and isOutside
 * build on.
 */
package de.valvidex.core.util;

import de.valvidex.ai.websocket.Corners;

import java.util.Arrays;

public class Quad {

  public float[] coords;

  public Quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    coords = new float[]{x1, y1, x2, y2, x3, y3, x4, y4};
  }

  /**
   * Any corner the transform reports as null becomes the origin, so coords always holds eight
   * values.
   */
  public Quad(PerspectiveTransform pt) {
    QuadPoint p1 = pt.getPoint(0);
    if (p1 == null) {
      p1 = QuadPoint.origin();
    }
    QuadPoint p2 = pt.getPoint(1);
    if (p2 == null) {
      p2 = QuadPoint.origin();
    }
    QuadPoint p3 = pt.getPoint(2);
    if (p3 == null) {
      p3 = QuadPoint.origin();
    }
    QuadPoint p4 = pt.getPoint(3);
    if (p4 == null) {
      p4 = QuadPoint.origin();
    }
    coords = new float[]{p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY()};
  }

  public static Quad fromCorners(Corners corners) {
    return new Quad(
        (float) corners.getX1(), (float) corners.getY1(),
        (float) corners.getX2(), (float) corners.getY2(),
        (float) corners.getX3(), (float) corners.getY3(),
        (float) corners.getX4(), (float) corners.getY4());
  }

  public Corners toCorners() {
    return new Corners(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]);
  }

  /**
   * Multiplies every coordinate by one factor, so 0.5 turns a corner at (800, 600) into (400,
   * 300).
   */
  public Quad scale(float factor) {
    return new Quad(coords[0] * factor,
        coords[1] * factor,
        coords[2] * factor,
        coords[3] * factor,
        coords[4] * factor,
        coords[5] * factor,
        coords[6] * factor,
        coords[7] * factor);
  }

  public Quad scaleXY(float scaleX, float scaleY) {
    return new Quad(coords[0] * scaleX,
        coords[1] * scaleY,
        coords[2] * scaleX,
        coords[3] * scaleY,
        coords[4] * scaleX,
        coords[5] * scaleY,
        coords[6] * scaleX,
        coords[7] * scaleY);
  }

  /**
   * True when any corner passes an edge, compared on truncated integer bounds: a max x of 99.7
   * counts as 99 and is not outside right 99.
   */
  public boolean isOutside(int left, int top, int right, int bottom) {
    return minX() < left || minY() < top || maxX() > right || maxY() > bottom;
  }

  /**
   * Sorts a copy of the four x values and takes the largest, cast to int, which truncates toward
   * zero (12.9 gives 12, -0.5 gives 0).
   */
  public int maxX() {
    float[] sortX = new float[]{coords[0], coords[2], coords[4], coords[6]};
    Arrays.sort(sortX);
    return (int) sortX[3];
  }

  public int maxY() {
    float[] sortY = new float[]{coords[1], coords[3], coords[5], coords[7]};
    Arrays.sort(sortY);
    return (int) sortY[3];
  }

  public int minX() {
    float[] sortX = new float[]{coords[0], coords[2], coords[4], coords[6]};
    Arrays.sort(sortX);
    return (int) sortX[0];
  }

  public int minY() {
    float[] sortY = new float[]{coords[1], coords[3], coords[5], coords[7]};
    Arrays.sort(sortY);
    return (int) sortY[0];
  }

  public int height() {
    return maxY() - minY();
  }

  public int width() {
    return maxX() - minX();
  }

  /**
   * Shifts the shape so its bounding box starts near (0,0). The offset is the truncated minimum,
   * so x values 10.5 and 40 with minX 10 become 0.5 and 30.
   */
  public Quad translate() {
    int minX = minX();
    int minY = minY();
    return new Quad(coords[0] - minX,
        coords[1] - minY,
        coords[2] - minX,
        coords[3] - minY,
        coords[4] - minX,
        coords[5] - minY,
        coords[6] - minX,
        coords[7] - minY);
  }

  public void logCorners() {
    if (coords != null) {
      String x1 = "x1: " + (int) coords[0] + " | " + "y1: " + (int) coords[1];
      String x2 = "x2: " + (int) coords[2] + " | " + "y2: " + (int) coords[3];
      String x3 = "x3: " + (int) coords[4] + " | " + "y3: " + (int) coords[5];
      String x4 = "x4: " + (int) coords[6] + " | " + "y4: " + (int) coords[7];
    }
  }
}

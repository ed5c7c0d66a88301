/*
 * Holds a document's four corner points as eight immutable doubles, which Jackson reads and writes
 * under the names x1 to y4. Point n is (xn, yn), taken in the order top left, top right, bottom
 * left, bottom right. Points 2 and 3 are therefore diagonal, not neighbours, so a polygon drawn
 * through the points in number order crosses itself.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The four corners of a document in an image, in pixels: top left, top right, bottom left and
 * bottom right.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Corners {

    /**
     * A document exactly filling a 1000 by 600 image gives corners (0,0), (1000,0), (0,600) and
     * (1000,600).
     */
    @JsonProperty(value = "x1")
    public final double x1;
    @JsonProperty(value = "y1")
    public final double y1;
    @JsonProperty(value = "x2")
    public final double x2;
    @JsonProperty(value = "y2")
    public final double y2;
    @JsonProperty(value = "x3")
    public final double x3;
    @JsonProperty(value = "y3")
    public final double y3;
    @JsonProperty(value = "x4")
    public final double x4;
    @JsonProperty(value = "y4")
    public final double y4;

    /**
     * Each coordinate is a primitive creator parameter. Under Jackson's default settings, JSON
     * that lacks one gives 0.0 for it instead of failing, which reads as the image's edge.
     */
    @JsonCreator
    public Corners(@JsonProperty(value = "x1") double x1, @JsonProperty(value = "y1") double y1,
                   @JsonProperty(value = "x2") double x2, @JsonProperty(value = "y2") double y2,
                   @JsonProperty(value = "x3") double x3, @JsonProperty(value = "y3") double y3,
                   @JsonProperty(value = "x4") double x4, @JsonProperty(value = "y4") double y4) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }

    /**
     * The getters return the final fields unchanged and expose the same property names Jackson
     * uses for the fields.
     */
    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getX3() {
        return x3;
    }

    public double getY3() {
        return y3;
    }

    public double getX4() {
        return x4;
    }

    public double getY4() {
        return y4;
    }
}

/*
 * Tracks a scale value for video frames and passes each frame on unchanged. Before each frame,
 * preProcess computes a target from getMinHeight. That value starts at the clamped scale and,
 * unless the scale is fixed, takes the largest scale reported by the inputs. When the target is
 * positive and differs from the stored previous scale, the before hook runs, the stored scale is
 * updated, and then the after hook runs. Subclasses override the two hooks to react to a change.
 */
package media.icelink;

/** 
 * Scales video images.
*/
public class ImageScalePipe extends AggregateMediaConstraints {
    
    private boolean fixedScale;
    /** 
     * Indicates whether the scale is fixed.
    */
    public boolean isFixedScale() {
        return this.fixedScale;
    }
    
    /**
     * Starts at -1; preProcess reads it only through the clamp in getPreviousScale, never the raw
     * field.
     */
    private double previousScale = -1d;
    
    public double getPreviousScale() {
        return MinMaxHelper.clampDouble(this.previousScale, this.getMinScale(), this.getMaxScale());
    }
    
    protected void setPreviousScale(double value) {
        this.previousScale = value; 
    }
    
    private double scale = -1d;
    
    public void setScale(double value) {
        this.scale = value; 
    }
    
    /** 
     * Gets the current scale.
    */
    public double getScale2() {
        return MinMaxHelper.clampDouble(this.scale, this.getMinScale(), this.getMaxScale());
    }
    
    public double getMaxScale() { return -1d; }
    
    @Override
    public double getMaxFrameRate2() {
        return this.getScale2();
    }
    
    public double getMinScale() { return -1d; }
    
    @Override
    public double getMinFrameRateLimit() {
        double minScale = this.getMinScale();
        
        if (!this.isFixedScale()) {
            // While the scale is not fixed, each input's frame rate is folded into the starting
            // minimum with minDouble.
            for (FrameRateNode node : this.getInputs()) {
                minScale = MinMaxHelper.minDouble(minScale, node.getFrameRate());
            }
        }
        return minScale;
    }
    
    @Override
    public double getMinHeight() {
        double minHeight = this.getMaxFrameRate2();
        
        if (!this.isFixedScale()) {
            for (FrameRateNode node : this.getInputs()) {
                minHeight = MinMaxHelper.maxDouble(minHeight, node.getScale());
            }
        }
        return minHeight;
    }
    
    @Override
    public double getFrameRate() { return -1d; }
    
    @Override
    public double getScale() { return -1d; }
    
    @Override
    public String getDescription() { return "Image Scale Pipe"; }
    
    protected void onBeforeScaleChange(double previousScale, double scale) {
        
    }
    
    protected void onAfterScaleChange(double previousScale, double scale) {
        
    }
    
    @Override
    protected void preProcess(EventArgs e, VideoFrame rawVideo) {
        super.preProcess(e, rawVideo);
        
        final double previousScale = this.getPreviousScale();
        final double scale = this.getMinHeight();
        
        if ((scale > 0d) && (scale != previousScale)) {
            
            // The log is skipped while the previous scale read is not positive, as for the initial
            // -1, so only a change between two positive scales is logged.
            if (previousScale > 0d) {
                Log.debug(Strings.format("Changing {0} scale from {1} to {2}.", this.getDescription(), NumberFormatter.formatDouble(previousScale), NumberFormatter.formatDouble(scale)));
            }
            
            // Storing the new scale between the two hooks means onBeforeScaleChange runs while
            // getPreviousScale still returns the old value, and onAfterScaleChange runs after it
            // returns the new one.
            this.onBeforeScaleChange(previousScale, scale);
            this.setPreviousScale(scale);
            this.onAfterScaleChange(previousScale, scale);
        }
    }
    
    @Override
    protected void processFrame(EventArgs e, VideoFrame rawVideo) {
        // The frame is raised as is; scale changes reach subclasses only through the hooks.
        this.raiseFrame(e);
    }
    
    @Override
    protected void onDestroy() {
    }
    
    /** 
     * Initializes a new instance of the ImageScalePipe class.
     * @param format Specifies the format.
    */
    public ImageScalePipe(VideoFormat format) {
        super(format);
    }
    
}

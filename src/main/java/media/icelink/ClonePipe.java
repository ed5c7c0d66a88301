package media.icelink;

/**
 * Audio pipe that clones what comes in.
 */
public class ClonePipe extends ConfigurableBase
{
    /**
    * Initializes a new instance.
    * @param formatType The format.
    */
    public ClonePipe(RtpCodecInfo formatType)
    {
        super(formatType);
    }

    /**
     * Initializes a new instance.
     * @param formatType The input format.
     * @param formatTypeOutput The output format.
     */
    public ClonePipe(RtpCodecInfo formatType,RtpCodecInfo formatTypeOutput)
    {
        super(formatType,formatTypeOutput);
    }

    @Override
    public String getDescription()
    {
        return "Clone Pipe";
    }

    @Override
    protected void onDestroy()
    {
        // no-op
    }

    @Override
    protected void processFrame(AudioFrame outputFrame, DelayedStream input)
    {
        // The output is a clone of the input with the buffers set explicitly and the format
        // replaced by the output format. With two formats this relabels the data without
        // converting it.
        DelayedStream result = input.clone();

        result.setBuffers(input.getBuffers());
        result.setFormat(super.getOutputFormat());
        
        outputFrame.addBuffer(result);
        raiseFrame(outputFrame);
    }
}

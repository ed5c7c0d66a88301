/*
 * Keeps a collection of outputs bound to one input. When an output is added, it is linked to that
 * input through addInput, and when one is removed, it is unlinked through removeInput. release
 * clears the collection and then drops the input.
 */
package media.icelink;

/** 
 * Represents a collection of stream outputs.
*/
public abstract class MediaInputPipe<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>, TMediaOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TMediaOutputCollection>> extends ObservableCollection<TIOutput, TMediaOutputCollection> {
    
    private TIInput input;
    
    public TIInput getInput() {
        return this.input;
    }
    
    public void setInput(TIInput value) {
        this.input = value; 
    }
    
    @Override
    protected void afterAdded(TIOutput item) {
        super.onAdded(item);
        item.addInput(this.getInput());
    }
    
    @Override
    protected void afterRemoved(TIOutput item) {
        super.onRemoved(item);
        item.removeInput(this.getInput());
    }
    
    public void release() {
        // Clearing runs before the input is set to null, so any removal callbacks triggered by
        // clear still pass the current input to removeInput.
        this.clear();
        this.setInput(null);
    }
    
    /** 
     * Initializes a new instance of the MediaInputPipe class.
     * @param input The input.
    */
    public MediaInputPipe(TIInput input) {
        this.setInput(input);
    }
    
}

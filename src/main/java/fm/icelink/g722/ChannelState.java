/*
 * Per-sub-band adaptive state that G722Transcoder reads and rewrites for every sample: log gain
 * and scale factor for the quantizer, plus the pole and zero predictor histories and coefficients.
 * The array getters return the stored arrays themselves, so callers update them in place. The
 * constructor gives the pole side three zeroed slots and the zero side seven. The scale factor
 * starts at 0 until CodecState sets it.
 */
package fm.icelink.g722;

class ChannelState {
    /**
     * Pole coefficients live in slots 1 and 2. zeroCoeffs stages their new values before the
     * history shift copies them here.
     */
    private int[] poleCoeffs;
    private int[] zeroCoeffs;
    /**
     * Six zero-section coefficients live in slots 1 to 6. zeroPartials holds their updated values
     * until the shift commits them.
     */
    private int[] zeroDiffs;
    private int[] zeroPartials;
    /**
     * Recent quantized differences, with the newest in slot 0.
     */
    private int[] zeroSignals;
    private int scaleFactor;
    private int logGain;
    private int[] partialSums;
    private int[] poleStates;
    private int predictor;
    /**
     * Scratch sign words, each 0 or -1, recomputed on every update.
     */
    private int[] signs;
    private int poleOutput;
    private int zeroOutput;

    public ChannelState() {
        setPoleStates(new int[3]);
        setPoleCoeffs(new int[3]);
        setZeroCoeffs(new int[3]);
        setPartialSums(new int[3]);
        setZeroSignals(new int[7]);
        setZeroDiffs(new int[7]);
        setZeroPartials(new int[7]);
        setSigns(new int[7]);
    }

    public int[] getPoleCoeffs() {
        return poleCoeffs;
    }

    public int[] getZeroCoeffs() {
        return zeroCoeffs;
    }

    public int[] getZeroDiffs() {
        return zeroDiffs;
    }

    public int[] getZeroPartials() {
        return zeroPartials;
    }

    public int[] getZeroSignals() {
        return zeroSignals;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getLogGain() {
        return logGain;
    }

    public int[] getPartialSums() {
        return partialSums;
    }

    public int[] getPoleStates() {
        return poleStates;
    }

    public int getPredictor() {
        return predictor;
    }

    public int[] getSigns() {
        return signs;
    }

    public int getPoleOutput() {
        return poleOutput;
    }

    public int getZeroOutput() {
        return zeroOutput;
    }

    public void setPoleCoeffs(int[] iArr) {
        poleCoeffs = iArr;
    }

    public void setZeroCoeffs(int[] iArr) {
        zeroCoeffs = iArr;
    }

    public void setZeroDiffs(int[] iArr) {
        zeroDiffs = iArr;
    }

    public void setZeroPartials(int[] iArr) {
        zeroPartials = iArr;
    }

    public void setZeroSignals(int[] iArr) {
        zeroSignals = iArr;
    }

    public void setScaleFactor(int i) {
        scaleFactor = i;
    }

    public void setLogGain(int i) {
        logGain = i;
    }

    public void setPartialSums(int[] iArr) {
        partialSums = iArr;
    }

    public void setPoleStates(int[] iArr) {
        poleStates = iArr;
    }

    public void setPredictor(int i) {
        predictor = i;
    }

    public void setSigns(int[] iArr) {
        signs = iArr;
    }

    public void setPoleOutput(int i) {
        poleOutput = i;
    }

    public void setZeroOutput(int i) {
        zeroOutput = i;
    }
}

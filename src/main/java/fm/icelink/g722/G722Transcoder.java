/*
 * Sub-band ADPCM arithmetic shared by G722Encoder and G722Decoder. Every piece of running state
 * lives in the CodecState passed in, so each stream needs its own CodecState. Encoding pushes each
 * pair of PCM samples through a 24-entry QMF history to get a lower and a higher band value. It
 * quantizes each value against its band's predictor and scale factor, then adapts log gain, scale
 * factor and predictor with the same steps decoding applies to the received codes. Decoding
 * reverses this and recombines the bands through the same history, so both sides match only when
 * every code byte is processed in order.
 */
package fm.icelink.g722;

import media.icelink.DataBuffer2;
import media.icelink.DelayCalculator;

class G722Transcoder {
    /**
     * Log-gain steps for the lower band, chosen through logGainIndexMap by a 4-bit code index and
     * filled in the static block.
     */
    private static int[] logGainOffsets;
    /**
     * Maps a 4-bit code index to a slot in logGainOffsets. Indexes 1 and 8 select slot 7, the
     * largest step (3042), while 0 and 15 select slot 0 (-60).
     */
    private static int[] logGainIndexMap = {0, 7, 6, 5, 4, 3, 2, 1, 7, 6, 5, 4, 3, 2, 1, 0};
    /**
     * 32 mantissa values indexed by bits 6 to 10 of a log gain. The scale-factor code shifts the
     * chosen entry by an amount taken from the log gain's bits 11 and up, then multiplies by 4.
     */
    private static int[] inverseScaleTable = {2048, 2093, 2139, 2186, 2233, 2282, 2332, 2383, 2435, 2489, 2543, 2599, 2656, 2714, 2774, 2834, 2896, 2960, 3025, 3091, 3158, 3228, 3298, 3371, 3444, 3520, 3597, 3676, 3756, 3838, 3922, 4008};
    /**
     * Log-gain steps for the higher band, reached through predictorIndexMap by the 2-bit band
     * code.
     */
    private static int[] predictorOffsets;
    private static int[] predictorIndexMap;
    /**
     * Dequantized differences for band 1's 2-bit code, multiplied by that band's scale factor and
     * shifted right 15.
     */
    private static int[] lowBandDiffs;
    /**
     * Dequantized differences indexed by a 4-, 5- or 6-bit lower-band code. quant4Diffs also
     * drives adaptation in every mode, once the wider code is shifted down to 4 bits.
     */
    private static int[] quant4Diffs;
    private static int[] quant5Diffs;
    private static int[] quant6Diffs;
    /**
     * Twelve filter taps, applied forwards to even history slots and in reverse to odd ones.
     */
    private static int[] qmfCoefficients;
    /**
     * Decision levels for the lower-band quantizer. Level k is compared as (thresholds[k] *
     * scaleFactor) >> 12, and the search only visits indexes 1 to 30.
     */
    private static int[] thresholds;
    /**
     * Turn the threshold index found by the encoder into a 6-bit code, for negative and for
     * non-negative differences.
     */
    private static int[] negIndexMap;
    private static int[] posIndexMap;
    /**
     * Turn the higher-band decision (1 or 2) into a 2-bit code. Entry 0 is never read.
     */
    private static int[] negSelect;
    private static int[] posSelect;

    static {
        int[] iArr = new int[8];
        logGainOffsets = iArr;
        iArr[0] = -60;
        logGainOffsets[1] = -30;
        logGainOffsets[2] = 58;
        logGainOffsets[3] = 172;
        logGainOffsets[4] = 334;
        logGainOffsets[5] = 538;
        logGainOffsets[6] = 1198;
        logGainOffsets[7] = 3042;
        int[] iArr2 = new int[3];
        predictorOffsets = iArr2;
        iArr2[0] = 0;
        predictorOffsets[1] = -214;
        predictorOffsets[2] = 798;
        // Codes 0 and 2 map to step 798 and codes 1 and 3 to -214.
        predictorIndexMap = new int[]{2, 1, 2, 1};
        lowBandDiffs = new int[]{-7408, -1616, 7408, 1616};
        quant4Diffs = new int[]{0, -20456, -12896, -8968, -6288, -4240, -2584, -1200, 20456, 12896, 8968, 6288, 4240, 2584, 1200, 0};
        quant5Diffs = new int[]{-280, -280, -23352, -17560, -14120, -11664, -9752, -8184, -6864, -5712, -4696, -3784, -2960, -2208, -1520, -880, 23352, 17560, 14120, 11664, 9752, 8184, 6864, 5712, 4696, 3784, 2960, 2208, 1520, 880, 280, -280};
        quant6Diffs = new int[]{-136, -136, -136, -136, -24808, -21904, -19008, -16704, -14984, -13512, -12280, -11192, -10232, -9360, -8576, -7856, -7192, -6576, -6000, -5456, -4944, -4464, -4008, -3576, -3168, -2776, -2400, -2032, -1688, -1360, -1040, -728, 24808, 21904, 19008, 16704, 14984, 13512, 12280, 11192, 10232, 9360, 8576, 7856, 7192, 6576, 6000, 5456, 4944, 4464, 4008, 3576, 3168, 2776, 2400, 2032, 1688, 1360, 1040, 728, 432, 136, -432, -136};
        qmfCoefficients = new int[]{3, -11, 12, 32, -210, 951, 3876, -805, 362, -156, 53, -11};
        thresholds = new int[]{0, 35, 72, 110, 150, 190, 233, 276, 323, 370, 422, 473, 530, 587, 650, 714, 786, 858, 940, 1023, 1121, 1219, 1339, 1458, 1612, 1765, 1980, 2195, 2557, 2919, 0, 0};
        negIndexMap = new int[]{0, 63, 62, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 0};
        posIndexMap = new int[]{0, 61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 0};
        int[] iArr3 = new int[3];
        negSelect = iArr3;
        iArr3[0] = 0;
        negSelect[1] = 1;
        negSelect[2] = 0;
        int[] iArr4 = new int[3];
        posSelect = iArr4;
        iArr4[0] = 0;
        posSelect[1] = 3;
        posSelect[2] = 2;
    }

    /**
     * Holds no instance fields; all state comes in through the CodecState argument of each call.
     */
    public G722Transcoder() {
    }

    // Adapts the pole-zero predictor of one sub-band (0 = lower, 1 = higher) to the new quantized difference.
    private static void updateBand(CodecState codecState, int i, int i2) {
        // i2 is the dequantized difference, computed from the band's scale factor before the
        // caller updates it. Every array is changed in place through the channel state's getters.
        int signs;
        int i3;
        int i4;
        // Slot 0 of each history receives this sample: the difference, the reconstructed value
        // (predictor + difference) and the partial sum (zero-section output + difference). The
        // last two are clipped to 16 bits.
        codecState.getChannelStates()[i].getZeroSignals()[0] = i2;
        codecState.getChannelStates()[i].getPoleStates()[0] = saturate(codecState.getChannelStates()[i].getPredictor() + i2);
        codecState.getChannelStates()[i].getPartialSums()[0] = saturate(codecState.getChannelStates()[i].getZeroOutput() + i2);
        // Each sign is 0 for a non-negative 16-bit value and -1 for a negative one, since >> 15
        // leaves only the sign.
        for (int i5 = 0; i5 < 3; i5++) {
            codecState.getChannelStates()[i].getSigns()[i5] = codecState.getChannelStates()[i].getPartialSums()[i5] >> 15;
        }
        // The new second pole coefficient starts from 4 times the current first coefficient,
        // capped at 32767. It is negated when the two newest partial-sum signs agree.
        int saturate = saturate(codecState.getChannelStates()[i].getPoleCoeffs()[1] << 2);
        if (codecState.getChannelStates()[i].getSigns()[0] == codecState.getChannelStates()[i].getSigns()[1]) {
            saturate = -saturate;
        }
        if (saturate > 32767) {
            saturate = 32767;
        }
        // Adds +128 when the newest and oldest partial-sum signs agree and -128 otherwise, plus
        // the old second coefficient times 32512/32768. The sum is clamped to ±12288 and staged in
        // zeroCoeffs[2] until the shift loop commits it.
        int signs2 = codecState.getChannelStates()[i].getSigns()[0] == codecState.getChannelStates()[i].getSigns()[2] ? 128 : -128;
        int poleCoeffs = codecState.getChannelStates()[i].getPoleCoeffs()[2];
        int zeroCoeffs = ((saturate >> 7) + signs2) + ((32512 * poleCoeffs) >> 15);
        if (zeroCoeffs > 12288) {
            zeroCoeffs = 12288;
        } else if (zeroCoeffs < -12288) {
            zeroCoeffs = -12288;
        }
        codecState.getChannelStates()[i].getZeroCoeffs()[2] = zeroCoeffs;
        codecState.getChannelStates()[i].getSigns()[0] = codecState.getChannelStates()[i].getPartialSums()[0] >> 15;
        codecState.getChannelStates()[i].getSigns()[1] = codecState.getChannelStates()[i].getPartialSums()[1] >> 15;
        // The new first pole coefficient is the old one times 32640/32768, plus 192 when the two
        // newest signs agree and minus 192 otherwise.
        if (codecState.getChannelStates()[i].getSigns()[0] == codecState.getChannelStates()[i].getSigns()[1]) {
            signs = 192;
            zeroCoeffs = codecState.getChannelStates()[i].getPoleCoeffs()[1];
            i3 = 32640;
        } else {
            signs = -192;
            zeroCoeffs = codecState.getChannelStates()[i].getPoleCoeffs()[1];
            i3 = 32640;
        }
        int saturate2 = saturate(signs + ((i3 * zeroCoeffs) >> 15));
        codecState.getChannelStates()[i].getZeroCoeffs()[1] = saturate2;
        // The first coefficient is bounded by ±(15360 - new second coefficient). For example, a
        // second coefficient of 12288 leaves a bound of 3072.
        short saturate3 = saturate(15360 - codecState.getChannelStates()[i].getZeroCoeffs()[2]);
        if (saturate2 > saturate3) {
            codecState.getChannelStates()[i].getZeroCoeffs()[1] = saturate3;
        } else if (codecState.getChannelStates()[i].getZeroCoeffs()[1] < (-saturate3)) {
            codecState.getChannelStates()[i].getZeroCoeffs()[1] = -saturate3;
        }
        // The zero-section step is 128 for a nonzero difference and 0 for a zero one, so a zero
        // difference only lets the six coefficients decay by 32640/32768.
        int i6 = i2 == 0 ? 0 : 128;
        codecState.getChannelStates()[i].getSigns()[0] = i2 >> 15;
        // Each coefficient moves by +step when the sign of the difference at that delay matches
        // the new one, and by -step otherwise. The signals are read before the shift below, so
        // slot k holds the difference from k samples ago.
        for (int i7 = 1; i7 < 7; i7++) {
            codecState.getChannelStates()[i].getSigns()[i7] = codecState.getChannelStates()[i].getZeroSignals()[i7] >> 15;
            if (codecState.getChannelStates()[i].getSigns()[i7] == codecState.getChannelStates()[i].getSigns()[0]) {
                i4 = i6;
            } else {
                i4 = -i6;
            }
            codecState.getChannelStates()[i].getZeroPartials()[i7] = saturate(((codecState.getChannelStates()[i].getZeroDiffs()[i7] * 32640) >> 15) + i4);
        }
        // Shifts the histories one slot older and commits the updated zero coefficients. This must
        // follow the loop above, which reads the unshifted slots.
        for (int i8 = 6; i8 > 0; i8--) {
            codecState.getChannelStates()[i].getZeroSignals()[i8] = codecState.getChannelStates()[i].getZeroSignals()[i8 - 1];
            codecState.getChannelStates()[i].getZeroDiffs()[i8] = codecState.getChannelStates()[i].getZeroPartials()[i8];
        }
        // Does the same shift on the pole side and commits the two staged pole coefficients into
        // slots 1 and 2. Slot 0 of the coefficient arrays is never read.
        for (int i9 = 2; i9 > 0; i9--) {
            codecState.getChannelStates()[i].getPoleStates()[i9] = codecState.getChannelStates()[i].getPoleStates()[i9 - 1];
            codecState.getChannelStates()[i].getPartialSums()[i9] = codecState.getChannelStates()[i].getPartialSums()[i9 - 1];
            codecState.getChannelStates()[i].getPoleCoeffs()[i9] = codecState.getChannelStates()[i].getZeroCoeffs()[i9];
        }
        // Pole-section output: each reconstructed value is doubled with saturation, multiplied by
        // its coefficient and shifted right 15. The two products are summed and clipped.
        short saturate5 = saturate(codecState.getChannelStates()[i].getPoleStates()[1] + codecState.getChannelStates()[i].getPoleStates()[1]);
        int i11 = (codecState.getChannelStates()[i].getPoleCoeffs()[1] * saturate5) >> 15;
        short saturate6 = saturate(codecState.getChannelStates()[i].getPoleStates()[2] + codecState.getChannelStates()[i].getPoleStates()[2]);
        int i12 = (codecState.getChannelStates()[i].getPoleCoeffs()[2] * saturate6) >> 15;
        codecState.getChannelStates()[i].setPoleOutput(saturate(i11 + i12));
        // The zero-section output is rebuilt from 0 on each call over the six shifted differences
        // and then clipped. The next predictor is pole output plus zero output, clipped to 16
        // bits.
        codecState.getChannelStates()[i].setZeroOutput(0);
        for (int i10 = 6; i10 > 0; i10--) {
            short saturate4 = saturate(codecState.getChannelStates()[i].getZeroSignals()[i10] + codecState.getChannelStates()[i].getZeroSignals()[i10]);
            ChannelState channelState = codecState.getChannelStates()[i];
            channelState.setZeroOutput(channelState.getZeroOutput() + ((codecState.getChannelStates()[i].getZeroDiffs()[i10] * saturate4) >> 15));
        }
        codecState.getChannelStates()[i].setZeroOutput(saturate(codecState.getChannelStates()[i].getZeroOutput()));
        codecState.getChannelStates()[i].setPredictor(saturate(codecState.getChannelStates()[i].getPoleOutput() + codecState.getChannelStates()[i].getZeroOutput()));
    }

    // Decodes one code byte per iteration into two 16-bit PCM samples; returns the number of bytes written.
    public int decode(CodecState codecState, DataBuffer2 dataBuffer2, DataBuffer2 dataBuffer22) {
        // The output needs room for four bytes per input byte. Empty input writes nothing and
        // returns 0.
        int readUnsignedByte;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int outputOffset = 0;
        while (i < dataBuffer2.getLength()) {
            int i4 = i + 1;
            int readUnsignedByte2 = dataBuffer2.readUnsignedByte(i);
            // Splits the byte by code width. At 8 bits the low 6 bits index quant6Diffs and the
            // top 2 bits form the band-1 code; 0xC5 gives lower code 5 (-21904) and band-1 code 3.
            // The wider codes are then shifted down to 4 bits for adaptation, so 5 becomes 1.
            if (codecState.getCodeBits() == 6) {
                readUnsignedByte = readUnsignedByte2 & 15;
                i2 = (readUnsignedByte2 >> 4) & 3;
                i3 = quant4Diffs[readUnsignedByte];
            } else if (codecState.getCodeBits() == 7) {
                readUnsignedByte = readUnsignedByte2 & 31;
                i2 = (readUnsignedByte2 >> 5) & 3;
                i3 = quant5Diffs[readUnsignedByte];
                readUnsignedByte >>= 1;
            } else {
                readUnsignedByte = readUnsignedByte2 & 63;
                i2 = (readUnsignedByte2 >> 6) & 3;
                i3 = quant6Diffs[readUnsignedByte];
                readUnsignedByte >>= 2;
            }
            // The reconstructed lower-band value is the predictor plus the scaled full-width
            // difference, clamped to [-16384, 16383]. Only the 4-bit difference below feeds the
            // adaptation.
            int scaleFactor = (codecState.getChannelStates()[0].getScaleFactor() * i3) >> 15;
            int predictor = codecState.getChannelStates()[0].getPredictor() + scaleFactor;
            if (predictor > 16383) {
                predictor = 16383;
            } else if (predictor < -16384) {
                predictor = -16384;
            }
            int i5 = quant4Diffs[readUnsignedByte];
            int scaleFactor2 = (codecState.getChannelStates()[0].getScaleFactor() * i5) >> 15;
            // The log gain leaks by 127/128 per sample, adds the step for the 4-bit code and is
            // clamped to [0, 18432].
            int i6 = logGainOffsets[logGainIndexMap[readUnsignedByte]] + ((codecState.getChannelStates()[0].getLogGain() * 127) >> 7);
            if (i6 < 0) {
                i6 = 0;
            } else if (i6 > 18432) {
                i6 = 18432;
            }
            codecState.getChannelStates()[0].setLogGain(i6);
            // Bits 6 to 10 of the log gain choose a mantissa and bits 11 and up choose the shift.
            // Log gain 0 gives (2048 >> 8) << 2 = 32, and 18432 gives (2048 << 1) << 2 = 16384.
            int logGain = (codecState.getChannelStates()[0].getLogGain() >> 6) & 31;
            int logGain2 = 8 - (codecState.getChannelStates()[0].getLogGain() >> 11);
            codecState.getChannelStates()[0].setScaleFactor((logGain2 < 0 ? inverseScaleTable[logGain] << (-logGain2) : inverseScaleTable[logGain] >> logGain2) << 2);
            updateBand(codecState, 0, scaleFactor2);
            // Band 1 repeats these steps with its 2-bit code, a log-gain ceiling of 22528 and a
            // shift base of 10, so log gain 0 yields (2048 >> 10) << 2 = 8.
            int scaleFactor3 = (codecState.getChannelStates()[1].getScaleFactor() * lowBandDiffs[i2]) >> 15;
            int predictor2 = codecState.getChannelStates()[1].getPredictor() + scaleFactor3;
            if (predictor2 > 16383) {
                predictor2 = 16383;
            } else if (predictor2 < -16384) {
                predictor2 = -16384;
            }
            int i8 = predictorOffsets[predictorIndexMap[i2]] + ((codecState.getChannelStates()[1].getLogGain() * 127) >> 7);
            if (i8 < 0) {
                i8 = 0;
            } else if (i8 > 22528) {
                i8 = 22528;
            }
            codecState.getChannelStates()[1].setLogGain(i8);
            int logGain3 = (codecState.getChannelStates()[1].getLogGain() >> 6) & 31;
            int logGain4 = 10 - (codecState.getChannelStates()[1].getLogGain() >> 11);
            codecState.getChannelStates()[1].setScaleFactor((logGain4 < 0 ? inverseScaleTable[logGain3] << (-logGain4) : inverseScaleTable[logGain3] >> logGain4) << 2);
            updateBand(codecState, 1, scaleFactor3);
            // Receive QMF: recombine the two sub-bands into two output samples.
            for (int i9 = 0; i9 < 22; i9++) {
                // Shifts the 24-entry history by two and appends the sum and the difference of the
                // two band values; the oldest pair drops out.
                codecState.getQmfHistory()[i9] = codecState.getQmfHistory()[i9 + 2];
            }
            codecState.getQmfHistory()[22] = predictor + predictor2;
            codecState.getQmfHistory()[23] = predictor - predictor2;
            int i10 = 0;
            int i11 = 0;
            // The twelve taps run forwards over even slots and backwards over odd slots. Each sum
            // is shifted right 11 and cast to short, which keeps the low 16 bits, and the odd-slot
            // result is written first.
            for (int i12 = 0; i12 < 12; i12++) {
                i11 += codecState.getQmfHistory()[i12 * 2] * qmfCoefficients[i12];
                i10 += codecState.getQmfHistory()[(i12 * 2) + 1] * qmfCoefficients[11 - i12];
            }
            DelayCalculator.writeShort((short) (i10 >> 11), dataBuffer22.getBuffer(), dataBuffer22.getOffset() + outputOffset);
            outputOffset += 2;
            DelayCalculator.writeShort((short) (i11 >> 11), dataBuffer22.getBuffer(), dataBuffer22.getOffset() + outputOffset);
            outputOffset += 2;
            i = i4;
        }
        return outputOffset;
    }

    // Encodes two 16-bit PCM samples per iteration into one code byte; returns the number of bytes written.
    public int encode(CodecState codecState, DataBuffer2 dataBuffer2, DataBuffer2 dataBuffer22) {
        // Each iteration reads four input bytes (two 16-bit samples) at i2 and writes one code
        // byte, so the input length is expected to be a multiple of 4. For example, 64 input bytes
        // yield 16 code bytes.
        int i;
        int i2 = 0;
        int i3 = 0;
        while (i2 < dataBuffer2.getLength()) {
            // Transmit QMF: split the input into lower and higher sub-bands.
            for (int i4 = 0; i4 < 22; i4++) {
                codecState.getQmfHistory()[i4] = codecState.getQmfHistory()[i4 + 2];
            }
            // The earlier sample goes to slot 22 and the next one to slot 23.
            codecState.getQmfHistory()[22] = DelayCalculator.readShort(dataBuffer2.getBuffer(), dataBuffer2.getOffset() + i2);
            codecState.getQmfHistory()[23] = DelayCalculator.readShort(dataBuffer2.getBuffer(), (dataBuffer2.getOffset() + i2) + 2);
            int i5 = i2 + 2 + 2;
            int i6 = 0;
            int i7 = 0;
            for (int i8 = 0; i8 < 12; i8++) {
                i6 += codecState.getQmfHistory()[i8 * 2] * qmfCoefficients[i8];
                i7 += codecState.getQmfHistory()[(i8 * 2) + 1] * qmfCoefficients[11 - i8];
            }
            // The higher band is (odd - even) >> 14 and the lower band is (odd + even) >> 14. The
            // lower band's prediction error is then clipped to 16 bits.
            int i9 = (i7 - i6) >> 14;
            short i10 = saturate(((i7 + i6) >> 14) - codecState.getChannelStates()[0].getPredictor());
            // The magnitude uses -(x+1) for negatives, so -32768 maps to 32767 without overflow;
            // -5 gives 4.
            int i11 = i10 >= 0 ? i10 : -(i10 + 1);
            // Finds the first level from 1 up whose scaled value the magnitude falls below,
            // stopping at 30. With scale factor 32 and magnitude 0, levels 1 to 3 scale to 0 and
            // level 4 to (150*32)>>12 = 1. The search therefore ends at 4, and the code is
            // posIndexMap[4] = 58.
            int i12 = 1;
            while (i12 < 30 && i11 >= ((thresholds[i12] * codecState.getChannelStates()[0].getScaleFactor()) >> 12)) {
                i12++;
            }
            if (i10 < 0) {
                i = negIndexMap[i12];
                i2 = i5;
            } else {
                i2 = i5;
                i = posIndexMap[i12];
            }
            // Adaptation uses only the top 4 bits of the 6-bit code, the same index the decoder
            // derives. For code 58, 58 >> 2 = 14 selects quant4Diffs[14] = 1200.
            int scaleFactor = (codecState.getChannelStates()[0].getScaleFactor() * quant4Diffs[i >> 2]) >> 15;
            int i13 = logGainOffsets[logGainIndexMap[i >> 2]];
            // The log-gain, scale-factor and predictor updates repeat the decoder's steps for band
            // 0, which keeps both sides in step.
            codecState.getChannelStates()[0].setLogGain(i13 + ((codecState.getChannelStates()[0].getLogGain() * 127) >> 7));
            if (codecState.getChannelStates()[0].getLogGain() < 0) {
                codecState.getChannelStates()[0].setLogGain(0);
            } else if (codecState.getChannelStates()[0].getLogGain() > 18432) {
                codecState.getChannelStates()[0].setLogGain(18432);
            }
            int logGain = (codecState.getChannelStates()[0].getLogGain() >> 6) & 31;
            int logGain2 = 8 - (codecState.getChannelStates()[0].getLogGain() >> 11);
            codecState.getChannelStates()[0].setScaleFactor((logGain2 < 0 ? inverseScaleTable[logGain] << (-logGain2) : inverseScaleTable[logGain] >> logGain2) << 2);
            updateBand(codecState, 0, scaleFactor);
            // Band 1 is quantized to one of two decisions: 2 when the magnitude reaches (564 *
            // scaleFactor) >> 12, else 1. With the initial scale factor 8 that level is 1, so any
            // nonzero magnitude picks 2.
            short predictor = saturate(i9 - codecState.getChannelStates()[1].getPredictor());
            int i14 = predictor >= 0 ? predictor : -(predictor + 1);
            int i15 = i14 >= ((564 * codecState.getChannelStates()[1].getScaleFactor()) >> 12) ? 2 : 1;
            // Sign and decision choose the 2-bit code: a negative error gives 1 or 0, a
            // non-negative one gives 3 or 2.
            int i16 = predictor < 0 ? negSelect[i15] : posSelect[i15];
            int scaleFactor2 = (codecState.getChannelStates()[1].getScaleFactor() * lowBandDiffs[i16]) >> 15;
            int i17 = predictorOffsets[predictorIndexMap[i16]];
            codecState.getChannelStates()[1].setLogGain(i17 + ((codecState.getChannelStates()[1].getLogGain() * 127) >> 7));
            if (codecState.getChannelStates()[1].getLogGain() < 0) {
                codecState.getChannelStates()[1].setLogGain(0);
            } else if (codecState.getChannelStates()[1].getLogGain() > 22528) {
                codecState.getChannelStates()[1].setLogGain(22528);
            }
            int logGain3 = (codecState.getChannelStates()[1].getLogGain() >> 6) & 31;
            int logGain4 = 10 - (codecState.getChannelStates()[1].getLogGain() >> 11);
            codecState.getChannelStates()[1].setScaleFactor((logGain4 < 0 ? inverseScaleTable[logGain3] << (-logGain4) : inverseScaleTable[logGain3] >> logGain4) << 2);
            updateBand(codecState, 1, scaleFactor2);
            // Packs the band-1 code above the 6-bit code, so band-1 code 3 and code 58 give (3 <<
            // 6) | 58 = 250. At 8 code bits nothing is shifted off; at 6 or 7 bits the low 2 or 1
            // bits of the lower code are dropped.
            int i18 = ((i16 << 6) | i) >> (8 - codecState.getCodeBits());
            dataBuffer22.writeByteAt(i18, i3);
            i3++;
        }
        return i3;
    }

    /**
     * Clips an int to the 16-bit signed range. A value that survives the cast unchanged is
     * returned as is, larger ones become 32767 and smaller ones -32768; 40000 gives 32767.
     */
    private static short saturate(int i) {
        short s = (short) i;
        return i == s ? s : i > 32767 ? (short) 32767 : (short) -32768;
    }
}

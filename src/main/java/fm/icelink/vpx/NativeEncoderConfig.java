/*
 * Holds the integer and array parameters for the native VPX encoder. EncoderSettings fills it
 * through the setters, and VpxEncoder.setSettings passes it to the native encoder through
 * getConfig. copy builds a fresh instance and copies every scalar and every array element, so the
 * copy and the source never share an array.
 */
package fm.icelink.vpx;

import media.icelink.ArrayLengths;

class NativeEncoderConfig
{
	
	public NativeEncoderConfig()
	{
		// Field initialisers run before this body, so every array exists by the time it is
		// cleared.
		clearArray(scalingFactors);
		clearArray(segmentQuantizers);
		clearArray(layerBitrates);
		clearArray(layerFrameRates);
		
		clearArray(segmentFlags);
		clearArray(layerDependencies);
	}
	
	private void clearArray(int[] ints)
	{
		// Clears each index up to the length that ArrayLengths.intArrayLength reports for the
		// array.
		for (int i = 0; i < ArrayLengths.intArrayLength(ints); i++)
			ints[i] = 0;
	}
	
	public NativeEncoderConfig copy()
	{
		// The new instance starts from field defaults; every scalar is then overwritten. Arrays
		// are copied element by element into the copy's own arrays, whose fixed lengths (5, 5, 5,
		// 5, 16 and 12) match the source's.
		NativeEncoderConfig copy = new NativeEncoderConfig();
		copy.bitDepth = this.bitDepth;
		copy.cpuUsed = this.cpuUsed;
		copy.errorResilience = this.errorResilience;
		copy.frameParallel = this.frameParallel;
		copy.lossless = this.lossless;
		copy.autoAltRef = this.autoAltRef;
		copy.minQuantizer = this.minQuantizer;
		copy.maxQuantizer = this.maxQuantizer;
		copy.keyframeInterval = this.keyframeInterval;
		copy.frameRate = this.frameRate;
		copy.noiseSensitivity = this.noiseSensitivity;
		copy.sharpness = this.sharpness;
		copy.rateUndershoot = this.rateUndershoot;
		copy.rateOvershoot = this.rateOvershoot;
		copy.staticThreshold = this.staticThreshold;
		copy.tileRows = this.tileRows;
		copy.lagInFrames = this.lagInFrames;
		copy.bufferSize = this.bufferSize;
		copy.initialBufferSize = this.initialBufferSize;
		copy.threadCount = this.threadCount;
		copy.targetBitrate = this.targetBitrate;
		copy.minBitrate = this.minBitrate;
		copy.maxBitrate = this.maxBitrate;
		copy.minQp = this.minQp;
		copy.tileColumns = this.tileColumns;
		
		copy.bufferOptimal = this.bufferOptimal;
		copy.bufferInitial = this.bufferInitial;
		copy.speedLevel = this.speedLevel;
		copy.threadMode = this.threadMode;
		copy.partitionLevel = this.partitionLevel;
		copy.sampleRate = this.sampleRate;
		
		for (int i = 0; i < ArrayLengths.intArrayLength(scalingFactors); i++)
			copy.scalingFactors[i] = this.scalingFactors[i];
		for (int i = 0; i < ArrayLengths.intArrayLength(segmentQuantizers); i++)
			copy.segmentQuantizers[i] = this.segmentQuantizers[i];
		for (int i = 0; i < ArrayLengths.intArrayLength(layerBitrates); i++)
			copy.layerBitrates[i] = this.layerBitrates[i];
		for (int i = 0; i < ArrayLengths.intArrayLength(layerFrameRates); i++)
			copy.layerFrameRates[i] = this.layerFrameRates[i];
		
		for (int i = 0; i < ArrayLengths.intArrayLength(segmentFlags); i++)
			copy.segmentFlags[i] = this.segmentFlags[i];
		for (int i = 0; i < ArrayLengths.intArrayLength(layerDependencies); i++)
			copy.layerDependencies[i] = this.layerDependencies[i];
		
		return copy;
	}

	private int bitDepth;
	private int cpuUsed = 8;
	private int errorResilience = 0;
	private int frameParallel = 0;
	private int lossless = 0;
	private int autoAltRef = 0;
	private int minQuantizer = 1;
	private int maxQuantizer = 1;
	private int keyframeInterval = 60;
	private int frameRate = 30;
	private int noiseSensitivity = 0;
	private int sharpness = 47;
	private int rateUndershoot = 100;
	private int rateOvershoot = 100;
	private int staticThreshold = 0;
	/**
	 * Starts from VpxDefaults.getDefaultThreads(), which returns 1.
	 */
	private int tileRows = VpxDefaults.getDefaultThreads();
	private int lagInFrames = 1;
	private int bufferSize = 30;
	private int initialBufferSize = 0;
	private int sampleRate = 0;
	private int targetBitrate = 6000;
	private int minBitrate = 4000;
	private int maxBitrate = 5000;
	/**
	 * Stays at -99 until setMinQp is called; the Vp9Encoder constructor sets it to 7 through
	 * EncoderSettings.
	 */
	private int minQp = -99;
	
	private int bufferOptimal = 1800;
	private int bufferInitial = 1800;
	private int speedLevel = 1;
	
	private int[] scalingFactors = new int[5];
	private int[] segmentQuantizers = new int[5];

	/**
	 * Has no initialiser, so it stays 0 unless setThreadCount is called.
	 */
	private int threadCount;

	/**
	 * Starts at 0, but EncoderSettings always sets it from its ToggleOption, whose default value
	 * is 1.
	 */
	private int tileColumns;
	
	private int threadMode = 1;
	
	private int partitionLevel = 0;
	
	private int[] layerBitrates = new int[5];
	private int[] layerFrameRates = new int[5];
	
	/**
	 * Unlike the four five-element arrays, these hold 16 and 12 entries; copy relies on the source
	 * and the copy having equal lengths.
	 */
	private int[] segmentFlags = new int[16];
	private int[] layerDependencies = new int[12];

	public void setBitDepth(int bitDepth)
	{
		this.bitDepth = bitDepth;
	}
	
	public void setMinQp(int minQp)
	{
		this.minQp = minQp;
	}
	
	public void setErrorResilience(int errorResilience)
	{
		this.errorResilience = errorResilience;
	}
	
	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}
	
	public void setTileColumns(int tileColumns)
	{
		this.tileColumns = tileColumns;
	}
	
	
	/**
	 * Receives PartitionMode values from EncoderSettings; the default mode gives 0.
	 */
	public void setPartitionLevel(int partitionLevel)
	{
		this.partitionLevel = partitionLevel;
	}



}

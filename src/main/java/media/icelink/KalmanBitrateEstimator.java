/*
 * Folds a stream of (delay, size) samples into a two-state Kalman filter, a slope and an offset,
 * and turns that state into a rate estimate clamped to 1..10000. updateWithFrame keeps running
 * statistics on the input values, then uses the residual to update the delay statistics and, for
 * samples it accepts, the filter and its 2x2 covariance. The estimate is stored only after a fixed
 * number of updates. The constructor has to allocate the matrices before reset fills them. Nothing
 * is synchronized, so all calls share the same mutable state.
 */
package media.icelink;

// Estimates the available bitrate from frame delays and sizes with a Kalman filter.
class KalmanBitrateEstimator
{
    private static ILogger log = Log.getLoggerFor(KalmanBitrateEstimator.class);

    private int _lastTimestamp;
    private double _averageDelay;
    private double _maxBitrate;
    private double _noiseVariance;
    private double _lastEstimate;
    private double _delayVariance;
    private double[] _kalmanState = new double[2];
    private double _smoothedDelay;
    private int _sampleCount;
    private double _bitrateEstimate;
    private int _frameCount;
    private long _sumDelay;
    private int _updateCount;

    /**
     * Calls that reach the counter step bump _updateCount until it reaches 30, and from then on
     * each call stores a new estimate. The first 5 nonzero input values are averaged to seed
     * _averageDelay.
     */
    private int _maxUpdates = 30;
    private int _warmupCount = 5;

    private String _label;
    private double[][] _covariance;
    private double[][] _processNoise;

    public KalmanBitrateEstimator(String label)
    {
        _label = label;
        _covariance = new double[2][];
        for(int i = 0; i < ArrayLengths.objectArrayLength(_covariance); i++)
            _covariance[i] = new double[2];

        _processNoise = new double[2][];
        for(int i = 0; i < ArrayLengths.objectArrayLength(_processNoise); i++)
            _processNoise[i] = new double[2];

        // Reset writes into the matrices, so it must run after they are allocated.
        reset();
    }

    private double computeRate()
    {
        // Slope times (max - average) plus the noise margin. Just after reset this is 1/64000 * 0
        // + 1 = 1.
        double estimate = _kalmanState[0] * (_maxBitrate - _averageDelay) + computeNoiseMargin();
        if (estimate < 1)
        {
            // An estimate below 1 falls back to the previous one, or to 1 when that is not above
            // 0.01 (it is -1 after reset).
            estimate = _lastEstimate;
            if (estimate <= 0.01)
                estimate = 1; 
        }

        if (estimate > 10000)
            estimate = 10000;

        _lastEstimate = estimate;
        return estimate;
    }

    private double computeResidual(long delay, int size)
    {
        return (delay - (_kalmanState[0] * size + _kalmanState[1]));
    }

    private boolean updateStatistics(double residual, boolean increasesOnly)
    {
        if (_sampleCount == 0)
        {
            log.logDetailed(_label, "Alpha count cannot be zero.");
            return false;
        }

        // _sampleCount is 1 after reset, so the first call has alpha = 0 and the residual replaces
        // the average outright. The count is capped at 400, so alpha approaches 399/400; with a
        // count of 4, alpha = 0.75.
        double alpha = (double)(_sampleCount - 1) / _sampleCount;
        if (++_sampleCount > 400)
            _sampleCount = 400;

        double smoothedDelay = alpha * _smoothedDelay + (1 - alpha) * residual;
        // This uses the smoothed delay from before the update, because the new value is only
        // assigned below.
        double delayStdDev = alpha * _delayVariance + (1 - alpha) * (residual - _smoothedDelay) * (residual - _smoothedDelay);

        // in increases-only mode the variance is only allowed to grow
        if (increasesOnly == false || !(delayStdDev <= _delayVariance))
        {
             _smoothedDelay = smoothedDelay;
             _delayVariance = delayStdDev;
        }

        // A floor of 1 keeps the square roots taken of this variance from becoming zero.
        if (_delayVariance < 1)
            _delayVariance = 1;
        return true;
    }

    private double computeNoiseMargin()
    {
        // With a variance of 400 this gives 2.33*20 - 30 = 16.6, and with the reset value of 4 it
        // floors at 1.
        double noiseMargin = 2.33 * MathUtils.sqrt(_delayVariance) - 30;
        if (noiseMargin < 1)
            noiseMargin = 1;

        return noiseMargin;
    }

    private boolean kalmanUpdate(long delay, int size)
    {
        // Prediction step: the process noise is added to the covariance before the measurement
        // update.
        _covariance[0][0] += _processNoise[0][0];
        _covariance[0][1] += _processNoise[0][1];
        _covariance[1][0] += _processNoise[1][0];
        _covariance[1][1] += _processNoise[1][1];

        double[] inputVec = new double[2];
        // Covariance times the observation vector (size, 1).
        inputVec[0] = _covariance[0][0] * size + _covariance[0][1];
        inputVec[1] = _covariance[1][0] * size + _covariance[1][1];
        // When this returns false, the covariance has already grown by the process noise but the
        // state is unchanged.
        if (_maxBitrate < 1)
            return false;

        // The measurement noise grows as |size| gets small relative to _maxBitrate. At size 0 with
        // variance 4 it is (300 + 1) * 2 = 602.
        double sigma = (300 * MathUtils.exp(-MathUtils.absDouble((double)size) / (1 * _maxBitrate)) + 1) * MathUtils.sqrt(_delayVariance);
        if (sigma < 1)
            sigma = 1;

        double innovation = inputVec[0] * size + inputVec[1] + sigma;
        // An innovation within 1e-9 of zero would make the gain blow up, so the update is skipped.
        if ((innovation < 1e-9 && innovation >= 0) || (innovation > -1e-9 && innovation <= 0))
            return false;

        double[] kalmanGain = new double[] {inputVec[0] / innovation, inputVec[1] / innovation};
        double residual = delay - (_kalmanState[0] * size + _kalmanState[1]);
        _kalmanState[0] += kalmanGain[0] * residual;
        _kalmanState[1] += kalmanGain[1] * residual;

        // The slope is kept at 1e-6 or more, so it stays positive.
        if (_kalmanState[0] < 1e-6)
            _kalmanState[0] = 1e-6;

        // The old row-0 values are saved because row 0 is overwritten before row 1 needs them.
        double cov00 = _covariance[0][0];
        double cov01 = _covariance[0][1];
        _covariance[0][0] = (1 - kalmanGain[0] * size) * cov00 - kalmanGain[0] * _covariance[1][0];
        _covariance[0][1] = (1 - kalmanGain[0] * size) * cov01 - kalmanGain[0] * _covariance[1][1];
        _covariance[1][0] = (1 - kalmanGain[1]) * _covariance[1][0] - kalmanGain[1] * size * cov00;
        _covariance[1][1] = (1 - kalmanGain[1]) * _covariance[1][1] - kalmanGain[1] * size * cov01;

        // the covariance matrix must stay positive semi-definite
        return _covariance[0][0] + _covariance[1][1] >= 0 &&
            (_covariance[0][0] * _covariance[1][1] - _covariance[0][1] * _covariance[1][0]) >= 0 &&
            _covariance[0][0] >= 0;
    }

    private void updateEstimate()
    {
        _bitrateEstimate = computeRate();
    }

    public int getEstimate()
    {
        // computeRate also updates _lastEstimate. The result is raised to the stored estimate and
        // rounded up, so a rate of 1 yields 11.
        double newEstimate = computeRate() + 10;
        if (_bitrateEstimate > newEstimate)
            newEstimate = _bitrateEstimate;

        return (int)MathUtils.ceil(newEstimate);
    }

    public void reset()
    {
        _kalmanState[0] = 1/(64e3);
        _kalmanState[1] = 0;
        _delayVariance = 2*2;
        _covariance[0][0] = 1e-4;
        _covariance[1][1] = 100;
        _covariance[0][1] = 0;
        _covariance[1][0] = 0;
        _processNoise[0][0] = 2.5e-10;
        _processNoise[1][1] = 1e-10;
        _processNoise[0][1] = 0;
        _processNoise[1][0] = 0;
        _averageDelay = 500;
        _maxBitrate = 500;
        _noiseVariance = 100;
        _lastEstimate = -1;
        _lastTimestamp = 0;
        _smoothedDelay = 0;
        _sampleCount = 1;
        _bitrateEstimate = 0;
        _sumDelay = 0;
        _frameCount = 0;
        _updateCount = 0;
    }

    /**
     * Plain updates never use increases-only mode.
     */
    public void update(long delay, int size)
    {
        updateWithFrame(delay, size, false);
    }

    public void updateWithFrame(long delay, int absoluteSendTime, boolean increasesOnly)
    {
        // A value of zero is ignored completely: no statistics, no counters.
        if (absoluteSendTime == 0) 
            return;

        // The difference from the previous value. Because _lastTimestamp is 0 after reset, the
        // value itself would be used here.
        int size = absoluteSendTime - _lastTimestamp;
        // The first 5 values are summed. On the 6th, the average becomes sum/5 and the counter
        // moves to 6, so this never runs again; 100,200,300,400,500 gives 300.
        if (_frameCount < _warmupCount)
        {
            _sumDelay += absoluteSendTime;
            _frameCount++;
        }
        else if (_frameCount == _warmupCount)
        {
            _averageDelay = (double)_sumDelay / _frameCount;
            _frameCount++;
        }

        if (!increasesOnly || absoluteSendTime > _averageDelay)
        {
            double alpha = 0.97;
            // The average moves by a 3% weight, and only for values below average + 2 standard
            // deviations. With average 500 and variance 100 the limit is 520, and 510 moves the
            // average to 500.3.
            double avg = _averageDelay * alpha + absoluteSendTime * 0.03;
            if (absoluteSendTime < _averageDelay + 2 * MathUtils.sqrt(_noiseVariance))
                _averageDelay = avg;
            double varAlpha = 0.97;
            // The variance is measured against the new blended value, with a floor of 1.
            _noiseVariance = MathUtils.maxDouble(varAlpha * _noiseVariance + 0.03 * (absoluteSendTime - avg) * (absoluteSendTime - avg), 1);
        }

        // The maximum decays by 0.01% per call and is raised at once to any larger value.
        _maxBitrate = 0.9999 * _maxBitrate;
        _maxBitrate = MathUtils.maxDouble(_maxBitrate, absoluteSendTime);
        // The first nonzero value after reset only seeds the previous value, and no filter work is
        // done.
        if (_lastTimestamp == 0)
        {
            _lastTimestamp = absoluteSendTime;
            return;
        }

        _lastTimestamp = absoluteSendTime;

        double residual = computeResidual(delay, size);
        // A residual is accepted if it lies within 15 standard deviations, or if the value sits 3
        // noise deviations above the average.
        if (MathUtils.absDouble(residual) < 15 * MathUtils.sqrt(_delayVariance) ||
            absoluteSendTime > _averageDelay + 3 * MathUtils.sqrt(_noiseVariance))
        {
            updateStatistics(residual, increasesOnly);
            // In increases-only mode, negative residuals update the statistics but not the filter,
            // and a size below -0.25 * max is always kept out of the filter.
            if ((!increasesOnly || residual >= 0) &&
               size > -.25 * _maxBitrate)
            {
                kalmanUpdate(delay, size);
            }
        }
        else
        {
            // outliers are clamped before they reach the statistics
            updateStatistics((residual >= 0 ? 15 : -15) * MathUtils.sqrt(_delayVariance), increasesOnly);
        }

        // The estimate stays at 0 until 30 calls have reached this point.
        if (_updateCount >= _maxUpdates)
            updateEstimate();
        else
            _updateCount++;
    }
}

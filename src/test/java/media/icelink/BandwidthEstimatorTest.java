package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BandwidthEstimatorTest {

    private static void interval(BandwidthEstimator estimator, long sent, long received) throws InterruptedException {
        estimator.resume(0, 0);
        Thread.sleep(20);
        estimator.update(sent, received);
    }

    @Test
    public void upstreamEstimateFollowsTheLimitAndTheLoss() throws Exception {
        BandwidthEstimator estimator = new BandwidthEstimator();
        // Idle with a limit: the limit becomes the estimate.
        estimator.smoothBitrateLimit(500000);
        interval(estimator, 0, 0);
        assertEquals(500000, estimator.getEstimatedUpstreamBitrate());

        // Loss between 1 % and 5 % keeps the estimate, whatever was sent.
        estimator.setPacketLoss(0.02, true);
        interval(estimator, 10000000, 0);
        assertEquals(500000, estimator.getEstimatedUpstreamBitrate());

        // Less than 1 % loss raises it by 5 %.
        interval(estimator, 10000000, 0);
        assertEquals(525000, estimator.getEstimatedUpstreamBitrate());

        // Heavy loss cuts the measured rate by half the loss ratio.
        estimator.setPacketLoss(0.5, true);
        interval(estimator, 1000, 0);
        assertTrue(estimator.getEstimatedUpstreamBitrate() < 525000);
    }

    @Test
    public void countersMustNotGoBack() throws Exception {
        BandwidthEstimator estimator = new BandwidthEstimator();
        estimator.resume(1000, 0);
        Thread.sleep(5);
        try {
            estimator.update(10, 0);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause().getMessage().contains("bytes sent"));
        }
    }
}

/*
 * Stateless: each call takes the previous estimate and the step's start time and returns the next
 * value, so the caller keeps the value between calls.
 */
package estimate;

/**
 * Advances a progress percentage that has no real measure (preparing, importing) so that the user
 * sees it move: it closes a share of the distance to 99 each call, faster early on.
 */
public final class ProgressEstimator {
    private static final float CEILING = 99.0F;

    private ProgressEstimator() {
    }

    /**
     * @param progress the last estimate, 0 to 99
     * @param startTime when the step began (ms)
     * @return the next estimate, never above 99 and never below the last one
     */
    public static float estimate(float progress, long startTime) {
        // A start time in the future gives 0 seconds rather than a negative span.
        long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - startTime) / 1000L);
        // The share of the remaining distance shrinks as the step runs longer: 5% in the first
        // minute, 2% up to five minutes, then 1%.
        float share = elapsedSeconds < 60 ? 0.05F : elapsedSeconds < 300 ? 0.02F : 0.01F;
        // Example: at 40 in the first minute, next = 40 + 59 × 0.05 = 42.95; at 90 after five
        // minutes, next = 90 + 9 × 0.01 = 90.09.
        float next = progress + (CEILING - progress) * share;
        return Math.max(progress, Math.min(CEILING, next));
    }
}

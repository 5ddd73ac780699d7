package kr.evdevel.realhardcores2.util;

public final class NumberUtil {

    private NumberUtil() {
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves current toward target by at most maxStep, never past the target.
     */
    public static double approach(double current, double target, double maxStep) {
        if (current < target) {
            return Math.min(target, current + maxStep);
        }
        return Math.max(target, current - maxStep);
    }
}

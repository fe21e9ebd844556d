/*
 * Stand-in for Kotlin's IntProgression (renamed): last is the final value reached from first by step.
 */
package app.ranges;

public class StepRange {
    public final int last;

    public StepRange(int first, int end, int step) {
        if (step > 0 && first < end) {
            last = end - Math.floorMod(end - first, step);
        } else if (step < 0 && first > end) {
            last = end + Math.floorMod(first - end, -step);
        } else {
            last = end;
        }
    }
}

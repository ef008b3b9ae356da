package com.android.base.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * A random int in [min, max], both ends included.
     */
    public static int randomInt(int min, int max) {
        // max must be at least min, or nextInt throws. Example: (3, 5) gives 3 + nextInt(3), one
        // of 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * count distinct random ints from [min, max], in random order.
     */
    public static List<Integer> randomIntList(int min, int max, int count) {
        // Builds the whole range, so memory grows with max - min. A count above the range size
        // returns the whole range shuffled, and a negative count throws.
        List<Integer> values = new ArrayList<>();
        for (int value = min; value <= max; value++) {
            values.add(value);
        }
        Collections.shuffle(values, RANDOM);
        return new ArrayList<>(values.subList(0, Math.min(count, values.size())));
    }
}

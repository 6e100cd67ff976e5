// Stand-in for YACL's IntegerSliderControllerBuilder: an int in [min, max] moved in steps; a click adds
// one step, wrapping from the top back to min.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min;
    private int max = 100;
    private int step = 1;

    private IntegerSliderControllerBuilder() {
    }

    /**
     * The option argument is ignored in this stub, whereas YACL's builder keeps it to build a
     * controller tied to that option.
     */
    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    @Override
    public Controller<Integer> build() {
        int lo = min;
        int hi = max;
        int by = step;
        return new Controller<>() {
            @Override
            public class_2561 formatValue(Integer value) {
                return class_2561.method_43470(String.valueOf(value));
            }

            @Override
            public Integer next(Integer value) {
                // YACL's slider is dragged, whereas this stub adds one step per click and wraps.
                // For example, with range 0 to 100 and step 10, the value 100 gives 110, which is
                // above 100, so the result is 0.
                int result = lo + ((value - lo) / by + 1) * by;
                return result > hi ? lo : result;
            }
        };
    }
}

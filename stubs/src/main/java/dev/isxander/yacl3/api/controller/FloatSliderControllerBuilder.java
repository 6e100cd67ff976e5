// Stand-in for YACL's FloatSliderControllerBuilder: a float in [min, max] moved in steps; a click adds
// one step, wrapping from the top back to min.
package dev.isxander.yacl3.api.controller;

import java.util.Locale;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    private float min;
    private float max = 1f;
    private float step = 0.1f;

    private FloatSliderControllerBuilder() {
    }

    /**
     * The option argument is ignored in this stub, whereas YACL's builder keeps it to build a
     * controller tied to that option.
     */
    public static FloatSliderControllerBuilder create(Option<Float> option) {
        return new FloatSliderControllerBuilder();
    }

    public FloatSliderControllerBuilder range(Float min, Float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public FloatSliderControllerBuilder step(Float step) {
        this.step = step;
        return this;
    }

    @Override
    public Controller<Float> build() {
        float lo = min;
        float hi = max;
        float by = step;
        return new Controller<>() {
            @Override
            public class_2561 formatValue(Float value) {
                return class_2561.method_43470(String.format(Locale.ROOT, "%.2f", value));
            }

            @Override
            public Float next(Float value) {
                // YACL's slider is dragged across its range, whereas this stub moves one step per
                // click and wraps. For example, with range 0 to 1 and step 0.1, the value 1.0
                // gives 11 steps and 1.1, which is above 1.05, so the result is 0.
                long steps = Math.round((value - lo) / by) + 1;
                float result = lo + steps * by;
                return result > hi + by / 2 ? lo : Math.min(result, hi);
            }
        };
    }
}

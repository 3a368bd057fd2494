// Stand-in for MixinSquared's TargetHandler (not the real class): names another mixin's handler to target.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface TargetHandler {
    String mixin();

    String name();
}
